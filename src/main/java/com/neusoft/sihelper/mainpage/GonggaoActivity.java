/*
 * Fetches one notice by its number and shows its HTML content in a WebView. onCreate reads the
 * number from the launching intent and schedules the "getData" tag. delayRunAction then sends the
 * request, and receivedResponse reads the "content" parameter from the reply and loads it into the
 * WebView.
 */
package com.neusoft.sihelper.mainpage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

/**
 * 公告详情
 * 
 */
public class GonggaoActivity extends BaseActivity {

	/**
	 * Taken from the "pc" key of the intent's "parameterBundle" and sent as the "number" request
	 * parameter.
	 */
	String number = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao);
		// The intent must carry "parameterBundle", or the next line fails on null.
		Bundle parameterBundle = this.getIntent().getBundleExtra("parameterBundle");
		number = parameterBundle.getString("pc");
		createTitle("公告详情");
		// The request is sent from delayRunAction when this "getData" tag comes back, not directly
		// here.
		startDelayLanuch(100, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("getData")) {
			sendArticleListCmd(number);
		}
	}

	/**
	 * 查询公告详情
	 */
	private int sendArticleListCmd(String number) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/NoticeAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		// 请求数据

		reqParMap.put("method", "getDetail");
		// 公告编号

		reqParMap.put("number", number);

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse only handles replies carrying this tag.
		reqPackage.tagString = "pic";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	/*
	 * 
	 * request出错
	 */
	@Override
	public void dataRequestError(Bundle errBundle, dataRequestPackage reqPackage) {
		super.dataRequestError(errBundle, reqPackage);
		// Only hides the progress indicator and shows the server's message; the WebView stays
		// empty.
		dismissProgressIndicator(TAG);
		showToast(errBundle
				.getString("errorMessage"));
	}

	/**
	 * 根据请求返回信息,重写此方法对请求数据进行响应处理
	 */
	@Override
	public Boolean receivedResponse(Bundle resultBundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// 公告详情查询
		if (reqPackage.tagString.equals("pic")) {

			// 返回的数据
			DataCenterParser parser = new DataCenterParser(
					resultBundle.getByteArray("revedData"));
			// 返回代码
			int appCode = parser.getAppCode();
			// 返回的消息提示
			String errMessage = parser.getMessageDetail();
			String messageStr = errMessage;
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			// A non-zero appCode shows the parser's message and leaves the page blank.
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				// 把返回的数据填充到控件中
				HashMap<String, Object> rowDat = (HashMap<String, Object>) parser
						.getParameters();
				// The reply must include a string "content"; a missing one makes the replace call
				// below fail.
				String content = (String) rowDat.get("content");

				WebView wView = (WebView) findViewById(R.id.gonggao);
				WebSettings wSet = wView.getSettings();
				wSet.setJavaScriptEnabled(true);
				wSet.setSupportZoom(true);
				wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				wSet.setLoadWithOverviewMode(true);
				// 屏蔽长按事件
				wView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				// The charset in the MIME type makes non-ASCII text decode as UTF-8. A null
				// encoding means the string is not treated as base64, so '%' and '#' are escaped.
				wView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);

			}
		}

		return true;
	}

}
