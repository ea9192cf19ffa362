/*
 * Shows a searchable, paged list of the logged-in user's hospital settlement rows, or a login view
 * when Constant.userInfMap is empty. With a user, onCreate reads the title from the launch bundle,
 * wires the list and starts the first load after 100 ms. Search, pull-to-refresh and load-more all
 * go through sendArticleListCmd with oldPageNumber and searchStr, and each request carries the
 * user's id, password and area code from userInfMap. receivedResponse appends rows to listData and
 * advances the page counters, and tapping a row opens BaseFeeRateActivity with that row.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 占比分析页面
 * 
 */
public class AccountingInfoActivity extends BaseActivity implements
	XListView.IXListViewListener {

    private int listType;

    private XListView mListView;
    private SimpleAdapter mAdapter;
    /**
     * Rows shown in the list; the adapter holds this same list, so every change must be followed
     * by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    // 上一次请求的页面码
    private int oldPageNumber = 0;
    // 当前请求的页面码
    private int currentPageNumber = 1;
    // 每页数据量
    private int countPerPage = 10;
    // 列表标题
    private String listTitle = null;

    private String searchStr = "";

    /**
     * 1 once the list layout is set, 0 when the login view is shown; onPause checks it because the
     * query field exists only in the list layout.
     */
    int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// An empty userInfMap means no one is logged in; the page then shows only the login view and
	// sends no request.
	if (Constant.userInfMap.isEmpty()) {
	    i = 0;
	    setContentView(Constant.needLoginActivity.getView());
	} else {
	    i = 1;
	    setContentView(R.layout.activity_accounting_list);
	    this.createTitle("占比分析");
	    // Requires an Intent extra named parameterBundle holding listType and listTitle.
	    Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
	    listType = bundle.getInt("listType");
	    listTitle = bundle.getString("listTitle");

	    // Whatever the query field holds at creation becomes the initial search text.
	    this.searchStr = ((EditText) this.findViewById(R.id.et_query))
		    .getText().toString();
	    Button bt_search = (Button) findViewById(R.id.bt_search);
	    bt_search.setOnClickListener(this.onClickListener);
	    initListView();
	    this.startDelayLanuch(100, "getData");

	}
    }

    @Override
    protected void delayRunAction(String tag) {
	this.sendArticleListCmd(this.oldPageNumber, this.searchStr);
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (i == 1) {
	    EditText ed = (EditText) this.findViewById(R.id.et_query);
	    InputMethodManager imm = (InputMethodManager) this
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	    ed.clearFocus();
	}
    }

    private void initListView() {
	showNavBarToButtom = false;
	// Replaces the fixed title set in onCreate with the title passed by the caller.
	this.createTitle(listTitle);
	mListView = (XListView) findViewById(R.id.listView1);
	mListView.setPullLoadEnable(true);
	// Binds the four row keys to the item's text views by position in the two arrays.
	mAdapter = new SimpleAdapter(this, listData,
		R.layout.lv_item_accounting_indicator, new String[] {
		"HOSPITALNAME", "BALANCEID", "AAE040", "AKC264" },
		new int[] { R.id.tv_hospitalname, R.id.tv_balanceid,
		R.id.jstv_aae040, R.id.jstv_akc264 }) {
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
	// Each refresh starts from page 0 with an empty list; the response or error handler stops the
	// refresh animation.
	this.sendArticleListCmd(this.oldPageNumber, this.searchStr);
    }

    @Override
    public void onLoadMore() {
	// When the last page was short, load-more only ends its animation, with no message.
	if (oldPageNumber < currentPageNumber) {
	    this.sendArticleListCmd(this.oldPageNumber, this.searchStr);
	} else {
	    onLoad();
	}
    }

    private int sendArticleListCmd(int pageNum, String searchStr) {
	dataRequestPackage reqPackage = new dataRequestPackage(
		MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

	reqPackage.host = Constant.serverURL;
	reqPackage.url = "/" + "AccountingAnalysisAction.do";

	reqPackage.method = "POST";

	HashMap<String, Object> reqParMap = new HashMap<String, Object>();
	// Identity fields come from the logged-in user's map, and pageNum is sent as text.
	String aab034 = (String) Constant.userInfMap.get("aab034_code");
	reqParMap.put("method", "getAccountingInfoList");
	reqParMap.put("searchStr", searchStr);
	String aac001 = (String) Constant.userInfMap.get("aac001");
	String pwd = (String) Constant.userInfMap.get("pwd");
	reqParMap.put("aac001", aac001);
	reqParMap.put("pwd", pwd);
	reqParMap.put("aab034", aab034);
	reqParMap.put("pageNum", pageNum + "");

	reqPackage.reqParMap = reqParMap;
	reqPackage.reqTimeout = 30;
	reqPackage.tagString = "accountingInfoList";
	dataRequestInterface.getInstance().sendRequest(reqPackage);

	// The indicator shown here is dismissed in both receivedResponse and dataRequestError.
	this.showProgressIndicator(TAG, "数据加载中...");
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
	// Responses are matched by tag only, so every accountingInfoList response is appended to
	// listData, whichever request it answers.
	if (reqPackage.tagString.equals("accountingInfoList")) {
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
		// A success sets oldPageNumber to currentPageNumber and moves currentPageNumber on only
		// for a full page: from (0, 1), 10 rows give (1, 2) and the next load asks for page 1,
		// while 6 rows give (1, 1) and loading stops.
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

    class onItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) {
	    // Position 0 and positions past the data are ignored; the row is read at position minus
	    // one.
	    if (arg2 <= 0 || arg2 > listData.size()) {
		return;
	    }

	    Bundle bundle = new Bundle();

	    // The selected row map is passed under the key parameterBundle.
	    bundle.putSerializable("parameterBundle", listData.get(arg2 - 1));

	    SimpleActivityLaunchManager.getInstance().lanunch(
		    BaseFeeRateActivity.class, bundle);
	}

    }

}
