/*
 * Lists the user's visit settlements page by page in a pull-to-refresh XListView with a search
 * box, and opens a detail screen for a tapped row. Without a logged-in user the login view is
 * shown instead and no request is made. Every load goes through sendArticleListCmd;
 * receivedResponse appends rows to listData and advances the paging counters. The search button,
 * pull-to-refresh and load-more paths reset or reuse those counters, and layoutShown records which
 * layout is active so later code touches only views that exist.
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

public class VisDetailAnalysisActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private SimpleAdapter mAdapter;
	private XListView mListView;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private String searchStr = "";
	private String aac001 = "";
	/**
	 * Paging pair: oldPageNumber is the page number sent with each request, and currentPageNumber
	 * is the next page to fetch. They start at 0 and 1. After a reply of 10 or more rows they
	 * become 1 and 2; after a shorter reply both become equal, which onLoadMore treats as the end
	 * of the data.
	 */
	private int oldPageNumber = 0;
	private int currentPageNumber = 1;
	private int countPerPage = 10;
	/**
	 * 0 means the login view, 1 the list layout, 2 the network error view.
	 */
	int layoutShown = 0;
	/**
	 * Set only by onRefresh, so the completion toast appears only after a pull-to-refresh.
	 */
	private boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constant.userInfMap.isEmpty()) {
			layoutShown = 0;
			setContentView(Constant.needLoginActivity.getView());

		} else {
			layoutShown = 1;
			setContentView(R.layout.activity_vis_list);
			EditText et_search=(EditText) findViewById(R.id.et_query);
			// Reads the search box right after inflating, before the user can type, so the first
			// request uses the box's initial text.
			searchStr = et_search.getText().toString();
			aac001 = (String) Constant.userInfMap.get("aac001");
			initListView();
			startDelayLanuch(200, "getdata");
		}

	}

	@Override
	protected void delayRunAction(String tag) {
		sendArticleListCmd(oldPageNumber, searchStr, aac001);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// et_query exists only in the list layout, so the keyboard is hidden only while that
		// layout is shown.
		if (layoutShown == 1) {
			// 隐藏软键盘
			EditText ed = (EditText) findViewById(R.id.et_query);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
			ed.clearFocus();
		}
	}

	private int sendArticleListCmd(int pageNum, String searchStr, String aac001) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/VisDetailAnalysisAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aab034 = (String) Constant.userInfMap.get("aab034_code");
		reqParMap.put("method", "getBalanceInfoList");
		reqParMap.put("searchStr", searchStr);
		// The page number is sent as text.
		reqParMap.put("pageNum", "" + pageNum);
		reqParMap.put("aac001", aac001);
		reqParMap.put("aab034", aab034);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse handles only replies that carry this tag.
		reqPackage.tagString = "medilise";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		refreshing = false;
		// Replacing the content view drops the list; setting layoutShown to 2 then keeps onPause
		// from looking up the search box.
		setContentView(R.layout.view_network_error);
		layoutShown = 2;

	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {

		dismissProgressIndicator(TAG);
		// 停止列表刷新动画
		onLoad();

		if (reqPackage.tagString.equals("medilise")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode == 0) ? "数据获取成功" : errMessage;
			int rowNumber = 0;
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				// Rows are appended, not replaced, so a fresh list needs listData cleared first,
				// as onRefresh and onClickEvent do.
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}
				rowNumber = rowDat.size();
				oldPageNumber = currentPageNumber;
				// A full page (countPerPage rows or more) means more may follow; a shorter page
				// leaves the two counters equal.
				if (rowNumber >= countPerPage)
					currentPageNumber++;
				mAdapter.notifyDataSetChanged();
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
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// 列表第 0 项为下拉刷新头部
			if (arg2 > 0 && arg2 <= listData.size()) {
				Bundle bundle = new Bundle();
				// Position n maps to listData index n-1, so tapping position 1 opens the first
				// row; positions past the data, such as the load-more footer, are ignored.
				bundle.putSerializable("detailData",
						(Serializable) listData.get((arg2 - 1)));
				SimpleActivityLaunchManager.getInstance().lanunch(
						VisDetailAnalysisDetailActivity.class, bundle);
			}
		}
	}

	private void initListView() {
		// 不在底部显示导航栏
		showNavBarToButtom = false;
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);

		mAdapter = new SimpleAdapter(this, listData,
				R.layout.activity_vis_detail, new String[] { "BALANCEID",
						"HOSPITALNAME", "AAE040" }, new int[] {
						R.id.TextView03, R.id.TextView02, R.id.TextView06 }) {
			// Even rows get the translucent tint and odd rows opaque white; for example, position
			// 3 uses colors[1].
			private int[] colors = new int[] { 0x50A2E0F7, 0xFFFFFFFF };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				return view;
			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		// 设置查询按钮事件
		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);

		// 设置导航栏标题
		createTitle("就诊分析");
	};

	@Override
	protected void onClickEvent(View v) {
		// Starts a new search: clears the shown rows and resets paging, so the request asks for
		// page 0 with the box's current text.
		searchStr = ((EditText) findViewById(R.id.et_query)).getText()
				.toString();
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendArticleListCmd(oldPageNumber, searchStr, aac001);

	}

	private void onLoad() {
		// Runs on every reply and error, so the header and footer stop their progress animations.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 设置更新时间
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		refreshing = true;
		// Same reset as a new search, but it keeps the last searchStr instead of rereading the
		// box.
		sendArticleListCmd(oldPageNumber, searchStr, aac001);
	}

	@Override
	public void onLoadMore() {
		// Equal counters mean the last reply was short, so no request is sent and the footer
		// animation is stopped directly.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber, searchStr, aac001);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}
}
