/*
 * Handles one drill-down level below the settlement summary and reuses itself for every deeper
 * level. It reads BALANCEID, DRUGTYPE and MATCHCODE from the row map passed in and posts
 * getEachLevelInfo 200 ms later. The received rows are shown with MATCHNAME as the label. Tapping
 * a row that is not a leaf starts a new instance of this same activity with that row's map, so
 * each row's MATCHCODE becomes the next level's matchcodeup. There is no login check here and no
 * header fields are filled.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Map;

/**
 * 就诊分析-详情
 * 
 */
public class VisDetailAnalysisDetailListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	// 列表
	private XListView mListView;
	// 适配器
	private SimpleAdapter mAdapter;
	// 数据
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	// 结算id
	private String balanceid = "";

	/**
	 * This field, like matchcodeup below, is taken once from the incoming map and is reused
	 * unchanged by every retry.
	 */
	private String drugtype = "";

	/**
	 * This is the MATCHCODE of the row that was tapped on the level above.
	 */
	private String matchcodeup = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置要显示的画面
		setContentView(R.layout.activity_vis_detail_list_detail);

		showNavBarToButtom = false;

		// 设置标题
		createTitle("就诊分析详情");

		// 取回传递过来的值，拼装请求报文内容
		Bundle parameterBundle = getIntent().getBundleExtra("parameterBundle");

		// The caller must put a HashMap under "detailData". A missing BALANCEID, DRUGTYPE or
		// MATCHCODE is sent as the text "null".
		@SuppressWarnings("unchecked")
		Map<String, Object> detailMap = (HashMap<String, Object>) parameterBundle
				.getSerializable("detailData");

		// 结算id
		balanceid = detailMap.get("BALANCEID") + "";

		drugtype = detailMap.get("DRUGTYPE") + "";

		matchcodeup = detailMap.get("MATCHCODE") + "";

		// 延时200ms后再发送请求
		startDelayLanuch(200, "getdata");

	}

	// getdata
	@Override
	protected void delayRunAction(String action) {
		// The action name is not checked, so every delayed action sends the request for the
		// current level.
		this.sendArticleListCmd(balanceid, drugtype, matchcodeup);
	}

	// 请求数据
	private int sendArticleListCmd(String balanceid, String drugtype,
			String matchcodeup) {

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

		String aab034 = (String) Constant.userInfMap.get("aab034_code");

		// The action URL matches the summary screen, but this method asks for one level of the
		// breakdown.
		reqParMap.put("method", "getEachLevelInfo");
		reqParMap.put("balanceid", balanceid);
		reqParMap.put("drugtype", drugtype);
		// The parent row's code goes out under the name matchcodeup, which selects the children of
		// that row.
		reqParMap.put("matchcodeup", matchcodeup);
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

		// The base handler runs first. Then the progress indicator and any pull animation are
		// stopped before the error layout replaces the screen.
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

			// The raw response body is read from "revedData" in the received bundle.
			DataCenterParser parser = new DataCenterParser(
					revData.getByteArray("revedData"));

			// 获取操作结果
			int appCode = parser.getAppCode();

			// 获取信息详细描述说明
			String messageStr = parser.getMessageDetail();

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			// Only appCode 0 fills the list. Any other code shows the server message as a toast.
			if (appCode == 0) {

				// 操作成功
				// 获取数据
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();

				// 循环赋值
				for (HashMap<String, Object> map : rowDat) {
					// New rows are appended to listData. onClickEvent empties it first so a retry
					// does not duplicate them.
					listData.add(map);
				}

				int dataSize = rowDat.size();

				// 初始化数据
				initListView();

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
	private void initListView() {

		// The adapter is rebuilt over the listData list itself on each success, so
		// notifyDataSetChanged shows the current rows.
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// 适配器
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.activity_vis_detail_detail, new String[] {
						"MATCHNAME", "AKC226", "AKC227" }, new int[] {
						R.id.TextView01, R.id.TextView03, R.id.TextView06 });
		// 设置适配器
		mListView.setAdapter(mAdapter);
		// 设置监听器
		mListView.setXListViewListener(this);

		// 设置列表点击事件
		mListView.setOnItemClickListener(new onItemClickListener());

	}

	/**
	 * Clearing before resending with the same three values reloads the current level rather than
	 * adding to it.
	 */
	@Override
	protected void onClickEvent(View targetView) {

		listData.clear();

		sendArticleListCmd(balanceid, drugtype, matchcodeup);
	}

	/**
	 * 列表点击event
	 * 
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position is shifted down by one before indexing. For 2 rows, positions 1 and 2
			// map to rows 0 and 1, and position 0 or 3 is ignored.
			if (position > 0 && position <= listData.size()) {
				Bundle parameterBundle = new Bundle();
				parameterBundle.putSerializable("detailData",
						listData.get(position - 1));
				// Each row must carry LEAFNODEFLAG. The value "1" stops the drill-down with a
				// toast.
				if (listData.get(position - 1).get("LEAFNODEFLAG")
						.equals("1")) {

					show();
				} else {
					// Starting this same class again pushes one more level. Its onCreate reads the
					// new row's BALANCEID, DRUGTYPE and MATCHCODE.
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
			// Nothing to stop if an error or a gesture arrives before the first successful
			// response has built the list.
			return;
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant
				.getFormatedTimeString("HH:mm:ss"));
	}

	// 刷新
	@Override
	public void onRefresh() {
		// This does not fetch again; it only ends the pull gesture and stamps the refresh time.
		onLoad();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// A level arrives in one response, so a load-more gesture only shows a toast.
		showToast("已加载全部数据");
		onLoad();
	}

}
