/*
 * Sets a password for the user held in Constant.userInfMap and confirms it with a verification
 * code sent to a number. The get-code button sends getVerifyCode with the aac001 entry and the
 * number in the field. OK checks that the two password fields match and are not empty, then sends
 * register with the MD5 string of the password, the typed code and several userInfMap entries.
 * Replies chain in receivedResponse by tagString: a successful register sends login, and a
 * successful login replaces userInfMap with the server's parameters, restores aac001 and pwd, and
 * returns to the main page.
 */
package com.neusoft.sihelper.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.MD5Util;
import framework.utilBase.SimpleVibratorHandler;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

public class PasswordSettingActivity extends BaseActivity {

	/**
	 * Same view as textView12.
	 */
	EditText tvPassword = null; // 密码
	EditText et_aae005 = null;// 手机号码
	EditText et_verifyCode = null;// 验证码

	EditText textView12 = null;
	EditText textView14 = null;
	/**
	 * Holds the number sent with the last getVerifyCode request. sendRegisterCmd reads the field
	 * again instead, so an edit made between the two requests is what register receives.
	 */
	String aae005 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);

		initCtrl();

		// Created with id 1 and then hidden. onClickEvent has no case for id 1.
		rightButton = createRightButton();
		rightButton.setVisibility(View.GONE);

		createTitle("密码设定");

		// 键盘隐藏事件
		findViewById(R.id.hiddenkey).setOnClickListener(onClickListener);

	}

	// 右上角按钮
	private View createRightButton() {
		ImageButton button = new ImageButton(this);
		Drawable drawable = getResources().getDrawable(
				R.drawable.pass_question_48);
		button.setImageDrawable(drawable);
		// Makes the button's background transparent so only the icon shows.
		button.getBackground().setAlpha(0);
		button.setId(1);
		button.setOnClickListener(onClickListener);

		return button;
	}

	// 初始化控件
	@SuppressLint("NewApi")
	private void initCtrl() {

		textView12 = (EditText) findViewById(R.id.TextView12);
		textView14 = (EditText) findViewById(R.id.TextView14);

		tvPassword = (EditText) findViewById(R.id.TextView12);

		et_aae005 = (EditText) findViewById(R.id.editText3);
		// 将手机号码显示到输入框中
		et_aae005.setText("" + Constant.userInfMap.get("aae005"));

		et_verifyCode = (EditText) findViewById(R.id.EditText02);// 验证码

		Button btoK = (Button) findViewById(R.id.Button_OK); // 确认
		btoK.setOnClickListener(onClickListener);

		Button btGetCode = (Button) findViewById(R.id.Button01); // 获取验证码
		btGetCode.setOnClickListener(onClickListener);

	}

	// 关联点击事件
	@Override
	protected void onClickEvent(View v) {
		// 震动
		SimpleVibratorHandler.Vibrate(getApplicationContext(), 30);
		switch (v.getId()) {
		case R.id.hiddenkey:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.Button_OK:

			String newPassword = ((TextView) findViewById(R.id.TextView12))
					.getText().toString();
			String newPasswordOk = ((TextView) findViewById(R.id.TextView14))
					.getText().toString();
			// For example, "1234" and "1234" sends register, while "1234" and "1243", or two empty
			// fields, show the toast.
			if (newPassword.equals(newPasswordOk)
					&& !newPassword.equals("")) {

				// The code is not checked locally, so an empty code is sent as "".
				String ecode = et_verifyCode.getText().toString();//获取用户输入的验证码
				sendRegisterCmd(MD5Util.getMD5String(newPassword),ecode);

			} else {
				showToast("两次密码输入不一致！或为空！");
			}

			break;
		case R.id.Button01:
			sendVerifyCodeCmd();
			break;
		}

	}

	/*
	 * 向远程服务器发送获取验证码的请求。
	 */
	private int sendVerifyCodeCmd() {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		aae005 = et_aae005.getText().toString();
		reqParMap.put("method", "getVerifyCode");
		// A missing aac001 entry is sent as the text "null".
		reqParMap.put("aac001", ""+Constant.userInfMap.get("aac001"));
		reqParMap.put("aae005", aae005);

		reqPackage.reqParMap = reqParMap;

		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "verifyCode";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");

		return 1;
	}

	/**
	 * 向远程服务器发送register注册请求。
	 * 
	 * @param pwd
	 * @param verifyCode
	 * @return
	 */
	private int sendRegisterCmd(String pwd,String verifyCode) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		reqParMap.put("method", "register");

		reqParMap.put("aac001", ""+Constant.userInfMap.get("aac001"));
		reqParMap.put("aae005", et_aae005.getText().toString());
		// 将注册用户信息 放入注册请求中用于存储
		reqParMap.put("aac002", ""+Constant.userInfMap.get("aac002"));
		// The value sent as aab034 comes from the aab034_code entry.
		reqParMap.put("aab034",  ""+Constant.userInfMap.get("aab034_code"));
		reqParMap.put("aac003", ""+Constant.userInfMap.get("aac003"));
		reqParMap.put("aac004", ""+Constant.userInfMap.get("aac004"));
		reqParMap.put("aac006", ""+Constant.userInfMap.get("aac006"));
		reqParMap.put("aab004", ""+Constant.userInfMap.get("aab004"));
		reqParMap.put("bae916", ""+Constant.userInfMap.get("bae916"));
		reqParMap.put("pwd", pwd);
		
		//验证码
		reqParMap.put("verifyCode", verifyCode);

		reqPackage.reqParMap = reqParMap;

		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "register";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");

		return 1;

	}
	
	//	发送登录信息
	private int sendLoginCmd(String Account, String Password) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		reqParMap.put("method", "login");// 登陆请求
		reqParMap.put("aac001", Account);
		reqParMap.put("pwd", Password);

		reqPackage.reqParMap = reqParMap;

		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "login";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");

		return 1;
	}

	// 处理数据请求出错了。
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));

	}

	// 数据请求，服务器返回了。
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		
		// The three tag checks are independent, and each reply carries only one tag.
		if (reqPackage.tagString.equals("verifyCode")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			if (parser.getAppCode() != 0) {
				showToast(parser.getMessageDetail());
			} else {
				showToast("短信验证码已发送。");
			}

		}
		
		
		
		if (reqPackage.tagString.equals("register")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String message = appCode != 0 ? errMessage : "数据获取成功";
			if (appCode != 0) {
				showToast(message);
			} else {
				// 将用户输入的密码转码
				Constant.userInfMap.put("pwd", MD5Util
						.getMD5String(textView12.getText().toString()));
				// 登录
				sendLoginCmd(Constant.userInfMap.get("aac001").toString(),
						Constant.userInfMap.get("pwd").toString());
			}
		}

		if (reqPackage.tagString.equals("login")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String message = appCode != 0 ? errMessage : "数据获取成功";
			if (appCode != 0) {
				showToast(message);
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> loginMap = (HashMap<String, Object>) parser
						.getParameters();
				// 记录登录后的返回的信息

				// 记录用户输入的转码密码和用户名
				String aac001 = Constant.userInfMap.get("aac001").toString();
				String pwd = Constant.userInfMap.get("pwd").toString();
				// From here on, userInfMap is the map returned by the parser, so the puts that
				// follow add to that same map.
				Constant.userInfMap = loginMap;

				Constant.userInfMap.put("aac001", aac001);
				Constant.userInfMap.put("pwd",pwd);

				// Copies the server's aab034_code into aab034, matching the key that register
				// sent.
				Constant.userInfMap.put("aab034", loginMap.get("aab034_code"));
				
				

				showToast("注册成功，请登陆！");

				// 跳转到主界面
				popToMainPage();

			}

		}

		return true;
	}

}
