/*
 * Shows a paged, searchable list of nearby locations fetched from the server, each row binding
 * AGENCYNAME and DIS. On creation it reads a stored latitude and longitude from the "local"
 * preferences and requests the first page. Search and load-more go through sendArticleListCmd,
 * which posts the current search text, position and a page number. receivedResponse appends rows
 * to listData, which the adapter renders, and advances the two page counters that decide whether
 * more pages are requested. Tapping a row opens a detail screen with that row's map.
 */
package com.neusoft.hrssapp.registration;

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
import com.neusoft.sihelper.mainpage.localagency.LocalAgencyDetailActivity;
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

/**
 * 
 * @Description 附近开通点
 * @file NearbyOrgToOpenPayWithoutCard.java
 */
public class NearbyOrgToOpenPayWithoutCard extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView orgListView;
	/**
	 * Backs the adapter directly: rows are appended or cleared here and notifyDataSetChanged then
	 * redraws the list.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter smpleAdapter;
	// 上一次数据加载到了第几页
	private int oldPageNumber = 0;
	// 当前数据要加载第几页
	private int currentPageNumber = 1;
	// 指定每页显示多少条记录
	private int pagesize = 10;

	// 搜索内容
	private String searchStr = null;

	// 当前位置经度和纬度
	private String latitude = "null", longitude = "null";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_org_to_open_pay_without_card);
		createTitle("医保电子支付附近开通点");
		SharedPreferences sp = getSharedPreferences("local",
				Context.MODE_PRIVATE);
		// An empty stored value becomes the literal string "null", which sendArticleListCmd then
		// sends as mylat or mylng.
		latitude = sp.getString("latitude", "");
		longitude = sp.getString("longitude", "");
		if (latitude == null || "".equals(latitude)) {
			latitude = "null";
		}
		if (longitude == null || "".equals(longitude)) {
			longitude = "null";
		}
		searchStr = ((EditText) findViewById(R.id.et_query)).getText()
				.toString();
		// SimpleAdapter用来绑定在列表项目中所需要的图片、文字
		initListView();
		delayRunAction("");
	}

	// 从服务器获取最新数据分页
	@Override
	protected void delayRunAction(String tag) {
		// Requests oldPageNumber, which is 0 on first load, so the first request sends pageNum 0.
		sendArticleListCmd(oldPageNumber);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消焦点并隐藏键盘
		EditText ed = (EditText) findViewById(R.id.et_query);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard and drops focus from the search field whenever the screen is
		// paused.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		ed.clearFocus();
	}

	private void initListView() {
		showNavBarToButtom = false;
		orgListView = (XListView) findViewById(R.id.orgListView);
		orgListView.setPullLoadEnable(true);
		smpleAdapter = new SimpleAdapter(
				this,
				listData,
				R.layout.lv_item_nearby_org_to_open_pay_without_card,
				new String[] { "AGENCYNAME", "DIS" },
				new int[] { R.id.tv_localagency_inf_title,
						R.id.tv_localagency_inf_dj });
		orgListView.setAdapter(smpleAdapter);
		orgListView.setXListViewListener(this);
		orgListView.setOnItemClickListener(new onItemClickListener());
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		// The search button clears the rows and resets both page counters, then requests page 0
		// with the text now in the search field.
		listData.clear();
		smpleAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendArticleListCmd(oldPageNumber);
	}

	private void onLoad() {
		// Stops both the refresh and load-more indicators; it runs after every reply or error and
		// when no pages remain.
		orgListView.stopRefresh();
		orgListView.stopLoadMore();
		// 设置列表显示的为当前的刷新时间
		orgListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh discards loaded rows and resets paging the same way a new search does.
		listData.clear();
		smpleAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		startDelayLanuch(1000, "taskSimulation");
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	// 上拉加载更多时调用
	@Override
	public void onLoadMore() {
		// More pages exist only while oldPageNumber trails currentPageNumber. For example, 10 rows
		// leave old=1, current=2, so the next load-more sends pageNum 1; then 4 rows leave old=2,
		// current=2, and the next load-more shows the all-loaded toast.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber);
		} else {
			showToast("已加载全部数据");
			// 设置底部视图显示的为完毕的视图
			onLoad();
		}
	}

	/**
	 * 
	 * @Description sendArticleListCmd 获取附近开通点列表
	 * @param pageNum
	 * @return
	 */
	private int sendArticleListCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		searchStr = ((EditText) findViewById(R.id.et_query)).getText()
				.toString();
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("mylat", latitude.toString());
		reqParMap.put("mylng", longitude.toString());
		reqParMap.put("pageNum", pageNum + "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse recognises the reply to this request by this tag.
		reqPackage.tagString = "agenciesList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle,
			dataRequestPackage aedRequestPackage) {
		super.dataRequestError(bundle, aedRequestPackage);
		// On failure the indicators stop and the server's errorMessage is shown; the page counters
		// stay unchanged, so a later load-more asks for the same page again.
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		onLoad();
		// The progress indicator and list indicators are stopped for any reply, but only replies
		// tagged agenciesList are parsed.
		if (reqPackage.tagString.equals("agenciesList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr;
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}

			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				for (HashMap<String, Object> map : rowDat) {
					if (map.containsKey("DIS")) {
						// A DIS value gets 公里 appended for display, e.g. 1.2 becomes "1.2公里"; rows
						// without DIS are added unchanged.
						map.put("DIS", map.get("DIS") + "公里");
					}
					listData.add(map);
				}
				int rowNumber = rowDat.size();
				// 记录本次数据加载的页数
				oldPageNumber = currentPageNumber;
				if (rowNumber >= pagesize) {
					++currentPageNumber;
				}
				smpleAdapter.notifyDataSetChanged();
			} else {
				// A nonzero appCode shows the parser's message and leaves the rows and counters as
				// they were.
				showToast(messageStr);
			}
		}
		// The existing adapter stays bound over the same listData, so rows loaded so far and the scroll position stay.
		smpleAdapter.notifyDataSetChanged();
		return true;
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are offset by one: position 1 maps to listData index 0, while position 0
			// and positions past the rows are ignored.
			if (position > 0 && position <= listData.size()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", (Serializable) listData.get(position - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyDetailActivity.class,
						bundle);
			}
		}
	}
}
