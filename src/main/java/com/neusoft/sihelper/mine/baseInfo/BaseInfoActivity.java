/*
 * Shows the logged-in user's personal details. It uses the same delayed-request flow as the
 * account page, but sends method getBaseInfo. On application code 0 the handler writes twelve
 * TextViews directly, each from an upper-case key passed through Utils.displayText. The handler
 * has two nested catches. A failure while setting views toasts the exception message. A failure in
 * parser.getParameters() falls to the outer catch, which sets every field to a single space and
 * toasts that no personal information was found. The private initFormValue helper is not called
 * anywhere in this class.
 */
package com.neusoft.sihelper.mine.baseInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;
import com.neusoft.sihelper.util.Utils;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人基本信息Activity
 *
 */
public class BaseInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_info);

		navBarVisibility = View.GONE;

		// This page uses a 100 ms delay, shorter than the account (200 ms) and payment (300 ms)
		// pages hosted in the same group.
		startDelayLanuch(100, "getData");

	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored, so every delayed launch fetches the personal details again.
		sendBaseInfoCmd();
	}

	/**
	 * 发送个人基本信息的请求数据包
	 * @return 1发送请求数据包
	 */
	private int sendBaseInfoCmd() {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/MyAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getBaseInfo");
		// The values are read from the shared login map when the request is built; a missing key
		// puts null into the request.
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse only processes a reply whose tag equals this string.
		reqPackage.tagString = "accountInfo";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// The return value is always 1 and nobody reads it.
		return 1;
	
	}
	/**
	 * 程序异常的处理方法
	 * @param bundle
	 * @param reqPackage
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		// The progress indicator is dismissed before the toast, so an error never leaves it
		// showing.
		dismissProgressIndicator(TAG);

		String errMessage = bundle.getString("errorMessage");
		showToast(errMessage);
	}
	/**
	 * 获取服务器返回的消息包，并实现相应的逻辑。
	 */
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Replies carrying any other tag are ignored, and the method still returns true.
		if (reqPackage.tagString.equals("accountInfo")) {
			//服务器返回原始的消息包
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			//获取包详细信息中的响应值
			int appCode = parser.getAppCode();
			//获取包详细信息中的响应消息
			String messageStr = parser.getMessageDetail();
			if (appCode != 0)
				messageStr = messageStr;
			else
				messageStr  = "数据获取成功";
			// A non-zero code leaves the fields as they were and only toasts the server's message.
			if (appCode != 0) {
				showToast(messageStr);
			}
			else {
				// The outer catch only handles exceptions from getParameters() or from the inner
				// catch's toast; failures while writing views are caught by the inner block.
				try {
					//获取包详细信息中具体数据的Map集合，将数据解析便于使用。
					Map<String, Object> map = parser.getParameters();
					//将当前Activity页面展示的信息根据从服务器返回的数据显示到手机当前的页面。
					try {
						((TextView)findViewById(R.id.tv_aac003)).setText(Utils.displayText(map.get("AAC003")));
						((TextView)findViewById(R.id.tv_aac004)).setText(Utils.displayText(map.get("AAC004")));
						((TextView)findViewById(R.id.tv_aac006)).setText(Utils.displayText(map.get("AAC006")));
						((TextView)findViewById(R.id.tv_bae916)).setText(Utils.displayText(map.get("BAE916")));
						((TextView)findViewById(R.id.tv_aab004)).setText(Utils.displayText(map.get("AAB004")));
						((TextView)findViewById(R.id.tv_aab034)).setText(Utils.displayText(map.get("AAB034")));
						((TextView)findViewById(R.id.tv_akc021)).setText(Utils.displayText(map.get("AKC021")));
						((TextView)findViewById(R.id.tv_aac031)).setText(Utils.displayText(map.get("AAC031")));
						((TextView)findViewById(R.id.tv_is_tmb)).setText(Utils.displayText(map.get("IS_TMB")));
						((TextView)findViewById(R.id.tv_aac001)).setText(Utils.displayText(map.get("AAC001")));
						((TextView)findViewById(R.id.tv_aac002)).setText(Utils.displayText(map.get("AAC002")));
						((TextView)findViewById(R.id.tv_bae017)).setText(Utils.displayText(map.get("BAE017")));
					} catch (Exception e) {
						// A failure partway through writing keeps the fields already set and shows
						// the raw exception message.
						showToast(e.getMessage());
					}
				} catch (Exception e) {
					((TextView)findViewById(R.id.tv_aac003)).setText(" ");
					((TextView)findViewById(R.id.tv_aac004)).setText(" ");
					((TextView)findViewById(R.id.tv_aac006)).setText(" ");
					((TextView)findViewById(R.id.tv_bae916)).setText(" ");
					((TextView)findViewById(R.id.tv_aab004)).setText(" ");
					((TextView)findViewById(R.id.tv_aab034)).setText(" ");
					((TextView)findViewById(R.id.tv_akc021)).setText(" ");
					((TextView)findViewById(R.id.tv_aac031)).setText(" ");
					((TextView)findViewById(R.id.tv_is_tmb)).setText(" ");
					((TextView)findViewById(R.id.tv_aac001)).setText(" ");
					((TextView)findViewById(R.id.tv_aac002)).setText(" ");
					((TextView)findViewById(R.id.tv_bae017)).setText(" ");
					// The fields are cleared with a single space rather than an empty string
					// before the toast.
					showToast("未查询到个人基本信息！");
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unused")
	private void initFormValue(HashMap<String, Object> dataMap) {
		// A null map leaves every field untouched.
		if (dataMap != null) {
			String[] tag = { "aac003", "aac004", "aac006", "bae916",
					"aab004", "aab034", "akc021", "akc019", "aac012",
					"aac031", "aaz502", "is_tmb", "aac001", "aac002",
					"bae017" };
			int[] index = { R.id.tv_aac003, R.id.tv_aac004,
					R.id.tv_aac006, R.id.tv_bae916, R.id.tv_aab004,
					R.id.tv_aab034, R.id.tv_akc021, R.id.tv_aac031,
					R.id.tv_is_tmb, R.id.tv_aac001, R.id.tv_aac002,
					R.id.tv_bae017 };
			// The loop runs over the view ids, and each position looks up the tag at the same
			// index.
			for (int i = 0; i < index.length; i++) {
				TextView etCtrl = (TextView) findViewById(index[i]);
				try {
					Object value = dataMap.get(tag[i]);
					// Only String values are displayed; any other type shows as empty.
					if (value instanceof String)
						etCtrl.setText((String) value);
					else
						etCtrl.setText("");
				} catch (Exception e) {
					etCtrl.setText("");
				}
			}
		}
	}
}
