/*
 * Shows one record passed in through the "detailData" map of the launching intent, and loads two
 * paged lists linked to its AKA060 code from the directory server. onCreate fills the header text
 * views, sends the first request and then builds both lists. Each reply appends rows to listData
 * and listData1, and then both adapters are notified. Search, pull-to-refresh and load-more share
 * the page counters oldPageNumber and currentPageNumber, and one request feeds both lists.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 药品适用病种目录列表
 * 
 */
public class TmbMedicinalDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private XListView mListView1;
	private SimpleAdapter mAdapter;
	private SimpleAdapter mAdapter1;
	/**
	 * Query text sent with every request; it is read from the input box at startup and again in
	 * onClickEvent.
	 */
	private String searchStr = "";
	/**
	 * Code taken from the passed record; it stays fixed for the life of the activity and is sent
	 * with every request to scope both lists.
	 */
	private String aka060 = "";
	// 保存记录
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	// 保存记录
	private ArrayList<HashMap<String, Object>> listData1 = new ArrayList<HashMap<String, Object>>();
	// 依次累加
	private int oldPageNumber = 0;
	// 目前页码
	private int currentPageNumber = 1;
	// 每页显示数据条数
	private int countPerPage = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmbmed_list);
		EditText et_query = (EditText) findViewById(R.id.et_query);
		// The box holds only what the layout starts with at this point, so the first request uses
		// that text.
		searchStr = et_query.getText().toString();
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> detailMap = (HashMap<String, Object>) bundle.getSerializable("detailData");
		// String concatenation turns a missing key into the text "null" rather than throwing; the
		// same holds for each text view filled below.
		aka060 = detailMap.get("AKA060") + "";

		TextView textView1 = (TextView) findViewById(R.id.TextView01);
		TextView textView2 = (TextView) findViewById(R.id.TextView02);
		TextView textView3 = (TextView) findViewById(R.id.TextView03);
		TextView textView4 = (TextView) findViewById(R.id.TextView04);
		TextView textView5 = (TextView) findViewById(R.id.TextView05);
		TextView textView6 = (TextView) findViewById(R.id.TextView06);
		TextView textView8 = (TextView) findViewById(R.id.TextView08);
		textView1.setText(detailMap.get("AKA061") + "");
		textView2.setText(detailMap.get("AKA060") + "");
		textView3.setText(detailMap.get("AKA070") + "");
		textView4.setText(detailMap.get("AKA065_NAME") + "");
		textView5.setText(detailMap.get("AKA067") + "");
		textView6.setText(detailMap.get("AKA074") + "");
		textView8.setText(detailMap.get("AKA079") + "");

		// receivedResponse notifies both adapters, and initListView creates them right after this
		// call.
		sendArticleListCmd(oldPageNumber, searchStr, aka060);
		initListView();

	}

	/**
	 * 查询
	 * 
	 * @param pageNum
	 * @param searchStr
	 * @param aka060
	 * @return
	 */
	private int sendArticleListCmd(int pageNum, String searchStr, String aka060) {
		// 数据请求package
		dataRequestPackage reqPackage = new dataRequestPackage(this.MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置远程服务器
		reqPackage.host = Constant.serverURL;
		// 设置远程服务器动作
		reqPackage.url = "/DirectoryAction.do";
		// 设置通信methd 可以是post或get
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		// receivedResponse reads the reply to this action as main rows plus a second row set named
		// "MXBDatas".
		reqParMap.put("method", "getTMBlistByMedicinal");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("pageNum", pageNum + "");
		reqParMap.put("aka060", aka060);
		// 设置义务参数Map
		reqPackage.reqParMap = reqParMap;
		// 设置request timeout
		reqPackage.reqTimeout = 30;
		// 设置服务请求附带信息
		reqPackage.tagString = "medilise";
		// 发送服务请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// The return value is always 1, and the callers here ignore it.
		return 1;
	}

	@Override
	public void dataRequestError(Bundle errorBundle, dataRequestPackage reqPage) {
		super.dataRequestError(errorBundle, reqPage);
		// Stops the refresh and load-more indicators on both lists so a failed request does not
		// leave them running.
		onLoad();
		dismissProgressIndicator(TAG);
		showToast(errorBundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		onLoad();
		// Only replies tagged by sendArticleListCmd are parsed; any other reply falls through to
		// return true.
		if (reqPackage.tagString.equals("medilise")) {
			byte[] jsonByte = (byte[]) bundle.getByteArray("revedData");
			DataCenterParser dataCenterParser = new DataCenterParser(jsonByte);
			int appCode = dataCenterParser.getAppCode();
			String messageStr = dataCenterParser.getMessageDetail();
			messageStr = (appCode == 0 ? "数据获取成功" : messageStr);
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> tmpArr = dataCenterParser.getRowData();
				for (HashMap<String, Object> map : tmpArr) {
					listData.add(map);
				}
				// MXBDatas rows are appended to the second list rather than replacing it, so every
				// reset must clear listData1 first.
				ArrayList<HashMap<String, Object>> tmpArr1 = dataCenterParser.getRowData("MXBDatas");
				for (HashMap<String, Object> map : tmpArr1) {
					listData1.add(map);
				}
				ArrayList<HashMap<String, Object>> rsData = tmpArr;
				// Paging counts only the main row set; the MXBDatas rows never move the page
				// counters.
				int r_num = rsData.size();// 返回记录数
				oldPageNumber = currentPageNumber;
				// Example: a first reply of 12 rows sets old=1 and current=2, so onLoadMore sends
				// pageNum 1. A later reply of 7 rows sets old=current=2, and the next load-more
				// reports that all data is loaded. The threshold here is the literal 10.
				if (r_num >= 10) {// 如果等于服务器端设定每页显示的条数时说明还有后续数据，先将当前页码数累加
					currentPageNumber = currentPageNumber + 1;
				}
				mAdapter.notifyDataSetChanged();
				mAdapter1.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}
		return true;
	}

	private void initListView() {
		showNavBarToButtom = false;
		createTitle("药品适用病种目录");
		// 药品目录
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);

		// Both lists bind AKA121 and AKA120 to two text views but use different row layouts.
		mAdapter = new SimpleAdapter(this, listData, R.layout.lv_item_tmbmed_datil, new String[] { "AKA121", "AKA120" },
				new int[] { R.id.TextView01, R.id.TextView02 });
		mListView.setAdapter(mAdapter);
		// Both lists report to this activity, so a pull on either one refreshes or pages both
		// lists.
		mListView.setXListViewListener(this);

		// 名称说明备注
		mListView1 = (XListView) findViewById(R.id.listView2);
		mListView1.setPullLoadEnable(true);

		mAdapter1 = new SimpleAdapter(this, listData1, R.layout.lv_item_tmbmedmxb_datil, new String[] { "AKA121", "AKA120" },
				new int[] { R.id.TextView01, R.id.TextView02 });
		mListView1.setAdapter(mAdapter1);
		mListView1.setXListViewListener(this);

		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		EditText et_query = (EditText) findViewById(R.id.et_query);
		searchStr = et_query.getText().toString();
		// A new search drops every row and restarts paging, so the next request asks for pageNum
		// 0.
		listData.clear();
		listData1.clear();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr, aka060);
		// Creates new adapters over the same list objects and registers the listeners and search
		// button again.
		initListView();
	}

	@Override
	public void onRefresh() {
		listData.clear();
		listData1.clear();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr, aka060);
		initListView();
		if (!listData.isEmpty()) {
			onLoad();
		}
		if (!listData1.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// More pages remain only while a full reply has pushed currentPageNumber past
		// oldPageNumber; the page index sent is oldPageNumber.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber, searchStr, aka060);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}

	}

	/**
	 * The refresh and load-more indicators of both lists are stopped here.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
		mListView1.stopRefresh();
		mListView1.stopLoadMore();
		mListView1.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
}
