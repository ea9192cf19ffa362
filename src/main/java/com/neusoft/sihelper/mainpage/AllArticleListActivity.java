/*
 * Shows a searchable, paged list of public articles for the user's area in an XListView with
 * pull-to-refresh and load-more. The search button, onRefresh and onLoadMore send requests through
 * sendArticleListCmd, which posts the query, a 0-based page number and the aab034 value from
 * Constant.userInfMap. receivedResponse appends the rows, redraws the adapter and moves
 * oldPageNumber and currentPageNumber forward, using the same paging as the list keeps. Tapping a
 * row opens PublicNormalDetailActivity with that row's map.
 */
package com.neusoft.sihelper.mainpage;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalDetailActivity;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AllArticleListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * When this is empty, refresh and load-more send no request.
	 */
	private String searchStr = "";//查询条件
	/**
	 * The page number sent next (0-based); it is set to currentPageNumber after each successful
	 * reply.
	 */
	private int oldPageNumber = 0;
	/**
	 * Moves ahead only when a reply holds a full page, so equality with oldPageNumber ends paging.
	 */
	private int currentPageNumber = 1;
	private int countPerPage = 10;		//每页10条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_article_list);
		initListView();
	}

	private void initListView() {

		createTitle("公共信息");
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);

		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_policy_indicator, // 对应的item布局
				// 定义元素列表
				new String[] { "TITLE", "CREATETIME" },
				// 元素列表映射到布局上
				new int[] { R.id.tv_message_inf_title,
						R.id.tv_message_inf_send_date });

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}

	/**
	 * Starts a new search with the field's text; clearing and resetting first keeps older results
	 * out of the new list.
	 */
	protected void onClickEvent(View target) {
		searchStr = ((EditText) this.findViewById(R.id.et_query)).getText().toString();
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		if(!"".equals(searchStr)){
			sendArticleListCmd(oldPageNumber);
		}else{
			showToast("请输入查询条件");
		}
	}
	/**
	 * 组装包含列表类型和列表标题的Bundle
	 */
	public Bundle bundleNext(int listType, String listTitle) {
		// Packs listType and listTitle into a new Bundle under those keys.
		Bundle bn = new Bundle();
		bn.putInt("listType", listType);
		bn.putString("listTitle", listTitle);
		return bn;
	}

	/**
	 * Ends both list animations and stamps the time; the response and error callbacks call it too.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	protected void onPause() {
		// Hides the keyboard and drops focus from the query field whenever the screen pauses.
		super.onPause();
		EditText ed = (EditText)findViewById(R.id.et_query);
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		ed.clearFocus();
	}
	
	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		// Reloads from page 0 with the current query after clearing the list.
		if(!"".equals(searchStr)){
			sendArticleListCmd(oldPageNumber);
			// The reply has not been handled yet while listData is still empty, so this returns
			// early and leaves stopping the spinner to receivedResponse or dataRequestError.
			if(listData.isEmpty()){
				return;
			}
			onLoad();
		}else{
			showToast("数据加载完成");
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// Example: a first reply of 10 rows gives old=1 and current=2, so page 1 is requested. A
		// shorter reply leaves the two equal, and the pull then only stops the spinner.
		if (oldPageNumber < currentPageNumber) {
			if (!"".equals(searchStr)) {
				sendArticleListCmd(oldPageNumber);
				// This toast is shown when the request is sent, before any reply comes back.
				showToast("数据加载完成");
			} else {
				showToast("数据加载完成");
				onLoad();
			}
		} else {
			onLoad();
		}
	}

	/**
	 * Sends the request without waiting; the result is matched by the "articleList" tag in
	 * receivedResponse. It always returns 1.
	 */
	private int sendArticleListCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		// 请求数据
		reqParMap.put("method", "getAllArticleList");
		//查询条件
		reqParMap.put("searchStr", searchStr);
		//当前页码
		reqParMap.put("pageNum", pageNum + "");
		// 地区编码
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "articleList";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle errBundle, dataRequestPackage reqPackage) {
		// Paging counters stay as they are, so the next load-more asks for the same page again.
		super.dataRequestError(errBundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(errBundle.getString("errorMessage"));
	}

	/**
	 * 根据请求返回信息,重写此方法对请求数据进行响应处理
	 */
	@Override
	public Boolean receivedResponse(Bundle resultBundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		onLoad();
		//条款列表查询
		if (reqPackage.tagString.equals("articleList")) {

			// 返回的数据
			DataCenterParser parser = new DataCenterParser(
					resultBundle.getByteArray("revedData"));
			// 返回代码
			int appCode = parser.getAppCode();
			// 返回的消息提示
			String errMessage = parser.getMessageDetail();
			String messageStr = errMessage;
			// The success text is never shown, since the toast below only runs for a non-zero
			// appCode.
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			if (appCode == 0) {
				// 把返回的数据填充到控件中
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();

				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}

				int rowNumber = rowDat.size();
				// Example: with current=1, a 10-row reply gives old=1 and current=2; a 3-row reply
				// gives old=1 and current stays 1.
				oldPageNumber = currentPageNumber;
				//请求有返回但是未全部加载完，currentPageNumber++
				if (rowNumber >= countPerPage) {
					currentPageNumber++;
				}
				mAdapter.notifyDataSetChanged();
			}else{
				showToast(messageStr);
			}
		}


		return true;
	}

	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// List positions are one ahead of listData indices; position 0 and positions past the
			// data are ignored.
			if(pos > 0 && pos <= listData.size()){
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", listData.get(pos - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalDetailActivity.class, bundle);
			}
		}

	}

}
