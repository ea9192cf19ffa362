/*
 * Shows a paged, searchable catalogue list with alternating row colours, and opens
 * TmbMedicinalDetailActivity with the map of the tapped row. onCreate builds the list, and a
 * delayed action then sends the first request. Search, pull-to-refresh and load-more all go
 * through sendArticleListCmd, which records each request in lastMediRequest. receivedResponse
 * appends rows only for that latest request and advances the page counters that onLoadMore checks.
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
 * 特病目录
 * 
 */
public class TmbMedicinalListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	// 保存记录
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private String searchStr = "";
	// 依次累加
	private int oldPageNumber = 0;
	// 目前页码
	private int currentPageNumber = 1;
	// 每页显示数据条数
	private int countPerPage = 10;
	// 最近一次发出的目录请求，只处理它的返回
	private dataRequestPackage lastMediRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicinal_list);
		initListView();
		// The first request is deferred 200 ms through delayRunAction, which ignores its tag and
		// sends oldPageNumber with the current search text.
		startDelayLanuch(200, "getdata");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendArticleListCmd(oldPageNumber, searchStr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏输入法
		EditText ed = (EditText) findViewById(R.id.et_query);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard and takes focus off the search box when the screen leaves the
		// foreground.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0); // 隐藏键盘
		ed.clearFocus();
	}

	/**
	 * 查询
	 * 
	 * @param pageNum
	 * @param searchStr
	 * @return
	 */
	private int sendArticleListCmd(int pageNum, String searchStr) {
		// 数据请求package
		dataRequestPackage reqPackage = new dataRequestPackage(this.MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置远程服务器
		reqPackage.host = Constant.serverURL;
		// 设置远程服务器动作
		reqPackage.url = "/DirectoryAction.do";
		// 设置通信methd 可以是post或get
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getMedicinalListByAllTMB");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("pageNum", pageNum + "");
		// 设置义务参数Map
		reqPackage.reqParMap = reqParMap;
		// 设置request timeout
		reqPackage.reqTimeout = 30;
		// 设置服务请求附带信息
		reqPackage.tagString = "medilise";
		// Saved before sending so receivedResponse can discard replies to any earlier request,
		// such as a page still in flight when a new search starts.
		lastMediRequest = reqPackage;
		// 发送服务请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}

	@Override
	public void dataRequestError(Bundle errorBundle, dataRequestPackage reqPage) {
		super.dataRequestError(errorBundle, reqPage);
		onLoad();
		dismissProgressIndicator(TAG);
		showToast(errorBundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		onLoad();
		// Comparing reqMd5 keeps late replies from being appended to a list that a newer search or
		// refresh has already cleared.
		if (reqPackage.tagString.equals("medilise") && reqPackage.reqMd5.equals(lastMediRequest.reqMd5)) {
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
				ArrayList<HashMap<String, Object>> rsData = tmpArr;
				int r_num = rsData.size();// 返回记录数
				oldPageNumber = currentPageNumber;
				// Example with countPerPage 10: a reply of 10 rows sets old=1 and current=2, and
				// load-more then asks for pageNum 1. A later reply of 4 rows leaves old equal to
				// current, so load-more reports that all data is loaded.
				if (r_num >= countPerPage) {// 如果等于服务器端设定每页显示的条数时说明还有后续数据，先将当前页码数累加
					currentPageNumber = currentPageNumber + 1;
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}
		// The existing adapter is notified after every response, including failures and
		// responses with other tags.
		mAdapter.notifyDataSetChanged();
		return true;
	}

	private void initListView() {
		showNavBarToButtom = false;
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		mAdapter = new SimpleAdapter(this, listData, R.layout.lv_item_medicinal_indicator, 
				new String[] { "AKA061", "AKA060", "AKA065_NAME", "AKA070", "AKA067", "AKA074", "AKA079" }, 
				new int[] { R.id.TextView01, R.id.TextView02, R.id.TextView04, R.id.TextView03,
						R.id.TextView05, R.id.TextView06, R.id.TextView08 }) {
			// Rows alternate between these two background colours by whether their position is
			// even or odd.
			private int[] colors = new int[] { 0x50A2E0F7, 0xFFFFFFFF };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView binds the mapped fields first; the background is then set on every
				// row, recycled views included, so an old colour never carries over.
				View view = super.getView(position, convertView, parent);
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
		EditText et_query = (EditText) findViewById(R.id.et_query);
		searchStr = et_query.getText().toString();
		listData.clear();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr);
		// initListView creates a new adapter over the same listData and attaches the listeners
		// again.
		initListView();
	}

	/**
	 * 记录点击list
	 * 
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// List positions run one ahead of listData indexes: position 1 opens row 0, and
			// position 0 or any position past the data is ignored.
			if (arg2 > 0 && arg2 <= listData.size()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", listData.get(arg2 - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(TmbMedicinalDetailActivity.class, bundle);
			}
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		listData.clear();
		// The adapter is notified at once so the emptied list shows before the reply arrives.
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr);
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber, searchStr);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}
}
