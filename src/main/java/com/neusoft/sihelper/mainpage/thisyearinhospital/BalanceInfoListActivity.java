/*
 * Shows the signed-in user's settlement records as a paged list with pull-to-refresh and a search
 * box, or the login view when no user info is loaded. Requests go out through sendArticleListCmd
 * with the typed search text and a zero-based page number. receivedResponse appends the returned
 * rows to listData, which backs the SimpleAdapter, and advances the paging counters. Refresh and
 * search both clear the list and reset the counters before asking for page 0, while load-more asks
 * for the next page only while the last page came back full. Tapping a row opens
 * BalanceInfoDetailActivity with that row's map.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.content.Context;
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

public class BalanceInfoListActivity extends BaseActivity implements XListView.IXListViewListener {

	private SimpleAdapter mAdapter;
	private XListView mListView; 
	/**
	 * Rows received so far across all pages; the adapter reads this list directly, so each change
	 * here is followed by notifyDataSetChanged to redraw.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Zero-based page number sent with the next request; after each successful response it is set
	 * to currentPageNumber.
	 */
	private int oldPageNumber = 0;
	/**
	 * Moves one ahead of oldPageNumber only when a response fills a whole page, so oldPageNumber <
	 * currentPageNumber means more rows may exist.
	 */
	private int currentPageNumber = 1;
	/**
	 * Row count that counts as a full page; it is compared with the response size but never sent
	 * to the server.
	 */
	private int countPerPage = 10;
	private int listType;
	private String listTitle = null;
	/**
	 * Filter text sent with each request; read from et_query at start-up and again on each search
	 * click.
	 */
	private String searchStr = "";
	/**
	 * Set by pull-to-refresh so the next successful response can confirm with a toast; cleared
	 * after each handled response and each error.
	 */
	private boolean refreshing = false;
	/**
	 * 1 when the list layout was set up, 0 when the login view was shown instead; onPause checks
	 * it because et_query exists only in the list layout.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constant.userInfMap.isEmpty()) {
			i = 0;
			// With no user info only the login view is shown, so no list is built and no request
			// is sent.
			setContentView(Constant.needLoginActivity.getView());
		}else {
			i = 1;
			setContentView(R.layout.activity_balanceinfo_list);
			createTitle("结算信息");

			Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
			listType = bundle.getInt("listType");
			listTitle = bundle.getString("listTitle");
			searchStr = ((EditText) findViewById(R.id.et_query)).getText().toString();
			Button bt_search= (Button)findViewById(R.id.bt_search);
			bt_search.setOnClickListener(onClickListener);

			initListView();

			// The first page request goes out after a 100 ms delay through delayRunAction rather
			// than directly in onCreate.
			startDelayLanuch(100, "getData");
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; every delayed run requests the page in oldPageNumber, which is 0 at
		// start-up.
		sendArticleListCmd(oldPageNumber,searchStr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (i==1) {
			EditText ed = (EditText)findViewById(R.id.et_query); // 输入框
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard and drops focus from the search box whenever the screen is left.
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0); // 强制隐藏键盘
			ed.clearFocus();
		}
	}
	/**
	 * 初始化listview
	 */
	private void initListView() {
		// Builds the adapter over listData, mapping the HOSPITALNAME, BALANCEID and AAE040 keys of
		// each row to the three text views of the item layout, then hooks up refresh, load-more
		// and row taps.
		showNavBarToButtom=false;
		createTitle(listTitle);
		mListView = (XListView) findViewById(R.id.listView1); 
		mListView.setPullLoadEnable(true);
		mAdapter = new SimpleAdapter(this, 
				listData, 
				R.layout.lv_item_balanceinfo_list,
				new String[]{"HOSPITALNAME","BALANCEID","AAE040"}, 
				new int[]{R.id.tv_hospitalname,R.id.tv_balanceid,R.id.jstv_aae040}){
			private int[] colors = new int[] { 0x50A2E0F7, 0xFFFFFFFF };
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Alternates row backgrounds by position: even positions get the first color and
				// odd positions the second, e.g. position 3 gives 3 % 2 = 1.
				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
		


		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		Button bt_search= (Button)findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}
	@Override
	protected void onClickEvent(View v) {
	    // A search starts over: the text is re-read, the shown rows are cleared and the counters
	    // reset to 0 and 1, so the response for page 0 becomes the first page.
	    searchStr = ((EditText) findViewById(R.id.et_query)).getText().toString();
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber,searchStr);
	}

	/**
	 * Ends both the refresh and the load-more animations and stamps the refresh time; called on
	 * every response and error so neither spinner stays visible.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		refreshing = true;
		sendArticleListCmd(oldPageNumber,searchStr);
	}

	@Override
	public void onLoadMore() {
		// Example: a first response of 10 rows leaves old=1 and current=2, so this sends page 1; a
		// response of 7 rows leaves both at 1, so the list reports it is complete instead.
		if(oldPageNumber<currentPageNumber){
			sendArticleListCmd(oldPageNumber,searchStr);
		}else{
			showToast("数据加载完成");
			onLoad();
		}
	}


	/**
	 * Builds a POST to /BalanceInfoAction.do carrying the search text, the page number and the
	 * aac001, pwd and aab034_code values from Constant.userInfMap; the reply comes back in
	 * receivedResponse or dataRequestError, matched by the balanceInfoList tag. Always returns 1.
	 */
	private int sendArticleListCmd(int pageNum,String searchStr) {
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url="/BalanceInfoAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();		
		reqParMap.put("method", "getBalanceInfoList");
		reqParMap.put("searchStr", searchStr);
		String aac001 = (String) Constant.userInfMap.get("aac001");
		String pwd = (String) Constant.userInfMap.get("pwd");
		String aab034 = (String) Constant.userInfMap.get("aab034_code");
		reqParMap.put("aac001", aac001);
		reqParMap.put("pwd", pwd);
		reqParMap.put("aab034", aab034);
		reqParMap.put("pageNum", ""+pageNum);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "balanceInfoList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// The indicator is dismissed in both receivedResponse and dataRequestError.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);
		this.onLoad();
		refreshing = false;

		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		this.onLoad();

		// Only responses tagged balanceInfoList are parsed; others still dismiss the indicator and
		// stop the list animations, and true is returned either way.
		if (reqPackage.tagString.equals("balanceInfoList")){
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();

			String messageStr;
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}

			// A zero app code means success; any other code shows the parser's message and leaves
			// the rows and page counters unchanged.
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser
						.getRowData();
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}
				int rowNumber = rowDat.size();

				// A response shorter than countPerPage marks the last page: currentPageNumber
				// stays equal to the new oldPageNumber, so onLoadMore stops requesting.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage)
					currentPageNumber++;

				mAdapter.notifyDataSetChanged();
				// The completion toast appears only when a refresh produced at least one row.
				if (refreshing && !listData.isEmpty()) {
					showToast("数据加载完成");
				}
			}else {
				showToast(messageStr);
			}
			refreshing = false;
		}
		return true;
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is not a data row, so positions are shifted down by one; taps outside
			// 1..listData.size() are ignored.
			if (position > 0 && position <= listData.size()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", (Serializable) listData.get(position - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(
						BalanceInfoDetailActivity.class, bundle);
			}
		}
	}
}
