/*
 * Shows the logged-in user's inbound records (titled 划入明细) as a paged pull-to-refresh list.
 * onCreate checks the shared user map, builds the adapter over listData and requests page 0.
 * receivedResponse appends each returned row to listData and advances two page counters.
 * onLoadMore and onRefresh use those counters to pick the next request: oldPageNumber is the page
 * to ask for, and currentPageNumber grows only while full pages keep arriving.
 */
package com.neusoft.sihelper.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class IncomeListActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	private SimpleAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private int oldPageNumber = 0;
	private int currentPageNumber = 1;
	private int pagesize = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty user map means nobody is logged in, so the login view is shown and no list or
		// request is set up.
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_income_list);
			createTitle("划入明细");
			initListView();
			sendIncomeListCmd(oldPageNumber);
		}
	}

	private void initListView() {
		super.showNavBarToButtom = false;
		mListView = (XListView)this.findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);//上加载
		// Binds each row's keys to the item views by matching position in the two arrays.
		mAdapter = new SimpleAdapter(this, listData, R.layout.lv_item_income_list, 
				new String[]{"AAE038", "AAE011", "AAE140", "AAE002", "TOTAL_INCOME"}, 
				new int[]{R.id.tv_aae003, R.id.tv_aae011, R.id.tv_aae140, R.id.tv_aae002, R.id.tv_total_income}){
					// 行背景色交替
					private int[] colors = {0x50A2E0F7, 0xFFFFFFFF};
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						// Even rows take the first colour and odd rows the second; for example,
						// position 3 gives 3 % 2 = 1.
						int colorPos = position % colors.length;
						view.setBackgroundColor(colors[colorPos]);
						return view;
					}
		};
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
	}
	
	/**
	 * 划入明细获取
	 */
	private int sendIncomeListCmd(int pageNum) {
		
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		
		reqPackage.host = Constant.serverURL;
		
		reqPackage.url = "/MyAction.do";
		
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		
		reqParMap.put("method", "getIncomeList");
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		// The page number is sent as text.
		reqParMap.put("pageNum", pageNum+"");
		
		reqPackage.reqParMap = reqParMap;
		
		reqPackage.reqTimeout = 30;
		
		reqPackage.tagString = "incomeList";
		
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		
		dismissProgressIndicator(TAG);
		
		onLoad();
		
		showToast(bundle.getString("errorMessage"));
	}
	
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		
		dismissProgressIndicator(TAG);
		
		// Stops both the pull and load-more spinners before the reply is handled, whether it
		// succeeded or not.
		onLoad();
		
		if(reqPackage.tagString.equals("incomeList")){
			
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
				
			int appCode = parser.getAppCode();
			
			String messageStr = parser.getMessageDetail();
			
			if(appCode == 0){
				
				messageStr = "数据获取成功";
				
			}
			
			if(appCode != 0){
				
				showToast(messageStr);
				
			}else{
				
				ArrayList<HashMap<String, Object>> rowDat = new ArrayList<HashMap<String, Object>>();
				try {
				
				rowDat = parser.getRowData("ROWDATAS");
				for(HashMap<String, Object> map : rowDat){
					listData.add(map);
				
				}
				
				} catch (Exception e) {
					showToast("没有划入明细");
				}
				// Paging trace with pagesize 5: the counters start at old 0 and current 1. Page 0
				// returns 5 rows, so old becomes 1 and current 2, which lets onLoadMore request
				// page 1. If that page returns 3 rows, old becomes 2 and current stays 2, so the
				// next load-more reports that all data is loaded. A failed row lookup leaves
				// rowDat empty and also ends paging.
				int rowNumber = rowDat.size();
				oldPageNumber = currentPageNumber;
				if(rowNumber >= pagesize){
					currentPageNumber += 1;
				}
			
				mAdapter.notifyDataSetChanged();
			}	
			
		}
		return true;
	}
	@Override
	public void onRefresh() {
		// Clears the rows and resets both counters so the next reply starts again from page 0.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendIncomeListCmd(oldPageNumber);
		if(!listData.isEmpty()){
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// More pages remain only while the last full page pushed currentPageNumber above
		// oldPageNumber.
		if(oldPageNumber < currentPageNumber){
			sendIncomeListCmd(oldPageNumber);
		}else{
			showToast("已加载全部数据");
			onLoad();
		}
		
	}

	/**
	 * Stops both list indicators and shows the current time as HH:mm:ss.
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	
	@Override
	protected void delayRunAction(String tag) {
		sendIncomeListCmd(oldPageNumber);
	}		
}
