/*
 * Shows a searchable, paged list of treatment catalogue entries fetched from the server with the
 * getDiagnosisList method. The first load starts after a short delay from onCreate. The search
 * button, pull-to-refresh and load-more also load, and each calls sendArticleListCmd with
 * oldPageNumber and searchStr. receivedResponse appends the rows of the most recent request to
 * listData, which backs the adapter, and advances the page counters. Tapping a row opens
 * TreatmentDetailActivity with that row's map.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 诊疗目录页面
 * 
 */
public class TreatmentListMainActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Search text sent with every request; only the search button changes it, so refresh and
	 * load-more keep the last search.
	 */
	private String searchStr = "";

	private XListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Rows shown in the list; the adapter holds this same list, so it is cleared or appended in
	 * place and notifyDataSetChanged must follow each change.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	// 最近一次发出的目录请求，只处理它的返回
	private dataRequestPackage lastTreatRequest = null;
	// 上一次请求的页面码
	private int oldPageNumber = 0;
	// 当前请求的页面码
	private int currentPageNumber = 1;
	// 每页数据量
	private int countPerPage = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment_list_main);
		initListView();

		// The first load is deferred 200 ms and runs in delayRunAction.
		this.startDelayLanuch(200, "getdata");
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; the delayed action loads the page in oldPageNumber, which is 0 at
		// start.
		this.sendArticleListCmd(this.oldPageNumber, this.searchStr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard opened by the query field and drops its focus when the page
		// leaves the foreground.
		EditText ed = (EditText) this.findViewById(R.id.et_query);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		ed.clearFocus();
	}

	/**
	 * Builds a POST to DirectoryAction.do with the search text and the page number as text,
	 * records it as lastTreatRequest and hands it to the shared request interface; the result
	 * arrives later in receivedResponse or dataRequestError. Returns 1.
	 */
	private int sendArticleListCmd(int pageNum, String searchStr) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/" + "DirectoryAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getDiagnosisList");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("pageNum", pageNum + "");

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "Treat";
		// Set before sending so the matching response is recognised in receivedResponse; any
		// earlier request still in flight is then ignored.
		lastTreatRequest = reqPackage;
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		// Stops the refresh or load-more animation so the list can be pulled again after a
		// failure.
		onLoad();
		this.showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Refresh state is stopped for every response, including ones that are then ignored.
		onLoad();
		// Only the latest catalogue request is accepted: a response to an older search or refresh
		// has a different reqMd5 and is dropped, so its rows are not appended.
		if (reqPackage.tagString.equals("Treat") && reqPackage.reqMd5.equals(lastTreatRequest.reqMd5)) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();

			String errMessage = parser.getMessageDetail();

			String messageStr = appCode != 0 ? errMessage : "数据获取成功";
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();

				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}

				int rowNumber = rowDat.size();
				// A success sets oldPageNumber to currentPageNumber and moves currentPageNumber on
				// only for a full page. From (0, 1), 10 rows give (1, 2), so load-more asks for
				// page 1; 7 rows give (1, 1), and load-more then reports that all data is loaded.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {
					currentPageNumber++;
				}
				mAdapter.notifyDataSetChanged();
			} else {
				this.showToast(messageStr);
			}
		}

		return true;
	}

	private void initListView() {
		showNavBarToButtom = false;
		this.createTitle("诊疗目录");
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// Binds the five row keys to the five text views of the item layout by position in the two
		// arrays.
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_treatment_indicator, new String[] { "AKA091",
						"AKA090", "AKA065_NAME", "AKA072", "AAE101_NAME" },
				new int[] { R.id.TextView01, R.id.TextView02, R.id.TextView04,
						R.id.TextView03, R.id.TextView05 }) {
			// Alternates row backgrounds: even positions get the translucent tint, odd positions
			// white.
			private int[] colors = new int[] { 0x50A2E0F7, 0xffffffff };

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				int colorPos = position % colors.length;
				// 为每一个item设置背景颜色
				view.setBackgroundColor(colors[colorPos]);

				return view;
			}

		};
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this.onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		// A new search restarts paging from page 0 with an empty list.
		this.searchStr = ((EditText) this.findViewById(R.id.et_query))
				.getText().toString();
		this.listData.clear();
		this.mAdapter.notifyDataSetChanged();

		this.currentPageNumber = 1;
		this.oldPageNumber = 0;
		this.sendArticleListCmd(this.oldPageNumber, this.searchStr);
	}

	private void onLoad() {
		// Ends both pull states and stamps the list with the current time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView
				.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr);
		// listData was just cleared, so onLoad runs here only if rows arrived before this check;
		// otherwise the response or error handler ends the refresh.
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// More pages are requested only while the last success returned a full page.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber, searchStr);
		} else {
			this.showToast("已加载全部数据");
			onLoad();
		}
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position 0 and positions beyond the data are ignored; the row is read at position
			// minus one, so position 1 maps to listData index 0.
			if (arg2 <= 0 || arg2 > listData.size()) {
				return;
			}

			Bundle bundle = new Bundle();

			bundle.putSerializable("detailData", listData.get(arg2 - 1));

			SimpleActivityLaunchManager.getInstance().lanunch(
					TreatmentDetailActivity.class, bundle);
		}

	}
}
