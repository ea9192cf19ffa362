/*
 * Shows a one-column list of top-level physical-exam items fetched from the server and opens the
 * sub-item screen for a tapped row. onCreate builds the list view and its adapter over listData,
 * then schedules a delayed action that lands in delayRunAction, which sends the queryProjectOne
 * request. The reply reaches receivedResponse under the tag "glucoseList", and its rows are
 * appended to listData, the same list the adapter holds, so notifying the adapter is enough to
 * show them. Tapping a row passes that row's map to PhysicalTwoActivity.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhysicalOneActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Context context;
	private SimpleAdapter mAdapter;
	private XListView mListView;
	// 当前加载数据的页码
	private int oldPageNumber = 0;
	// 当前请求数据的页码
	private int currentPageNumber = 0;
	// 每页数据（条）
	private int countPerPage = 10;

	private Button btn;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_one);
		initListView();
		// initListView has to run before this request goes out, because receivedResponse calls
		// notifyDataSetChanged on mAdapter when the reply arrives.
		startDelayLanuch(100, "getData");
	}

	@Override
	public void onClickEvent(View v) {
		// Shows the same toast for any view, without checking its id.
		showToast("成功");
	}

	public void delbtn(int id) {
		showToast("点击事件");
	}

	public void initListView() {
		btn = new Button(this);
		btn.setText("完  成");
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundColor(getResources().getColor(R.color.hui1));
		btn.setOnClickListener(onClickListener);
		mListView = (XListView) this.findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		context = this;
		// Each row map's NAME value is bound to the R.id.name text view. The adapter keeps
		// listData itself, so rows added later appear once notifyDataSetChanged is called.
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.activity_physical_one_list,
				new String[] { "NAME" },
				new int[] { R.id.name });

		mListView.setAdapter(mAdapter);
		mListView.addFooterView(btn);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void delayRunAction(String runActionTag) {
		// Every tag, including the "getData" scheduled in onCreate, sends the same request.
		sendRequestCmd();
	}

	private int sendRequestCmd() {
		// 构造数据请求数据包
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 请求主机地址
		reqPackage.host = Constant.serverURL;
		// 请求的url
		reqPackage.url = "/PhysicalAction.do";
		reqPackage.method = "POST";
		// 要传的参数表
		HashMap<String, Object> reqParMap = new HashMap();
		reqParMap.put("method", "queryProjectOne");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse only handles replies whose tag equals this string.
		reqPackage.tagString = "glucoseList";
		// 发送请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle rspData, dataRequestPackage reqPackage) {
		super.dataRequestError(rspData, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(rspData.getString("errorMessage"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Boolean receivedResponse(Bundle rspData,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("glucoseList")) {
			// 得到响应信息
			byte[] response = rspData.getByteArray("revedData");
			DataCenterParser parser = new DataCenterParser(response);
			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser
						.getRowData();
				System.out.println("sdsadsakfghjk45678ui" + rowDat.toString());
				// Rows are added after any already in listData, and nothing clears the list first.
				for (HashMap<String, Object> ho : rowDat) {
					listData.add(ho);
				}
				// 通知适配器
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}

		return true;

	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// List positions run one ahead of listData indices, so position p maps to
			// listData[p-1]. Only positions 1 through listData.size() are rows, and any other
			// position is ignored. For example, position 1 opens the first row.
			if(arg2>0&&arg2<=listData.size()){
			Bundle bundle = new Bundle();
			// The whole row map is handed on, and PhysicalTwoActivity reads CODE and NAME from it
			// under "detailData".
			bundle.putSerializable("detailData", listData.get(arg2-1));

			SimpleActivityLaunchManager.getInstance().lanunch(
					PhysicalTwoActivity.class, bundle);
			}
		}
	}

}
