/*
 * Shows one common-problem answer: it takes the row map passed by the list screen, requests the
 * full problem by its ID, and fills three text views and a WebView from the reply. The request is
 * asynchronous, so the views are only filled in receivedResponse.
 */
package com.neusoft.sihelper.mainpage.commonproblem;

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

public class CommonProblemDetailActivity extends BaseActivity{
	
	/**
	 * Expects the launching intent to carry parameterBundle with a serializable detailData map
	 * holding an ID string; if the bundle or map is absent the lookups throw a
	 * NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_problem_detail);
		createTitle("问题详情");
		
		Intent intent=getIntent();
		Bundle bundle=intent.getBundleExtra("parameterBundle");
		HashMap<String,Object> map=(HashMap<String,Object>) bundle.getSerializable("detailData");
		String id=(String) map.get("ID");
		
		sendArticleListCmd(id);
	}
	
	//问题详情接口
	private int sendArticleListCmd(String id) {
		// 生成request容器对象
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置request请求参数
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getProblemDetail");
		reqParMap.put("id", id);
		
		reqPackage.reqParMap = reqParMap;
		// 如果超过30s没有响应就认为通讯失败
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "problemDetail";
		// 发起异步请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	/**
	 * Only the error message from the request framework is shown; no view is filled.
	 */
	@Override
	public void dataRequestError(Bundle bundle,
			dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}
	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// 问题详情
		if (reqPackage.tagString.equals("problemDetail")) {
			// Server errors are only toasted; on success the reply's parameters map supplies
			// title, content, createTime and createPerson.
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode != 0 ? errMessage : "数据获取成功";

			if (appCode != 0) {
				showToast(messageStr);
			} else {
				HashMap<String, Object> map = (HashMap<String, Object>) parser.getParameters();
				String title="问:  ";
				title +=(String) map.get("title");
				// content is HTML for the WebView below, which loads it with % escaped to %25
				// before # becomes %23; that order keeps the new %23 from being escaped again, so
				// 50%# becomes 50%25%23. A missing title or content shows as the text null after
				// its prefix.
				String content="答:    ";
				content +=(String) map.get("content");
				String createTime=(String) map.get("createTime");
				String createPerson=(String) map.get("createPerson");
				
				TextView tv = (TextView) findViewById(R.id.textView1);  
				tv.setText(String.valueOf(title));  
				TextView tv1 = (TextView) findViewById(R.id.textView2);  
				tv1.setText(String.valueOf(createPerson));  
				TextView tv2 = (TextView) findViewById(R.id.TextView01);  
				tv2.setText(String.valueOf(createTime));  
				
				WebView wView = (WebView)findViewById(R.id.webView2);
				//步骤1：wView加入到Activity中
				//步骤2：安卓WebView的高级设置
				WebSettings wSet = wView.getSettings();
				//步骤3：让WebView能够执行javaScript
				wSet.setJavaScriptEnabled(true);  
				//禁止长按时弹出复制、粘贴等操作框
				wView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				//步骤4：让WebView读取网页并显示
				wView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8",null);
			}
		}
		return true;
	}
}
