/*
 * Shows the logged-in user's account figures. After a delayed launch it posts a getAccountInfo
 * request built from the shared login map Constant.userInfMap. The response handler parses the
 * returned bytes with DataCenterParser. On application code 0 it fills four TextViews from the
 * parsed parameters; on any other code it blanks them and toasts the server message. Network
 * failures only dismiss the progress indicator and toast the error text.
 */
package com.neusoft.sihelper.mine.baseInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

/**
 * 账户信息Activity
 *
 */
public class AccountInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);

		navBarVisibility = View.GONE;

		// The 200 ms delay and the tag go to the base class; delayRunAction below ignores the tag.
		startDelayLanuch(200, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		// Any tag sends the same request, so each delayed launch fetches the account info again.
		sendAccountInfoCmd();
	}
	
	/**
	 * 获取账户信息。。
	 * @return 1发送请求
	 */
	private int sendAccountInfoCmd() {
		// The reply comes back through receivedResponse and is recognised by the tagString set
		// below.
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/MyAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getAccountInfo");
		// The identifiers come from the shared login map; a missing key puts null into the request
		// map.
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;

		reqPackage.tagString = "accountInfo";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// The return value is always 1, and delayRunAction discards it.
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
		dismissProgressIndicator(TAG);

		String errMessage = bundle.getString("errorMessage");
		showToast(errMessage);
	}
	/**
	 * 获取服务器返回的消息包，并进行处理相应的逻辑。
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Responses with another tag skip all parsing but still return true.
		if (reqPackage.tagString.equals("accountInfo")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();
			if (appCode != 0)
				messageStr = messageStr;
			else
				messageStr  = "数据获取成功";
			
			// An empty map makes every lookup return null, so each of the four fields is set to ""
			// before the toast appears.
			if (appCode != 0) {				
				initFormValue(new HashMap<String, Object>());
				showToast(messageStr);
			}
			else {
				// This unchecked cast from the parser's Map result is what the @SuppressWarnings
				// on this method covers.
				initFormValue((HashMap<String, Object>) parser.getParameters());
			}
		}
		return true;
	}
	/**
	 * 设置页面展示的账户信息。
	 * @param dataMap
	 */
	private void initFormValue(HashMap<String, Object> dataMap) {
		if (dataMap != null) {
			// tag and index are parallel arrays, so tag[i] fills view index[i]; for example,
			// "INCOME" goes to tv_income.
			String[] tag = { "AKC087", "INCOME", "PAYOUT", "TOTALMONTH" };
			int[] index = { R.id.tv_akc087, R.id.tv_income,
					R.id.tv_payout, R.id.tv_totalMonth };
			for (int i = 0; i < index.length; i++) {
				TextView etCtrl = (TextView) findViewById(index[i]);
				try {
					Object value = dataMap.get(tag[i]);
					// Only String values are shown; numbers or null leave the field empty.
					if (value instanceof String)
						etCtrl.setText((String) value);
					else
						etCtrl.setText("");
				} catch (Exception e) {
					// A lookup that throws empties only this field, and the loop moves on to the
					// next one.
					etCtrl.setText("");
				}
			}
		}
	}
}
