/*
 * Binds another person's number to the logged-in account through a chain of three POST requests to
 * /LoginAction.do. Each request is sent only after the previous reply reports app code 0. The bind
 * button sends setBinDing with the typed number and the stored aae005 and aab034. That reply's
 * parameters are kept in mapy and copied into a register request, and a successful register
 * triggers BinDingUser, which pairs Constant.aac001 with the typed number. Replies reach
 * receivedResponse and are routed by the tagString each request set. Any nonzero app code shows
 * the server message and ends the chain, while a final success opens the account manager.
 */
package com.neusoft.sihelper.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AccountBindingActivity extends BaseActivity{				//账号绑定界面

	/**
	 * Parameters from the setBinDing reply. sendregister reads AAC002, AAC003 and similar keys
	 * from it, so it must be filled before register is sent.
	 */
	private Map mapy = new HashMap();  //暂存参保人信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bindding);	
		createTitle("账号绑定");
		initCtrl();
	}

	public void initCtrl() {
		Button bt_bindding = (Button) findViewById(R.id.bt_bindding);
		bt_bindding.setOnClickListener(onClickListener);
	}

	@Override
	protected void delayRunAction(String tag) {	
    }
	
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.button1:
			SimpleActivityLaunchManager.getInstance().lanunch(AccountManagerActivity.class,null);
			break;
		case R.id.bt_bindding:
			// Only aac001 comes from the text field; aae005 and aab034 are read from Constant.
			String aae005 = Constant.aae005;
			String aab034 = Constant.aab034;
			String aac001 = ((EditText) findViewById(R.id.editText3)).getText().toString();
			sendsetBinDing(aae005,aac001,aab034);
			break;
		}
	}

	/**
	 * Starts the chain. The tag setBinDing routes the reply to the branch that saves mapy and
	 * sends register. Always returns 1.
	 */
	private int sendsetBinDing(String aae005,String aac001,String aab034) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method","setBinDing");
		reqParMap.put("aae005",aae005);
		reqParMap.put("aac001", aac001);
		reqParMap.put("aab034", aab034);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "setBinDing";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	
	
	
	/**
	 * Final step: sends Constant.aac001 as zhuaae001 and the typed number as fuaae001. The number
	 * is read from the field again here, so it is whatever the field holds when the register reply
	 * arrives.
	 */
	private int sendBinDingUser() {
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String faac001 = ((EditText) findViewById(R.id.editText3)).getText().toString();
		String zaac001 = Constant.aac001;

		reqParMap.put("method", "BinDingUser");
		reqParMap.put("zhuaae001", zaac001);
		reqParMap.put("fuaae001", faac001);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "BinDingUser";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
 
	/**
	 * Second step: combines the typed number, Constant values and the fields saved in mapy.
	 * verifyCode is sent as the fixed text no.
	 */
	private int sendregister() {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String faac001 = ((EditText) findViewById(R.id.editText3)).getText().toString();
		
		reqParMap.put("method", "register");
		reqParMap.put("aae005", Constant.aae005);
		reqParMap.put("aac001", faac001);
		// A key missing from mapy gives null, and null + "" sends the text null.
		reqParMap.put("aac002", mapy.get("AAC002") + "");
		reqParMap.put("aab034", Constant.aab034);
		reqParMap.put("aac003", mapy.get("AAC003") + "");
		reqParMap.put("aac004", mapy.get("AAC004") + "");
		reqParMap.put("aac006", mapy.get("AAC006") + "");
		reqParMap.put("aab004", mapy.get("AAB004") + "");
		reqParMap.put("bae916", mapy.get("BAE916") + "");
		reqParMap.put("pwd", Constant.pwd);
		reqParMap.put("verifyCode", "no");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "register";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}

	/**
	 * Hides the indicator and shows the bundle's error text. No next request is sent, so the chain
	 * stops at the failed step.
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);//取消对话框
		showToast(bundle.getString("errorMessage")); //提示错误信息
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		//取消对话框
		dismissProgressIndicator(TAG);//取消对话框
		
		// A successful register moves on to BinDingUser.
		if(reqPackage.tagString.equals("register")){	
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();//获取返回的详情

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			if (appCode != 0) {
				showToast(messageStr);
			} else {
				sendBinDingUser();
			}
		}
		
		// A successful setBinDing keeps its parameters before sendregister reads them.
		if(reqPackage.tagString.equals("setBinDing")){	
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();//获取返回的详情

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			if (appCode != 0) {
				showToast(messageStr);
			} else {				
				mapy = parser.getParameters();
				sendregister();
			}
		}
	
		// Last reply: on success it confirms the binding and opens the account list.
		if(reqPackage.tagString.equals("BinDingUser")){			
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();//获取返回的详情

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			if (appCode != 0) {
				showToast(messageStr);
			} else {
				showToast("绑定成功");
				SimpleActivityLaunchManager.getInstance().lanunch(AccountManagerActivity.class,null);
			}
		}
		
		// Returns true whichever tag arrived.
		return true;
	}

}
