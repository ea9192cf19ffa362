/*
 * Shows one article's detail page. onCreate takes the "ID" entry from the "detailData" map in the
 * launch bundle and posts a getArticleDetail request, and the framework then calls back either
 * dataRequestError or receivedResponse. Both callbacks dismiss the progress indicator raised when
 * the request was sent. A successful response fills the title, publisher and time text views and
 * renders the returned HTML content in a WebView. Responses are recognised by the "articleDetail"
 * tag set on the request.
 */
package com.neusoft.sihelper.mainpage.public_srv;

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

/**
 * 描    述：通用的查看详情类, 根据传入的ID向服务器查询文章详情并显示
 * 使用说明：通过传递Bundle包含一个HashMap详细数据，如：
 *	```java
	Bundle bundle = new Bundle();
	bundle.putSerializable("detailData",mobileServer);  			//mobileServer是一个HashMap对象
	SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalDetailActivity.class, bundle);
    ```
    *HashMap对象必须包含ID项(String)，标题、内容、时间和发布人由服务器返回
 */
public class PublicNormalDetailActivity extends BaseActivity {
	
	// -----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_detail);
		// The activity must be launched with a "parameterBundle" extra whose "detailData" entry is
		// a HashMap holding a String under "ID", or these lookups fail before any request is sent.
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> detailMap = (HashMap<String, Object>)bundle.getSerializable("detailData");
		String id = (String)detailMap.get("ID");		
		String typeName = (String)detailMap.get("TYPE_NAME");		
		createTitle("详情");
		sendArticleListCmd(id);
	}
	
	private void ctrlInit(){
	}
	
	/**
	*	@param id 文章ID
	*   @return 1
	*
	*	描述：发送文章详情查询请求
	*/
	private int sendArticleListCmd(String id){
		// 注册消息，并发送请求
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getArticleDetail");
		reqParMap.put("id", id);
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse checks this tag to tell the detail response apart from any other
		// response delivered to this activity.
		reqPackage.tagString = "articleDetail";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// Raised after the request is queued; dataRequestError and receivedResponse each dismiss
		// it with the same TAG.
		showProgressIndicator(TAG, "数据加载中...");
		
		return 1;
	}
	
	/**
	*	@param bundle 
	*   @return no
	*
	*	描述：通用的消息处理函数
	*/
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	/**
	*	@param bundle 
	*   @return true
	*
	*	描述：通用的消息处理函数
	*/
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		// The indicator is dismissed before the tag check, so any response clears it, even one
		// this method then ignores.
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("articleDetail")) {
			/* 获取返回包数据 */
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));

			/* 获取返回结果代码 */
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			// Only the failure branch uses messageStr, so the success text is never shown.
			String messageStr = appCode != 0 ? errMessage : "数据获取成功";

			/* 如果返回异常 则返回异常消息 */
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				HashMap<String, Object> map = (HashMap<String,Object>)parser.getParameters();
				String title = (String)map.get("title");	
				String content = (String)map.get("content");	
				String createTime = (String)map.get("createTime");
				String createPerson = (String)map.get("createPerson");
				
				TextView tv = (TextView)findViewById(R.id.textView1);
				// Concatenating with "" keeps null out of setText, but a field missing from the
				// response shows as the text "null".
				tv.setText(title+"");
				tv = (TextView)findViewById(R.id.textView2);
				tv.setText(createPerson+"");
				tv = (TextView)findViewById(R.id.TextView01);
				tv.setText(createTime+"");
				
				//WebView
				WebView wView = (WebView) findViewById(R.id.webView2);
			    WebSettings wSet = wView.getSettings();           //取得WebSettings
			    wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			    wSet.setJavaScriptEnabled(true);               //允许执行Js代码
			    wSet.setLoadWithOverviewMode(true);
			    wSet.setBuiltInZoomControls(true);
			    wSet.setSupportZoom(true);
			    
				// 屏蔽长按事件
				wView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {						 
						// Returning true consumes the long press, so the WebView's default
						// long-press handling does not start.
						return true;
					}
				});
			    
			    // loadData reads its data as URL-encoded, so literal '%' and '#' are escaped. '%'
			    // is replaced first so the '%' in each new "%23" is not escaped again: "50%#a"
			    // becomes "50%25%23a".
			    wView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);          //载入Html                 
				
			}
		}
		// Always true, whether or not the tag matched or the server reported an error.
		return true;
	}
}
