/*
 * Shows one personal message. When the passed row carries a non-empty ID, it asks the server for
 * the full detail and fills the title, sender, time and HTML body from the reply. Otherwise it
 * renders the title and content passed in the launch bundle directly. onCreate reads the
 * "detailData" map from the "parameterBundle" extra, sendArticleListCmd posts the query and opens
 * a progress indicator, and receivedResponse or dataRequestError closes it. List rows supply an
 * ID, while PushMyMessageReceiver passes an empty ID together with a title and content.
 */
package com.neusoft.sihelper.mainpage.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

public class MyMessageDetailActivity extends BaseActivity {
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_my_message_detail);
	    showNavBarToButtom = false;
	    
	    createTitle("个人消息详情");
	    
	    Intent intent=getIntent();
	    Bundle bundle=intent.getBundleExtra("parameterBundle");
	    
	    // The map is the list row the caller put into the bundle; only its "ID" entry is read
	    // here.
	    HashMap<String, String> detailData = (HashMap<String, String>) bundle.getSerializable("detailData");
	    
	    // 有消息ID时从后台查询详情，否则直接显示传入的标题和内容
    	String id = detailData.get("ID");
	    // A null ID and an empty ID both take the local branch, so a pushed notice is shown
	    // without any network call.
	    if(id!=null&&!"".equals(id)){
	    	sendArticleListCmd(id);
	    }else{
	    	String title=bundle.getString("title");
	    	String content=bundle.getString("content");
	    	TextView tv=(TextView) this.findViewById(R.id.textView1);
	    	tv.setText(title);
	    	
			final WebView wView;
			wView = (WebView) findViewById(R.id.webView2);
			
			wView.setVerticalScrollbarOverlay(true);
			
			WebSettings wSet = wView.getSettings();
			wSet.setJavaScriptEnabled(true); // 允许html代码脚本执行
			wSet.setLoadWithOverviewMode(true);
	        // 使页面完全缩放
			wSet.setBuiltInZoomControls(true);
			// 显示内置缩放工具
			wSet.setSupportZoom(true);
	        // 支持内容缩放
			wView.setOnLongClickListener(new View.OnLongClickListener() {
				// Returning true marks the long press as handled, so the WebView's own long-press
				// handling does not run.
				@Override
				public boolean onLongClick(View v) {
					// 屏蔽WebView长按事件
					return true;
				}
			});
			// '%' is escaped before '#' so the "%23" produced for '#' is not escaped a second
			// time; for example "50% #1" becomes "50%25 %231", which loadData shows as "50% #1".
			wView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
	    }
	    
	   
	}
	
	/**
	 * 发送查询数据请求
	 */
	private int sendArticleListCmd(String id) {
		// The request carries the stored user's aac001 and pwd from Constant.userInfMap plus the
		// message id, and its tag "myMessageDetail" is what receivedResponse matches on.
		dataRequestPackage reqPackage = new dataRequestPackage(
		        MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL; // 服务器地址
		reqPackage.url = "/MessageAction.do";
		reqPackage.method = "POST";
	
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getMyMessageDetail");
		String aac001 = (String) Constant.userInfMap.get("aac001");
		String pwd = (String) Constant.userInfMap.get("pwd");
		reqParMap.put("aac001", aac001);
		reqParMap.put("pwd", pwd);
		reqParMap.put("id", id);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "myMessageDetail";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// The indicator is opened after the request is handed off, and both dataRequestError and
		// receivedResponse dismiss it.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		// The base handling runs first, then the indicator is closed and the errorMessage text
		// from the bundle is shown as a toast.
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Replies with any other tag only close the indicator, and the method returns true in
		// every case.
		if (reqPackage.tagString.equals("myMessageDetail")) {
			DataCenterParser parser = new DataCenterParser(
			        bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr;
			// An appCode of 0 means success; any other value shows the parser's message detail as
			// a toast and leaves the views unfilled.
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}
			if (appCode != 0) {// 获取数据失败
				showToast(messageStr);
			} else {
				// 获取数据成功
				HashMap<String, Object> map = (HashMap<String, Object>) parser.getParameters();
				String title = (String) map.get("title");
				String content = (String) map.get("content");
				String createTime = (String) map.get("createTime");
				String createPerson = (String) map.get("createPerson");
				
				TextView tv=(TextView) this.findViewById(R.id.textView1);
		    	// String.valueOf turns a missing field into the text "null" instead of leaving the
		    	// view blank.
		    	tv.setText(String.valueOf(title));
				
				TextView tv1=(TextView) this.findViewById(R.id.textView2);
		    	tv1.setText(String.valueOf(createPerson));
				
				TextView tv2=(TextView) this.findViewById(R.id.TextView01);
		    	tv2.setText(String.valueOf(createTime));
		    	
				final WebView wView;
				wView = (WebView) findViewById(R.id.webView2);
				
				// The server's content gets the same WebView settings and the same escaping as the
				// local branch in onCreate.
				wView.setVerticalScrollbarOverlay(true);
				
				WebSettings wSet = wView.getSettings();
				wSet.setJavaScriptEnabled(true); // 允许html代码脚本执行
				wSet.setLoadWithOverviewMode(true);
		        // 使页面完全缩放
				wSet.setBuiltInZoomControls(true);
				// 显示内置缩放工具
				wSet.setSupportZoom(true);
		        // 支持内容缩放
				wView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// 屏蔽WebView长按事件
						return true;
					}
				});
				wView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
		    	
		    	
			}
			
		} 
		
		return true;
	}	
}
