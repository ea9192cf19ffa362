/*
 * Lists public messages page by page with pull-to-refresh and load-more, and opens
 * PublicMessageDetailActivity for a tapped row. sendArticleListCmd requests a page without any
 * user data. receivedResponse appends the returned rows to listData behind the SimpleAdapter and
 * advances the page counters, and onLoadMore keeps asking for more while the last page came back
 * full. Unlike the personal list, requests go out whether or not a user is stored.
 */
package com.neusoft.sihelper.mainpage.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class PublicMessageListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	// 定义ListView控件
	private XListView mListView;
	
	private SimpleAdapter mAdapter;
	
	// 存放消息列表数据
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	private int oldPageNumber=0;//已获取记录的最大页号
	/**
	 * Worked case: the counters start at 0 and 1, and the first request sends 0. A full reply of
	 * 10 rows sets old to 1 and current to 2, so load-more sends 1. A reply of 3 rows sets old to
	 * 2 with current still at 2, which ends paging.
	 */
	private int currentPageNumber=1;//可获取的当前记录的最大页号
	/**
	 * A reply with at least this many rows counts as full and lets one more page be requested.
	 */
	private int countPerPage=10;//每页记录数
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_public_message);
		
		initListView();
		// The list and adapter are set up before the delayed first query is scheduled.
		startDelayLanuch(800, "getData");
	}
	
	/**
	 * 延迟执行程序段
	 */
	@Override
	protected void delayRunAction(String tag) {
		// The tag is not checked; on first use this sends page 0.
		sendArticleListCmd(oldPageNumber);  
	}
	
	private void initListView() {
		
		navBarVisibility = View.GONE;
		
		// 获取ListView对象
		mListView = (XListView) findViewById(R.id.listView1);
		// 设置上拉加载可用
		mListView.setPullLoadEnable(true);
		// 初始化数据
		
		mAdapter = new SimpleAdapter(this, listData, R.layout.lv_item_pubmessage_indicator,
		        new String[] { "TITLE", "CREATETIME" }, new int[] { R.id.tv_pubmessage_inf_title,
		                R.id.tv_pubmessage_inf_send_date });
		// 为ListView绑定适配器
		mListView.setAdapter(mAdapter);
		// 注册监听器
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());
		
	}
	
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
			default:
				showToast("即将上线...");
				break;
		}
	}
	
	/**
	 * Stops both the refresh and the load-more indicators and records the current time as the last
	 * refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	
	@Override
	public void onRefresh() {
		listData.clear();
		// Emptying the list and notifying the adapter happen before the page-0 request, so stale
		// rows vanish at once.
		mAdapter.notifyDataSetChanged();
		// 每次刷新都从第一页开始查询
		oldPageNumber = 0;
		// 重置可获取的最大页号
		currentPageNumber = 1;
		// 查询后台，重新刷新数据
		sendArticleListCmd(oldPageNumber);
		
		// The list was just cleared, so this closes the indicator only if rows are already back;
		// otherwise the reply or error handler closes it.
		if (!listData.isEmpty()) {
			onLoad();
		}
	}
	
	@Override
	public void onLoadMore() {
		// 当前页已经加载的最大页数小于可加载的最大页数，则可以继续加载
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber);
		}
		// 否则提示已加载全部数据
		else {
			showToast("已加载全部数据");
			onLoad();
		}
	}
	
	/**
	 * 发送查询数据请求
	 */
	private int sendArticleListCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
		        MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL; // 服务器地址
		reqPackage.url = "/MessageAction.do"; // 公共消息查看
		reqPackage.method = "POST";
	
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getPubMessageList");
		// The page number is sent as a string and counts from 0.
		reqParMap.put("pageNum", pageNum + "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "pubMessageList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		// The page counters stay unchanged on failure, so the next load-more retries the same
		// page.
		onLoad();
		showToast(bundle.getString("errorMessage"));
	}
	
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		
		dismissProgressIndicator(TAG);
		// onLoad runs before the tag check, so the indicators stop for any reply.
		onLoad();
		if (reqPackage.tagString.equals("pubMessageList")) {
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
			if (appCode == 0) {// 获取数据成功
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				for (HashMap<String, Object> map:rowDat) {
					// Rows are appended to the existing ones; only onRefresh clears them.
					listData.add(map);
				}
				int rowNumber = rowDat.size();
				// The page just received becomes the next one to request, and it is raised again
				// only when this page was full.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {//当前页已取满，可继续获取下一页
					currentPageNumber = currentPageNumber + 1;
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// 获取数据失败
				showToast(messageStr);
			}
		} 
		
		return true;
	}	
	
	/**
	 * 自定义列表点击监听器类
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Position 0 is the refresh header, so with 4 rows positions 1 to 4 open listData.get(0)
		 * to get(3), and any other position is ignored.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
			// 列表首行为下拉刷新头，数据行从1开始
			if(index > 0 && index <= listData.size()){
				Bundle bundle = new Bundle();
				// 传递选中行的数据
				bundle.putSerializable("detailData", (Serializable) listData.get(index-1));
				// 创建startActivity(class)，参数为指定的跳转类
			    SimpleActivityLaunchManager.getInstance().lanunch(PublicMessageDetailActivity.class, bundle);
			}
		}
	}
}
