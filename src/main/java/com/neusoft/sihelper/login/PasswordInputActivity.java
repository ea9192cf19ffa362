/*
 * Asks for the login password on a digit pad and signs the user in, or starts the password-reset
 * flow. The account comes from the launching intent's parameterBundle when present, otherwise from
 * the userInfo preferences that a successful login here writes. Digit buttons build the password
 * in a StringBuffer shown in textView1. OK sends a login request with its MD5 digest, while
 * button1 first queries the phone number stored for the account. receivedResponse separates the
 * two replies by tag: a phone number opens ResetPasswordActivity, and a successful login fills
 * Constant, records the account and opens the main page.
 */
package com.neusoft.sihelper.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.message.PushMyMessageReceiver;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.MD5Util;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.SimpleVibratorHandler;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class PasswordInputActivity extends BaseActivity {
	
	/**
	 * Digits typed so far, kept as plain text until hashed for the request and for storage.
	 */
	private StringBuffer password = new StringBuffer();

	/**
	 * Set in onCreate from one of two sources before initCtrl runs; every request sends it as
	 * aac001.
	 */
	String Account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_input);
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		
		// Without a bundle, the account is the one remembered in preferences (an empty string if
		// none), backButtonEnable is cleared and hiddentLeftButton is set.
		if (bundle == null) {
			SharedPreferences settings = getSharedPreferences("userInfo",
					Activity.MODE_WORLD_READABLE);
			Account = settings.getString("aac001", "");
			backButtonEnable = false;
			hiddentLeftButton=true;
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> detailMap = (HashMap<String, Object>) bundle
					.getSerializable("detailData");
			// Concatenating with an empty string turns a missing Account entry into the text null
			// rather than a null reference.
			Account = detailMap.get("Account") + "";
		}
		
		initCtrl();
		rightButton = null;
	}
	
	/**
	 * 发送登录请求
	 */
	private int sendLoginCmd(String Account,String Password) {
		// Password arrives already hashed by the OK handler. The request also carries userId and
		// channelId, read from static fields of PushMyMessageReceiver at send time.
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		
		String userId=PushMyMessageReceiver.buserId;
    	String channelId= PushMyMessageReceiver.bchannelId;


		// 构造请求参数
		reqParMap.put("method", "login");
		reqParMap.put("aac001", Account);
		reqParMap.put("pwd", Password);
		reqParMap.put("userId", userId);
		reqParMap.put("channelId", channelId);

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// Same tag as the change-password screen uses; receivedResponse routes the login branch on
		// it.
		reqPackage.tagString = "articleList";

		dataRequestInterface.getInstance().sendRequest(reqPackage); // 提交请求
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	// 请求绑定手机号
	private int sendPhoneNumCmd(String aac001) {
		// Asks MyAction.do (method getIphone) for the phone number stored for the account; the
		// getIphone tag routes the reply to the reset branch.
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/MyAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getIphone");
		reqParMap.put("aac001", aac001);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "getIphone";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	/**
	 * 网络加载 失败
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		// Closes the indicator opened by either send method before showing the error text.
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	/**
	 * 网络获取数据 成功
	 */
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// AAE005 is read only when appCode is 0. A null or empty value shows a toast instead of
		// opening the reset screen.
		if (reqPackage.tagString.equals("getIphone")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			String iphone = parser.getAppCode() == 0 ? (String) parser
					.getParameters().get("AAE005") : null;
			if (iphone != null && !iphone.equals("")) {
				// Account and phone are left in the shared user map, and the launch passes null
				// parameters.
				Constant.userInfMap.put("aac001", Account);
				Constant.userInfMap.put("aae005", iphone);
				SimpleActivityLaunchManager.getInstance().lanunch(
						ResetPasswordActivity.class, null);
			} else {
				showToast("您输入的医保卡号有误，或未在医保中心登记手机号");
			}
		}
		if (reqPackage.tagString.equals("articleList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData")); // 收到的数据解析
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();

			String messageStr = "";

			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}

			// 显示服务器经过处理后的错误信息
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				// Every server parameter is copied in first. Then aac001 comes from this screen,
				// pwd is the MD5 of the typed digits, and aab034 is copied from aab034_code.
				Map<String, Object> map = parser.getParameters();
				Constant.userInfMap.putAll(map);
				Constant.userInfMap.put("aac002",
						map.get("aac002"));
				Constant.userInfMap.put("aac001", Account);
				// Hashing the buffer again yields the digest that was sent, provided no key was
				// pressed while the request was in flight.
				Constant.userInfMap.put("pwd", MD5Util.getMD5String(password.toString()));
				Constant.userInfMap.put("aab034", map.get("aab034_code"));

				Constant.aac001 = Account;
				Constant.aac003 = (String) map.get("aac003");
				Constant.aae005 = (String) map.get("aae005");
				Constant.aab034 = (String) map.get("aab034_code");
				Constant.pwd = MD5Util.getMD5String(password.toString());

				//登记shareReferences
				SharedPreferences settings = getSharedPreferences("userInfo",
						Activity.MODE_WORLD_READABLE);
				// Storing the account lets a later launch without a bundle start from this
				// account.
				Editor editor = settings.edit();
				editor.putString("aac001", Account);
				editor.commit();

				//登记shareReferences       tips
				SharedPreferences settingss = getSharedPreferences("tips",
						Activity.MODE_WORLD_READABLE);
				Editor editor11 = settingss.edit();
				editor11.putString("isFirstRun", "false");
				editor11.commit();


				// Opens the main page only after Constant and both preference files are updated.
				SimpleActivityLaunchManager.getInstance().lanunch(
						MainPageActivityGroup.class, null);
			}
		}
		
		return true;
	}

	private void initCtrl() {
		createTitle("输入密码");
		// Empties the buffer so the pad starts with no digits.
		password.delete(0, password.length());
		
		Button bt1 = (Button) findViewById(R.id.Button_1);
		bt1.setOnClickListener(onClickListener);
		Button bt2 = (Button) findViewById(R.id.Button_2);
		bt2.setOnClickListener(onClickListener);
		Button bt3 = (Button) findViewById(R.id.Button_3);
		bt3.setOnClickListener(onClickListener);
		Button bt4 = (Button) findViewById(R.id.Button_4);
		bt4.setOnClickListener(onClickListener);
		Button bt5 = (Button) findViewById(R.id.Button_5);
		bt5.setOnClickListener(onClickListener);
		Button bt6 = (Button) findViewById(R.id.Button_6);
		bt6.setOnClickListener(onClickListener);
		Button bt7 = (Button) findViewById(R.id.Button_7);
		bt7.setOnClickListener(onClickListener);
		Button bt8 = (Button) findViewById(R.id.Button_8);
		bt8.setOnClickListener(onClickListener);
		Button bt9 = (Button) findViewById(R.id.Button_9);
		bt9.setOnClickListener(onClickListener);
		Button bt10 = (Button) findViewById(R.id.Button_10);
		bt10.setOnClickListener(onClickListener);
		Button btoK = (Button) findViewById(R.id.Button_OK);
		btoK.setOnClickListener(onClickListener);
		Button btCancel = (Button) findViewById(R.id.Button_CANCEL);
		btCancel.setOnClickListener(onClickListener);
		
		// Unlike the change-password screen, both buttons stay visible and have cases: button1
		// starts the phone lookup and button2 returns to the main page.
		Button btForget = (Button) findViewById(R.id.button1);
		btForget.setOnClickListener(onClickListener);
		Button btHelp = (Button) findViewById(R.id.button2);
		btHelp.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onClickEvent(View v) {
		// 按键震动
		SimpleVibratorHandler.Vibrate(getApplicationContext(), 30);
		
		// Digit keys append, cancel drops the last digit, and OK hashes and sends the whole
		// buffer. After every case textView1 is refreshed from the buffer; for example, keys 1, 2,
		// cancel, 5 show 15.
		switch (v.getId()) {
		case R.id.button1:
			// 重置页面需要医保卡号和登记的手机号，先查询手机号（同登录页的忘记密码）
			sendPhoneNumCmd(Account);
			break;
		case R.id.button2:
			popToMainPage();
			break;		
		case R.id.Button_1:
			password.append("1");
			break;
		case R.id.Button_2:
			password.append("2");
			break;
		case R.id.Button_3:
			password.append("3");
			break;
		case R.id.Button_4:
			password.append("4");
			break;
		case R.id.Button_5:
			password.append("5");
			break;
		case R.id.Button_6:
			password.append("6");
			break;
		case R.id.Button_7:
			password.append("7");
			break;
		case R.id.Button_8:
			password.append("8");
			break;
		case R.id.Button_9:
			password.append("9");
			break;
		case R.id.Button_10:
			password.append("0");
			break;
		case R.id.Button_OK:
			// The buffer is the only source of the password; an empty buffer is hashed and sent as
			// well.
			sendLoginCmd(Account,MD5Util.getMD5String(password.toString()));
			break;
		case R.id.Button_CANCEL:
			if (password.length() > 0)
				password.deleteCharAt(password.length() - 1);
			break;
		default:
			break;
		}

		TextView tvPassword = (TextView) findViewById(R.id.textView1);
		tvPassword.setText(password.toString());
	}

}
