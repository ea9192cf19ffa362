/*
 * Displays a paged, pull-to-refresh list of agencies of one type, filtered by the query box and
 * the location stored in the "local" preferences. sendArticleListCmd builds each page request and
 * records it in lastAgencyRequest. receivedResponse accepts only the reply whose reqMd5 matches
 * that request, then appends its rows and advances the page counters. Search and refresh clear the
 * list and reset the counters before requesting again, while load-more asks for the next page
 * until a short page arrives. Tapping a row opens LocalAgencyDetailActivity with that row's map.
 */
package com.neusoft.sihelper.mainpage.localagency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

public class LocalAgencyListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * The adapter reads this list directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private XListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Pages count from 0. Example: request 0 returns 10 rows, leaving old=1 and current=2; request
	 * 1 returns 4 rows, leaving old=2 and current=2, so the next load-more reports that all data
	 * is loaded.
	 */
	private int oldPageNumber = 0;
	private int currentPageNumber = 1;
	/**
	 * Used only as the full-page threshold; it is never sent to the server.
	 */
	private int pagesize = 10;
	private int listType;
	private String listTitle = null;
	private String searchStr = null;
	// 最近一次发出的列表请求，只处理它的返回；刷新后、延时发出前为空
	private dataRequestPackage lastAgencyRequest = null;
	/**
	 * The literal string "null" is sent when no stored location exists.
	 */
	private String latitude = "null";
	private String longitude = "null";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localagency_list);
		

		SharedPreferences sp = getSharedPreferences("local", Context.MODE_PRIVATE);
		latitude = sp.getString("latitude", "");
		longitude = sp.getString("longitude", "");
		// A missing or empty stored coordinate is normalised to "null" so the request always
		// carries a value.
		if(latitude == null || "".equals(latitude))latitude = "null";
		if(longitude == null || "".equals(longitude))longitude = "null";
		
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		listType = bundle.getInt("listType");
		listTitle = bundle.getString("listTitle");
		searchStr = ((EditText)this.findViewById(R.id.et_query)).getText().toString();
		this.initListView();
		// Called directly, not through startDelayLanuch, so page 0 is requested at once.
		this.delayRunAction("");
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; after a refresh's one-second delay this requests oldPageNumber,
		// which the reset set to 0.
		this.sendArticleListCmd(oldPageNumber);
	}
	
	@Override  
    protected void onPause() {     
        super.onPause();
        EditText ed = (EditText)this.findViewById(R.id.et_query);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard and drops focus from the query box when the screen is paused.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        ed.clearFocus();
    }

	private void initListView() {
		showNavBarToButtom = false;
		this.createTitle(listTitle);
		mListView = (XListView) this.findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// Each row's AGENCYNAME and DIS values fill the two item text views; DIS already carries
		// its unit suffix by then.
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_localagency_indicator, new String[] {
						"AGENCYNAME", "DIS" }, new int[] {
						R.id.tv_localagency_inf_title, R.id.tv_localagency_inf_dj });	
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener( new onItemClickListener());
		Button bt_search = (Button) this.findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onClickEvent(View v) {
		// Only the search button uses this listener here; it discards the loaded pages and starts
		// again from page 0 with the current query.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		this.sendArticleListCmd(oldPageNumber);
	}


	
	/**
	 * Stops both the refresh and load-more animations and stamps the current time as the refresh
	 * time.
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
		// Clearing the tracked request makes receivedResponse drop replies to requests already in
		// flight until the delayed request is sent.
		lastAgencyRequest = null;
		this.startDelayLanuch(1000, "taskSimulation");
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// More pages remain only while the last page was full, which leaves currentPageNumber
		// ahead of oldPageNumber.
		if (oldPageNumber < currentPageNumber) {
			this.sendArticleListCmd(oldPageNumber);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}

	private int sendArticleListCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		// The box is re-read on every send, so load-more pages use whatever text is there now.
		searchStr = ((EditText)this.findViewById(R.id.et_query)).getText().toString();
		reqParMap.put("method", "getAgenciesList");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("type", listType + "");
		reqParMap.put("mylat", latitude.toString());
		reqParMap.put("mylng", longitude.toString());
		reqParMap.put("pageNum", pageNum + "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "agenciesList";
		// Recorded before sending, so only this request's reply passes the check in
		// receivedResponse.
		lastAgencyRequest = reqPackage;

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		this.showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		onLoad();

		// Stale or foreign replies still dismiss the progress indicator and stop the list
		// animations above, but change no data.
		if (reqPackage.tagString.equals("agenciesList") && lastAgencyRequest != null && reqPackage.reqMd5.equals(lastAgencyRequest.reqMd5)) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = null;
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}
			if (appCode != 0) {
				this.showToast(messageStr);
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> rowDat = (ArrayList<HashMap<String, Object>>) parser
						.getRowData();
				for (HashMap<String, Object> one : rowDat) {
					if(one.containsKey("DIS")){
						// Adds the kilometre unit to the distance, e.g. "1.5" becomes "1.5公里".
						one.put("DIS", one.get("DIS")+"公里");
					}
					listData.add(one);
				}
				int rowNumber = rowDat.size();
				// The page just received becomes oldPageNumber; a full page of pagesize or more
				// rows also moves currentPageNumber forward.
				oldPageNumber = currentPageNumber;
				if((rowNumber) >= pagesize){
					currentPageNumber += 1;
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are offset by one. Position 0 and positions beyond the data are ignored,
			// and position p opens row p-1.
			if (position > 0 && position <= listData.size()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData",
						(Serializable) listData.get(position-1));
				SimpleActivityLaunchManager
						.getInstance()
						.lanunch(
								LocalAgencyDetailActivity.class,
								bundle);
			}
		}

		
	}
}
