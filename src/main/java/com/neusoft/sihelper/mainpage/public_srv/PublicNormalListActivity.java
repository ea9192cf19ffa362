/*
 * Shows a searchable, paged list of articles of one type and opens the detail page for a tapped
 * row. onCreate reads listType and listTitle from the launch bundle, binds listData to the
 * XListView through a SimpleAdapter and, after a short delay, requests the first page.
 * Pull-to-refresh, the search button and load-more all send requests through sendArticleListCmd.
 * oldPageNumber is the page number sent, and currentPageNumber moves ahead only when a response
 * brings a full page of countPerPage rows, so load-more keeps asking while oldPageNumber is below
 * currentPageNumber. Only the response to the request kept in lastListRequest is appended.
 */
package com.neusoft.sihelper.mainpage.public_srv;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描    述：通用的列表查询类
 * 使用说明：通过传递参数bundle，int型参数listType标记列表种类，String型参数listTitle作为标题
 * 	```java
	Bundle bundle = new Bundle();
	bundle.putInt("listType", 4);	
	bundle.putString("listTitle", "创新平台");
	SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalListActivity.class, bundle);
	```
 */
public class PublicNormalListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	// ------------------------------	
	private XListView mListView;
	/**
	 * The adapter is built over this same list object, so the list is only cleared or appended to,
	 * followed by notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mAdapter;
	private int listType;       //列表类型
	
	// -------------分页及查询参数----------	
	private int oldPageNumber = 0;
	/**
	 * One ahead of oldPageNumber while more rows may exist, and equal to it once a short page has
	 * arrived.
	 */
	private int currentPageNumber = 1;
	private int countPerPage = 10;	
	private String listTitle = null;
	private String searchStr = null;
	// 最近一次发出的列表请求，只处理它的返回
	private dataRequestPackage lastListRequest = null;
	
	// ------------------------------	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		
		// 获取前一Activity传递的列表类型
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		// Bundle.getInt gives 0 when "listType" is absent; the value is sent as the "type"
		// parameter.
		listType = bundle.getInt("listType");		
		listTitle = bundle.getString("listTitle");	
		searchStr = ((EditText)findViewById(R.id.et_query)).getText().toString();
		initListView();
		
		// 延迟执行本类中delayRunAction所有工作
		startDelayLanuch(100,"getData");
	}
	
	/**
	*	@param delayTag 延时标记
	*   @return no
	*
	*	描述：延时执行的工作
	*/
	protected void delayRunAction(String delayTag){	
		// The delay tag is not checked; the only delayed job here is the first page request.
		sendArticleListCmd(oldPageNumber);
	}
	
	/**
	*	@param no
	*   @return no
	*
	*	描述：初始化列表视图
	*/
	private void initListView() {
		showNavBarToButtom = false;
		createTitle(listTitle);

		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// 设置列表ListItem
		mAdapter = new SimpleAdapter(
				this, 
				listData,
				R.layout.lv_item_policy_indicator,
				new String[] { "TITLE", "CREATETIME"},
				new int[] {R.id.tv_message_inf_title, R.id.tv_message_inf_send_date });

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());
		
		Button bt_search = (Button)findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}
	
	/**
	 * A search restarts from page 0 with the box's current text, clearing shown rows and resetting
	 * both counters the same way onRefresh does.
	 */
	protected void onClickEvent(View v) {
		searchStr = ((EditText)findViewById(R.id.et_query)).getText().toString();
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendArticleListCmd(oldPageNumber);
    }
	
	protected void onPause() {
		super.onPause();
		
		EditText ed = (EditText)findViewById(R.id.et_query); 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		ed.clearFocus();
	}
	
	/**
	 * Ends both the refresh and load-more animations and stamps the header with the current time;
	 * it runs after each response and error, and when no pages remain.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	/*
	 * 启动刷新
	 */
	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber);
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	/*
	 * 加载下一页数据，已无更多数据时给出提示
	 */
	@Override
	public void onLoadMore() {
		// Example: after a first response of 10 rows, oldPageNumber is 1 and currentPageNumber 2,
		// so page 1 is requested. Had it held 7 rows, both would be 1 and the all-loaded toast
		// would show instead.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber);
		} else {
			showToast("已加载全部数据");
			// No request is sent on this path, so the footer's loading state has to be stopped
			// here.
			onLoad();
		}
	}

	/**
	 * 
	 * @param pageNum 页码
	 * @return 1
	 * 
	 *         描述：发送文章列表查询请求
	 */
	private int sendArticleListCmd(int pageNum) {
		// 注册消息，并发送请求
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getArticleList");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("type", listType+"");
		reqParMap.put("pageNum", pageNum+"");		
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "articleList";
		// Stored before sending so receivedResponse can tell this request from an earlier list
		// request still in flight.
		lastListRequest = reqPackage;
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		showProgressIndicator(TAG, "数据加载中...");
		
		return 1;
	}

	/**
	 * 
	 * @param bundle
	 * @return no
	 * 
	 *         描述：通用的消息处理函数
	 */
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(bundle.getString("errorMessage"));
	}

	/**
	 * 
	 * @param bundle
	 * @return true
	 * 
	 *         描述：通用的消息处理函数
	 */
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		onLoad();
		// A response whose reqMd5 differs from the last sent list request's is dropped, so a late
		// answer to an earlier request is not appended after a refresh or new search.
		if (reqPackage.tagString.equals("articleList") && reqPackage.reqMd5.equals(lastListRequest.reqMd5)) {
			/* 获取返回包数据 */
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));

			/* 获取返回结果代码 */
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode != 0 ? errMessage : "数据获取成功";

			/* 如果返回异常 则返回异常消息 */
			if (appCode == 0) {
				// 成功则增加数据
				ArrayList<HashMap<String,Object>> rowDat = parser.getRowData();
				// Rows are appended, so pages accumulate; a refresh or search empties the list
				// before page 0 is requested.
				for(HashMap<String,Object> m : rowDat)
					listData.add(m);
				// 设置信息页码
				// 当获取的行数小于每页行数的时候 则说明没有更多数据了
				int rowNumber = rowDat.size();
				// Example: with currentPageNumber 2 and 10 rows back, oldPageNumber becomes 2 and
				// currentPageNumber 3. With 4 rows back, both stay at 2 and load-more stops.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {
					currentPageNumber++;
				}

				mAdapter.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}
				
		return true;
	}
	
	// 列表点击进入详情页面（第0项为列表头）
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Position 0 is the list header, so row i of listData sits at position i+1; positions
			// past the last row are ignored.
			if(position > 0 && position<=listData.size()){
				Bundle bundle = new Bundle();
	        	// The row map becomes the detail page's "detailData", so each row must carry the
	        	// "ID" key that page reads.
	        	bundle.putSerializable("detailData",listData.get(position-1));  			
	    		SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalDetailActivity.class, bundle);
			}
			
		}
	}

}
