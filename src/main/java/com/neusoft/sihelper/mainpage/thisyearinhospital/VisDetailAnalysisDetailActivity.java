/*
 * Shows the first level of a visit-analysis breakdown for one settlement. If no user is logged in,
 * only the login view is shown and nothing is requested. Otherwise it reads BALANCEID from the map
 * passed in, waits 200 ms, and then posts a getBECInfo request. A successful response adds rows to
 * listData, fills three header text views from the response parameters and builds the list
 * adapter. Tapping a row either shows a toast for a leaf row or opens
 * VisDetailAnalysisDetailListActivity with that row's map. A network failure replaces the whole
 * screen with the error layout, and onClickEvent clears the rows and sends the same request again.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Map;

/**
 * 就诊分析-详情
 * 
 */
public class VisDetailAnalysisDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	// 列表
	private XListView mListView;
	// 适配器
	private SimpleAdapter mAdapter;
	// 数据
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	// 结算id
	private String balanceid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断用户是否登录
		if (Constant.userInfMap.isEmpty()) {
			// 未登录
			setContentView(Constant.needLoginActivity.getView());
		} else {

			// 设置要显示的画面
			setContentView(R.layout.activity_vis_detail_list);

			showNavBarToButtom = false;

			// 设置标题
			createTitle("就诊分析详情");

			// 取回传递过来的值，拼装请求报文内容
			Bundle parameterBundle = getIntent().getBundleExtra(
					"parameterBundle");

			// The caller must put a HashMap under "detailData". Because BALANCEID is joined with
			// "", a missing key is sent as the text "null" and does not throw.
			@SuppressWarnings("unchecked")
			Map<String, Object> detailMap = (HashMap<String, Object>) parameterBundle
					.getSerializable("detailData");

			// 结算id
			balanceid = detailMap.get("BALANCEID") + "";

			// 延时200ms后再发送请求
			startDelayLanuch(200, "getdata");

		}

	}

	// getdata
	@Override
	protected void delayRunAction(String action) {
		// The action name is not checked, so every delayed action sends the request.
		this.sendArticleListCmd(balanceid);
	}

	// 请求数据
	private int sendArticleListCmd(String balanceid) {

		// 数据请求对象
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		// 服务器地址
		reqPackage.host = Constant.serverURL;
		// 动作地址
		reqPackage.url = "/VisDetailAnalysisAction.do";
		// 请求方法
		reqPackage.method = "POST";

		// 拼接请求参数
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		// aab034 is read from the logged-in user's map and goes out with every request from this
		// screen.
		String aab034 = (String) Constant.userInfMap.get("aab034_code");

		// The list screen posts to the same action URL but sends getEachLevelInfo instead.
		reqParMap.put("method", "getBECInfo");
		reqParMap.put("balanceid", balanceid);
		reqParMap.put("aab034", aab034);
		reqPackage.reqParMap = reqParMap;

		// 设置30s超时
		reqPackage.reqTimeout = 30;

		// 设置请求的tag值
		reqPackage.tagString = "medilise";

		// 向服务器发送请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// 处理结果
		return 1;
	}

	// 错误情况
	@Override
	public void dataRequestError(Bundle errInf, dataRequestPackage reqPkg) {

		// The base handler runs first. onLoad then stops any pull animation, and it does nothing
		// if the list was never built.
		super.dataRequestError(errInf, reqPkg);

		// 进度条消失
		this.dismissProgressIndicator(TAG);

		// 停止刷新
		onLoad();

		// 设置要显示的画面
		setContentView(R.layout.view_network_error);
	}

	// 正常情况
	@Override
	public Boolean receivedResponse(Bundle revData, dataRequestPackage reqPkg) {

		// 进度条消失
		this.dismissProgressIndicator(TAG);

		// 正常应答
		if (reqPkg.tagString.equals("medilise")) {

			// The raw response body arrives in the bundle under "revedData".
			DataCenterParser parser = new DataCenterParser(
					revData.getByteArray("revedData"));

			// 获取操作结果
			int appCode = parser.getAppCode();

			// 获取信息详细描述说明
			String messageStr = parser.getMessageDetail();

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			// appCode 0 means success. Any other code shows the server's own message as a toast
			// and leaves the list as it was.
			if (appCode == 0) {

				// 操作成功
				// 获取数据
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();

				// 获取返回参数
				Map<String, Object> mapp = parser.getParameters();

				// 循环赋值
				for (HashMap<String, Object> map : rowDat) {
					// Rows are appended, not replaced. onClickEvent clears listData before it
					// resends, so a retry does not show each row twice.
					listData.add(map);
				}

				int dataSize = rowDat.size();

				// 初始化数据
				initListView(mapp);

				// 通知列表数据更新
				mAdapter.notifyDataSetChanged();

				// 停止刷新
				onLoad();

			} else {

				// 操作失败

				showToast(messageStr);

			}

		}

		return true;
	}

	// 列表赋值
	private void initListView(Map<String, Object> map) {

		// These are parallel arrays, so the i-th key fills the i-th TextView. A value that is
		// missing or not a String, for example a numeric akc227, leaves that field empty.
		String[] tag = { "hospitalName", "aae040", "akc227" };

		int[] index = { R.id.TextView02, R.id.TextView06, R.id.TextView10 };

		for (int i = 0; i < index.length; i++) {
			TextView etCtrl = (TextView) findViewById(index[i]);
			Object value = map.get(tag[i]);
			if (value instanceof String) {
				etCtrl.setText((String) value);
			} else {
				etCtrl.setText("");
			}
		}

		// The view lookup and the adapter are rebuilt on each successful response. The adapter
		// wraps the listData list itself, so notifyDataSetChanged shows whatever rows the list
		// holds.
		mListView = (XListView) findViewById(R.id.listView1);
		// Pull-to-load is switched on, but onLoadMore only reports that all data is loaded.
		mListView.setPullLoadEnable(true);
		// 适配器
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.activity_vis_detail_detail, new String[] {
						"TYPENAME", "AKC226", "AKC227" }, new int[] {
						R.id.TextView01, R.id.TextView03, R.id.TextView06 });
		// 设置适配器
		mListView.setAdapter(mAdapter);
		// 设置监听器
		mListView.setXListViewListener(this);

		// 设置列表点击事件
		mListView.setOnItemClickListener(new onItemClickListener());

	}

	/**
	 * Clearing first keeps the resent request from stacking duplicate rows onto the old ones.
	 */
	@Override
	protected void onClickEvent(View targetView) {

		listData.clear();

		sendArticleListCmd(balanceid);
	}

	/**
	 * 列表点击event
	 * 
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position is shifted down by one before indexing. With 3 rows, positions 1 to 3
			// map to rows 0 to 2, and position 0 or 4 does nothing.
			if (position > 0 && position <= listData.size()) {
				Bundle parameterBundle = new Bundle();
				parameterBundle.putSerializable("detailData",
						listData.get(position - 1));
				// Each row must carry LEAFNODEFLAG, because calling equals on a missing flag
				// throws. The value "1" marks the deepest level.
				if (listData.get(position - 1).get("LEAFNODEFLAG")
						.equals("1")) {

					show();
				} else {
					// The row map is passed on as "detailData". The next screen reads BALANCEID,
					// DRUGTYPE and MATCHCODE from it.
					SimpleActivityLaunchManager.getInstance().lanunch(
							VisDetailAnalysisDetailListActivity.class,
							parameterBundle);
				}

			}

		}

	}

	private void show() {
		showToast("最后一级");
	}

	// 停止刷新
	private void onLoad() {
		// 列表尚未初始化时无需处理
		if (mListView == null) {
			// This guard covers errors or refresh gestures that arrive before the first successful
			// response has built the list.
			return;
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The pull header shows the time of the last stop as hours:minutes:seconds.
		mListView.setRefreshTime(Constant
				.getFormatedTimeString("HH:mm:ss"));
	}

	// 刷新
	@Override
	public void onRefresh() {
		// A pull-to-refresh does not fetch again; it only resets the list's pull state.
		onLoad();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// The whole result arrives in one response, so there is never a further page to load.
		showToast("已加载全部数据");
		onLoad();
	}

}
