/*
 * Shows a paged, searchable list of discharge registration records from the server for the
 * logged-in user, or the login-required view when no user info is held. Search, pull-to-refresh
 * and load-more share oldPageNumber and currentPageNumber and all go through sendArticleListCmd;
 * the reply comes back to receivedResponse, which appends rows and advances paging, or to
 * dataRequestError. Tapping a row opens LeaveHospitalDetailActivity with that row's map, whose
 * AKB021 and AKC190 the detail screen uses to fetch the full record.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LeaveHospitalListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Row maps shown by mAdapter, which holds this same list, so it is cleared and appended in
	 * place and never reassigned; item clicks read from it too.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Sent as pageNum: 0 before anything loads, then equal to currentPageNumber after each
	 * successful list reply.
	 */
	private int oldPageNumber = 0; // 已加载的最新页，用于刷新时使用
	/**
	 * Advanced only by a reply with at least countPerPage rows.
	 */
	private int currentPageNumber = 1;
	private int countPerPage = 10;
	private int listType;

	private String listTitle = null;

	/**
	 * 1 when the list layout is shown; onPause uses it to touch et_query only then.
	 */
	int loginState = 0;
	private String searchStr = null;
	/**
	 * True between a pull-to-refresh and its reply, so the completion toast shows for refreshes
	 * only.
	 */
	private boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No user info means the login view is shown and nothing below runs.
		if (Constant.userInfMap.isEmpty()) {
			loginState = 0;
			setContentView(Constant.needLoginActivity.getView());
		} else {
			loginState = 1;
			setContentView(R.layout.activity_leavehospital_list);
			// 初始化标题栏
			createTitle("出院登记");
			getIntent().getBundleExtra("parameterBundle");

			// The initial query text becomes the condition of the first request.
			searchStr = ((EditText) findViewById(R.id.et_query)).getText()
					.toString();
			Button bt_search = (Button) findViewById(R.id.bt_search);
			bt_search.setOnClickListener(onClickListener);
			// 初始化列表
			initListView();
			// Requests page 0 right away with that condition.
			delayRunAction("");
		}

	}

	@Override
	protected void delayRunAction(String tag) {
		sendArticleListCmd(oldPageNumber);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the soft keyboard opened by the query box and clears its focus when the screen is
		// left.
		if (loginState == 1) {
			EditText ed = (EditText) findViewById(R.id.et_query);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
			ed.clearFocus();
		}
	}

	private void initListView() {
		showNavBarToButtom = false;

		createTitle(listTitle);
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);

		// Shows AKB021, AKC190 and AKC194 of each row; a missing key shows as empty text.
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_leavehospital_indicator, new String[] {
						"AKB021", "AKC190", "AKC194" }, new int[] {
						R.id.tv_akb021, R.id.tv_akc190, R.id.ruytv_akc194 }) {
			private int[] colors = new int[] { 0x50A2E0F7, 0xFFFFFFFF };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Even positions get the first colour and odd ones the second; setting it every
				// time overrides whatever colour a recycled row carried.
				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				return view;
			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		// Only bt_search reaches here; the cast expects a Button.
		Button bt = (Button) v;
		switch (bt.getId()) {
		case R.id.bt_search:
			// New search: empty the list, restart at pageNum 0 and take the condition from the
			// query box now.
			listData.clear();
			mAdapter.notifyDataSetChanged();
			oldPageNumber = 0;
			currentPageNumber = 1;
			searchStr = ((EditText) findViewById(R.id.et_query)).getText()
					.toString();
			sendArticleListCmd(oldPageNumber);
			break;
		}
	}

	/**
	 * Ends both pull indicators, whichever gesture started the request, and shows the current time
	 * as the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();

		// 显示刷新时间
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	// XListView IXListViewListener
	@Override
	public void onRefresh() {
		// Refresh restarts from page 0 with the previous search condition, since searchStr is not
		// reread.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		refreshing = true;
		sendArticleListCmd(oldPageNumber);

	}

	@Override
	public void onLoadMore() {
		// Example: a first reply of 10 rows leaves old=1 and current=2, so this sends pageNum 1;
		// if that reply has 4 rows, old becomes 2 and current stays 2, and the next pull only
		// shows the completion toast.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber);
		} else {
			showToast("数据加载完成");
			onLoad();
		}
	}

	/**
	 * Queues a POST for getLeaveHospitalRegisterList with the condition, the user's credentials
	 * from userInfMap and the page number as text, tagged leaveHospitalList for receivedResponse,
	 * then shows the progress indicator; always returns 1.
	 */
	private int sendArticleListCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;

		reqPackage.url = "/ThisYearInHospitalAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aab034 = (String) Constant.userInfMap.get("aab034_code");
		reqParMap.put("method", "getLeaveHospitalRegisterList");
		reqParMap.put("condition", searchStr);
		String aac001 = (String) Constant.userInfMap.get("aac001");
		String pwd = (String) Constant.userInfMap.get("pwd");

		reqParMap.put("aac001", aac001);
		reqParMap.put("pwd", pwd);
		reqParMap.put("aab034", aab034);
		reqParMap.put("pageNum", pageNum + "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "leaveHospitalList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		// The page counters are untouched, so a later load-more retries the same page.
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);
		onLoad();
		refreshing = false;

		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {

		dismissProgressIndicator(TAG);
		// Runs for every reply, before the tag check.
		onLoad();

		if (reqPackage.tagString.equals("leaveHospitalList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode == 0 ? "数据获取成功" : errMessage;

			// New rows go after the existing ones, keeping earlier pages on screen.
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}

				int rowNumber = rowDat.size();
				// With 10 or more rows another page may exist, so current moves one past the page
				// just loaded.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {
					currentPageNumber++;
				}
				mAdapter.notifyDataSetChanged();
				// Toast only for a refresh that produced rows.
				if (refreshing && !listData.isEmpty()) {
					showToast("数据加载完成");
				}
			} else {
				showToast(messageStr);
			}
			refreshing = false;
		}

		return true;
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position is one past the listData index; position 0 and anything beyond the data are
			// skipped, so position 1 opens listData.get(0).
			if (position > 0 && position <= listData.size()) {
				Bundle bundle = new Bundle();
				// The row map becomes detailData, from which LeaveHospitalDetailActivity reads
				// AKB021 and AKC190.
				bundle.putSerializable("detailData",
						(Serializable) listData.get(position - 1));

				SimpleActivityLaunchManager.getInstance().lanunch(
						LeaveHospitalDetailActivity.class, bundle);
			}
		}
	}

}
