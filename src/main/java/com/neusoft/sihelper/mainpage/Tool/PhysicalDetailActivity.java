package com.neusoft.sihelper.mainpage.Tool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import java.util.List;
import java.util.Map;

public class PhysicalDetailActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context context;
	private MySimpleAdapter mAdapter;
	private XListView mListView;
	String iD = "";
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> listData1 = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_detail);
		createTitle("体检详情");
		// The caller must pass a "parameterBundle"; iD stays "" when it carries no "id".
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		if (bundle.get("id") != null) {
			iD = bundle.get("id").toString();
		}
		initbutton();
		sendRequestCmd(iD);
	}

	public void initbutton() {
		Button bj = (Button) findViewById(R.id.bj);
		bj.setOnClickListener(onClickListener);
	}

	public void initListView() {
		context = this;
		mListView = (XListView) this.findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		mAdapter = new MySimpleAdapter(this, listData,
				R.layout.physical_detailcell_activity,
				new String[] { "NAME", "PROJECTCODE_NAME", "PROJECTCODE_VALUE",
						"PROJECTCODE_UNIT" }, new int[] {
						R.id.PARENT_CODE, R.id.PROJECTCODE_NAME,
						R.id.PROJECTCODE_VALUE, R.id.PROJECTCODE_UNIT });
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {

		case R.id.bj:

			Bundle bundle = new Bundle();
			// Passes iD on unchanged, so the editor receives "" when this screen was opened
			// without an id.
			bundle.putString("id", iD);

			SimpleActivityLaunchManager.getInstance().lanunch(
					AddPhysicalActivity.class, bundle);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void comeToForeground(boolean isBack) {
		// Empties listData before asking again, so each return to the foreground starts from an
		// empty list.
		listData.clear();
		sendRequestCmd(iD);
	}

	private void onLoad() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Ignores runActionTag; every delayed action re-sends the same request.
	 */
	@Override
	protected void delayRunAction(String runActionTag) {
		sendRequestCmd(iD);
		onLoad();
	}

	/**
	 * Always returns 1. The reply is routed by tagString, so "PhysicalList" here must match the
	 * check in receivedResponse.
	 */
	private int sendRequestCmd(String stake) {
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
		String aac001;
		// Falls back to "" when the logged-in user map has no "aac001".
		if (Constant.userInfMap.get("aac001") != null) {
			aac001 = Constant.userInfMap.get("aac001").toString();
		} else {
			aac001 = "";
		}
		reqParMap.put("method", "queryProjectInfo");
		reqParMap.put("id", stake);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "PhysicalList";
		// 发送请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// The indicator is dismissed in receivedResponse or dataRequestError, whichever arrives.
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
		// Replies with any other tag are left alone but still reported as handled.
		if (reqPackage.tagString.equals("PhysicalList")) {
			// 得到响应信息
			byte[] response = rspData.getByteArray("revedData");
			DataCenterParser parser = new DataCenterParser(response);
			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();
			// appCode 0 means success; only then is the server message replaced.
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}
			if (appCode == 0) {

				ArrayList<HashMap<String, Object>> rowDat1 = (ArrayList<HashMap<String, Object>>) parser
						.getRowData1("secondDatas");
				ArrayList<HashMap<String, Object>> rowDat = (ArrayList<HashMap<String, Object>>) parser
						.getRowData1("firstDatas");
				int k = 0;
				// Pairs the two lists by index k, so firstDatas needs at least as many rows as
				// secondDatas. On a CODE match, putAll overwrites any shared key in the second row
				// with the first row's value.
				for (k = 0; k < (rowDat1).size(); k++) {
					if (rowDat1.get(k).get("PARENT_CODE").equals(rowDat.get(k).get("CODE"))) {
						rowDat1.get(k).putAll(rowDat.get(k));
					}
					listData.add(rowDat1.get(k));
				}
			} else {
				showToast(messageStr);
			}
			// Runs after either branch, so a fresh adapter is built even when appCode is non-zero.
			initListView();
		}

		return true;

	}

	/**
	 * Binds exam rows to the cell layout, reading each row from the activity's listData by
	 * position.
	 */
	class MySimpleAdapter extends SimpleAdapter {
		private SimpleAdapter mAdapter1;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            The context where the View associated with this
		 *            SimpleAdapter is running
		 * @param data
		 *            A List of Maps. Each entry in the List corresponds to one
		 *            row in the list. The Maps contain the data for each row,
		 *            and should include all the entries specified in "from"
		 * @param resource
		 *            Resource identifier of a view layout that defines the
		 *            views for this list item. The layout file should include
		 *            at least those named views defined in "to"
		 * @param from
		 *            A list of column names that will be added to the Map
		 *            associated with each item.
		 * @param to
		 *            The views that should display column in the "from"
		 *            parameter. These should all be TextViews. The first N
		 *            views in this list are given the values of the first N
		 *            columns in the from parameter.
		 */
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int mRoom, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.physical_detailcell_activity, null);
				holder.pARENT_CODE = (TextView) convertView
						.findViewById(R.id.PARENT_CODE);
				holder.pROJECTCODE_NAME = (TextView) convertView
						.findViewById(R.id.PROJECTCODE_NAME);
				holder.pROJECTCODE_VALUE = (TextView) convertView
						.findViewById(R.id.PROJECTCODE_VALUE);
				holder.pROJECTCODE_UNIT = (TextView) convertView
						.findViewById(R.id.PROJECTCODE_UNIT);
				convertView.setTag(holder);
			} else {
				// A recycled view already carries its holder in its tag, so no lookups are
				// repeated.
				holder = (ViewHolder) convertView.getTag();
			}

			// 得到相应项的数据并显示
			HashMap<String, Object> appInfo = listData.get(mRoom);
			if (appInfo != null) {
				holder.pARENT_CODE.setText(appInfo.get("NAME").toString());
				holder.pROJECTCODE_NAME.setText(appInfo.get("PROJECTCODE_NAME").toString());
				holder.pROJECTCODE_VALUE.setText(appInfo.get("PROJECTCODE_VALUE").toString());
				holder.pROJECTCODE_UNIT.setText(appInfo.get("PROJECTCODE_UNIT").toString());
			}
			return convertView;
		}
	}

	/**
	 * Caches the four cell TextViews so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView pARENT_CODE;
		TextView pROJECTCODE_NAME;
		TextView pROJECTCODE_VALUE;
		TextView pROJECTCODE_UNIT;
	}

}
