/*
 * Shows a paged, searchable list of common-problem titles and opens the detail screen for a tapped
 * row. The list view and adapter are built before the first request, and each reply's rows are
 * appended to listData in receivedResponse. oldPageNumber and currentPageNumber decide whether
 * load-more asks for another page, while search and refresh reset them and start again at page 0.
 */
package com.neusoft.sihelper.mainpage.commonproblem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class CommonProblemListActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	private SimpleAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private	int listType;
	private int oldPageNumber = 0;		
	private int currentPageNumber = 0;		
	private int countPerPage = 10;		
	private String listTitle = null;
	private String searchStr = null;
	
	/**
	 * Reads the type and title from parameterBundle and takes the starting search text from the
	 * query field, so the first request uses whatever that field holds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_problem);
		Intent intent=getIntent();
		Bundle bundle=intent.getBundleExtra("parameterBundle");
		listType = bundle.getInt("listType");
		listTitle = bundle.getString("listTitle");
		
		searchStr = ((EditText)findViewById(R.id.et_query)).getText().toString();
		
		initListView();
		getAppItemData();
	}	
	private void getAppItemData() {
		sendArticleListCmd(oldPageNumber);  
	}
	
	/**
	 * @Title: initListView
	 * @Description: 初始化问题列表listView控件
	 */
	private void initListView() {
		showNavBarToButtom=false;
		createTitle(listTitle);
		
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_problem_indicator, new String[] { "TITLE" },
				new int[] { R.id.tv_problem_inf_title });
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());
	
		Button bt_search=(Button)findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}
	
	/**
	 * A new search resets both page counters and empties the list before requesting page 0 with
	 * the field text.
	 */
	@Override
	protected void onClickEvent(View v){
		String search = ((EditText)findViewById(R.id.et_query)).getText().toString();
		searchStr=search;
		oldPageNumber = 0;		
		currentPageNumber = 0;
		listData.clear();
		mAdapter.notifyDataSetChanged();
		sendArticleListCmd(oldPageNumber);
	}
	
	/**
	 * @Title: onLoad
	 * @Description: 刷新加载完成
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	/**
	 * Unlike load-more, refresh always restarts from page 0 with an emptied list.
	 */
	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;		
		currentPageNumber = 0;
		countPerPage = 10;
		sendArticleListCmd(currentPageNumber);
	}

	/**
	 * Requests currentPageNumber only when the previous reply was a full page; after a short page
	 * both counters are equal and the spinners are just stopped.
	 */
	@Override
	public void onLoadMore() {
		if (oldPageNumber < currentPageNumber){
			sendArticleListCmd(currentPageNumber);  
		}else{
			onLoad(); 
		}
	}
	
	@Override
	protected void delayRunAction(String tag) {
		onLoad();
	}

	//问题列表接口
	private int sendArticleListCmd(int pageNum) {
		// 生成request容器对象
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置request请求参数
		reqPackage.host = Constant.serverURL;
		// Sends getProblemList with the current searchStr and the page as a decimal string; the
		// reply comes back tagged problemList.
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getProblemList");
		reqParMap.put("searchStr", searchStr);
		String pageNum1 = Integer.toString(pageNum);
		reqParMap.put("pageNum", pageNum1);
		
		reqPackage.reqParMap = reqParMap;
		// 如果超过30s没有响应就认为通讯失败
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "problemList";
		// 发起异步请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	@Override
	public void dataRequestError(Bundle bundle,
			dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(bundle.getString("errorMessage"));
	}
	/**
	 * Example: a first reply of 10 rows sets old to 0 and current to 1, so load-more fetches page
	 * 1; a reply of 4 rows then sets old to 1, ending paging. The adapter is notified and the
	 * spinners stopped for every response, failures included.
	 */
	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// 问题列表
		if (reqPackage.tagString.equals("problemList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode != 0 ? errMessage : "数据获取成功";

			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowData = parser
						.getRowData();
				System.out.println("sdsadsakfghjk45678ui"+ rowData.toString());
				for (HashMap<String, Object> map : rowData) {
					listData.add(map);
				}
				int rowNumber = rowData.size();
				oldPageNumber = currentPageNumber;		
				if (rowNumber >= 10){
					currentPageNumber++;			
				}
				this.mAdapter.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}
		this.mAdapter.notifyDataSetChanged();
		onLoad();
		return true;
	}

	// 内部类实现 listView中的某条信息进行点击
	class onItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted by one against listData, so position 1 opens row 0; positions
			// outside 1 to listData.size() are ignored. The row map itself is passed as
			// detailData, which the detail screen reads for its ID.
			if (position > 0 && position <= listData.size()) {			
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", (Serializable) listData.get(position-1));
				SimpleActivityLaunchManager
						.getInstance().lanunch(
								CommonProblemDetailActivity.class, bundle);
			}
		}
	}
}
