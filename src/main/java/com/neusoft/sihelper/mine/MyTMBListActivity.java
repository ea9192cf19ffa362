/*
 * Shows the logged-in user's chronic-illness registration records (titled 特慢病登记信息) as a paged
 * pull-to-refresh list, under a header of four personal-info fields. onCreate builds the adapter
 * over listData and requests page 0. receivedResponse fills the header from the response
 * parameters, appends the ROWDATAS rows and advances the page counters, which onLoadMore and
 * onRefresh then read. Each reply is matched by its myTMBList tag, and every reply or error first
 * stops the list's spinners.
 */
package com.neusoft.sihelper.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalDetailActivity;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;
import com.neusoft.sihelper.util.Utils;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyTMBListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	private int oldPageNumber = 0;
	private int currentPageNumber = 1;
	private int pagesize = 5;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user only the login view is set, so the list and the counters stay
		// unused.
		if(Constant.userInfMap.isEmpty()){
			setContentView(Constant.needLoginActivity.getView());
		}else{			
			setContentView(R.layout.activity_my_tmb_list);
			createTitle("特慢病登记信息");
			initListView();
			sendMyTMBListCmd(oldPageNumber);
		}
	}
	
	private void initListView(){
		super.showNavBarToButtom = false;
		mListView = (XListView) this.findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true); 
		// Seven row keys are bound to seven item views by array position.
		mAdapter = new SimpleAdapter(this, listData,R.layout.lv_item_my_tmb_list,
							new String[] { "AKC318", "AKC304", "TOTALPAY",
									"AAE030", "AAE031", "AAE011", "AAE036" },
							new int[] { R.id.tv_akc318, R.id.tv_akc304,
									R.id.tv_totalPay, R.id.tv_aae030,
									R.id.tv_aae031, R.id.tv_aae011,
									R.id.tv_aae036 });
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
	}
	
	/**
	 * 我的特慢病登记信息发送获取
	 */
	private int sendMyTMBListCmd(int pageNum) {
		
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		
		reqPackage.host = Constant.serverURL;
		
		reqPackage.url = "/MyAction.do";
		
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		
		reqParMap.put("method", "getMyTMBList");
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		// The page number is put in as an Integer rather than converted to text.
		reqParMap.put("pageNum", pageNum);
		
		reqPackage.reqParMap = reqParMap;
		
		reqPackage.reqTimeout = 30;
		
		reqPackage.tagString = "myTMBList";
		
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
		
		onLoad();
		
		if(reqPackage.tagString.equals("myTMBList")){
			
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
				
			int appCode = parser.getAppCode();
			
			String messageStr = parser.getMessageDetail();
			
			// On a failure code the four header fields are blanked so earlier values do not stay
			// on screen, and then the server message is shown.
			if(appCode != 0){
				
				((TextView)findViewById(R.id.tv_aac003)).setText(" ");
				((TextView)findViewById(R.id.tv_aac004)).setText(" ");
				((TextView)findViewById(R.id.tv_aac006)).setText(" ");
				((TextView)findViewById(R.id.tv_aac001)).setText(" ");
				
				showToast(messageStr);
				
			}else{
				
				Map<String, Object> paramMap = null;
				// The outer catch covers a failed parameter lookup and blanks the header. The
				// inner catch covers a failure while filling the four views and shows the
				// exception message instead.
				try {
					paramMap = parser.getParameters();
					try {
						((TextView)findViewById(R.id.tv_aac003)).setText(Utils.displayText(paramMap.get("AAC003")));
						((TextView)findViewById(R.id.tv_aac004)).setText(Utils.displayText(paramMap.get("AAC004")));
						((TextView)findViewById(R.id.tv_aac006)).setText(Utils.displayText(paramMap.get("AAC006")));
						((TextView)findViewById(R.id.tv_aac001)).setText(Utils.displayText(paramMap.get("AAC001")));	
				    } catch (Exception e) {
					    showToast(e.getMessage());
					}
				 } catch (Exception e) {
					 ((TextView)findViewById(R.id.tv_aac003)).setText(" ");
					 ((TextView)findViewById(R.id.tv_aac004)).setText(" ");
					 ((TextView)findViewById(R.id.tv_aac006)).setText(" ");
					 ((TextView)findViewById(R.id.tv_aac001)).setText(" ");
					 showToast("获取个人信息失败");
				 }
				
				
				ArrayList<HashMap<String, Object>> rowDat = new ArrayList<HashMap<String, Object>>();
				try {
					// If the rows cannot be read, the tmbxs view is made visible and rowDat stays
					// empty, so the page counters below do not advance.
					rowDat = parser.getRowData("ROWDATAS");
					for(HashMap<String, Object> map : rowDat){
						listData.add(map);
					}
				} catch (Exception e) {
					((TextView) findViewById(R.id.tmbxs)).setVisibility(View.VISIBLE);
					showToast("没有登记过特慢病信息");
				}
				
				// oldPageNumber takes currentPageNumber's value, and currentPageNumber rises only
				// when a full page of 5 rows came back. For example, after the first reply old is
				// 1, and current becomes 2 with 5 rows but stays 1 with 4 rows.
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
		// Empties the list and resets both counters so the reload starts from page 0 again.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendMyTMBListCmd(oldPageNumber);
		if(!listData.isEmpty()){
			onLoad();
		}		
	}

	@Override
	public void onLoadMore() {
		// Requests the next page only while the last reply was a full page. Otherwise it reports
		// everything loaded and stops the footer spinner.
		if(oldPageNumber < currentPageNumber){
			sendMyTMBListCmd(oldPageNumber);
		}else{
			showToast("已加载全部数据");
			onLoad();
		}
		
	}
	
	@Override
	protected void delayRunAction(String tag) {
		// Only stops the spinners and stamps the refresh time; no request is sent.
		onLoad();		
	}

	/**
	 * Stops both the pull-down and load-more indicators and shows the current time as HH:mm:ss.
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	
	/**
	 * Opens the detail screen with the tapped row placed in a Bundle under "detailData" as a
	 * Serializable.
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are offset by one from listData, so position 1 maps to index 0.
			// Position 0 and positions past the end of the list are ignored.
			if(position>0 && position <= listData.size()){
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", (Serializable) listData.get(position-1));
				SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalDetailActivity.class, bundle);
			}
		}
	}
}
