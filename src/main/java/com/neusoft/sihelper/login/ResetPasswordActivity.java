/*
 * Lets a signed-in user reset the login password with an SMS verification code, then logs in again
 * with the new password. Button presses reach onClickEvent, which posts one of three POST requests
 * to /LoginAction.do, each marked by a tagString, and receivedResponse dispatches on that tag. A
 * successful "passwordReset" response stores the new MD5 hash in Constant.userInfMap and fires the
 * "login" request, whose success replaces that shared map and returns to the main page. The values
 * aac001 and aae005 are read from Constant.userInfMap, so that map must be filled before this
 * screen opens.
 */
package com.neusoft.sihelper.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class ResetPasswordActivity extends BaseActivity{
	/**
	 * tvPassword and textView12 are both bound to the same R.id.TextView12 view, the first
	 * new-password box; textView12 is read again in receivedResponse.
	 */
	EditText tvPassword= null ;
	EditText et_aae005=null;
	EditText et_verifyCode=null;
	EditText textView12=null;
	EditText textView14=null;
	/**
	 * Holds the masked text last read from et_aae005 in sendVerifyCodeCmd; the request itself
	 * sends the unmasked value from Constant.userInfMap.
	 */
	String aae005="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_resetpassword);
		initCtrl();
		createTitle("重置登录密码");
		this.findViewById(R.id.hiddenkey).setOnClickListener(onClickListener);
	}
	@SuppressLint("NewApi")
	private void initCtrl(){
		textView12 = (EditText)findViewById(R.id.TextView12);
		textView14 = (EditText)findViewById(R.id.TextView14);
		
		tvPassword = (EditText)this.findViewById(R.id.TextView12) ;
		et_aae005 = (EditText)this.findViewById(R.id.editText3) ;
		// A missing aae005 entry becomes the string "null" here, which is shorter than 11
		// characters and so is shown unchanged.
		et_aae005.setText(getPassPhoneNum(""+(Constant.userInfMap.get("aae005"))));
		et_verifyCode = (EditText)this.findViewById(R.id.EditText02) ;

		Button btoK = (Button)this.findViewById(R.id.Button_OK);
		btoK.setOnClickListener(onClickListener);
		Button btGetCode = (Button)this.findViewById(R.id.Button01);
		btGetCode.setOnClickListener(onClickListener);
		
	}
	
	@Override
	protected void onClickEvent(View v) {
		SimpleVibratorHandler.Vibrate(getApplicationContext(), 30);
		switch (v.getId()) {
			case R.id.hiddenkey:{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			}
			case R.id.Button_OK:{
				String newPassword=((TextView)(this.findViewById(R.id.TextView12))).getText().toString();
				String newPasswordOk=((TextView)(this.findViewById(R.id.TextView14))).getText().toString();
				// Both boxes must match and be non-empty; only the MD5 hash of the password is
				// sent, together with the code typed into EditText02.
				if(newPassword.equals(newPasswordOk)&&!newPassword.equals("")){
					String ecode = et_verifyCode.getText().toString();
					sendResetPasswordCmd(MD5Util.getMD5String(newPassword),ecode);
				}else{
					this.showToast("两次密码输入不一致！或为空！");
				}
				break;
			}
			case R.id.Button01:{
				sendVerifyCodeCmd();
				break;
			}
		}
	}
	
	/**
	 * Asks the server to text a verification code to the stored aae005 number; the answer comes
	 * back in receivedResponse under the "verifyCode" tag. It always returns 1.
	 */
	private int sendVerifyCodeCmd(){
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		aae005 = et_aae005.getText().toString();
		reqParMap.put("method", "getVerifyCode");
		reqParMap.put("aac001",""+(Constant.userInfMap.get("aac001")));
		reqParMap.put("aae005",""+(Constant.userInfMap.get("aae005")));
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "verifyCode";
		// 调用网络数据处理接口发送数据请求。
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		
		return 1;		
	}
	/**
	 * Masks an 11-digit number by keeping characters 0-2 and 7-10, e.g. "13812345678" becomes
	 * "138****5678"; anything past the eleventh character is dropped, and shorter input is
	 * returned as is.
	 */
	public String getPassPhoneNum(String ss){
		if (ss.length() < 11) {
			return ss;
		}
		String sss=ss.substring(0,3)+"****"+ss.substring(7,11);
		return sss;
	}
private int sendResetPasswordCmd(String newpassword,String Vcode) {
	
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置请求参数。
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";
		
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "resetPWD");
		reqParMap.put("aac001",""+(Constant.userInfMap.get("aac001")));
		reqParMap.put("vcode", Vcode);
		reqParMap.put("newPWD",newpassword);
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "passwordReset";
		// 调用网络数据处理接口发送数据请求。
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	/**
	 * Called only after a successful reset, with the account and the newly stored hash, so the
	 * session is rebuilt without going back to the login screen.
	 */
	private int sendLoginCmd(String Account, String Password) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置请求参数。
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";
		
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "login");
		reqParMap.put("aac001", Account);
		reqParMap.put("pwd", Password);
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "login";
		// 调用网络数据处理接口发送数据请求。
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		
		showProgressIndicator(TAG, "数据加载中...");
		
		return 1;
	}
	/**
	 * A network failure closes the progress indicator opened by any of the three senders and shows
	 * the errorMessage string from the bundle.
	 */
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		
		showToast(bundle.getString("errorMessage"));
	}
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage){
		
		this.dismissProgressIndicator(TAG);
		// An app code of 0 counts as success for each of the three tags; any other value shows the
		// server's message detail and stops the chain there.
		if(reqPackage.tagString.equals("verifyCode")) {
			DataCenterParser parser=new DataCenterParser(bundle.getByteArray("revedData"));
			if (parser.getAppCode() != 0) {
				showToast(parser.getMessageDetail());
			} else {
				showToast("短信验证码已发送。");
			}
		}
	if(reqPackage.tagString.equals("passwordReset")) {
			DataCenterParser parser=new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode=parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr=(appCode != 0) ? errMessage : "数据获取成功";
			if (appCode != 0) {
				showToast(messageStr);
			}
			else
			{
				// The hash is rebuilt from the text in TextView12 when the response arrives, so it
				// matches what was sent only if the box was not edited while waiting.
				Constant.userInfMap.put("pwd",MD5Util.getMD5String(textView12.getText().toString()));
				sendLoginCmd(Constant.userInfMap.get("aac001").toString(),Constant.userInfMap.get("pwd").toString());
			}
		}
	if(reqPackage.tagString.equals("login")) {
		DataCenterParser parser=new DataCenterParser(bundle.getByteArray("revedData"));
		int appCode=parser.getAppCode();
		String errMessage = parser.getMessageDetail();
		String messageStr=(appCode != 0) ? errMessage : "数据获取成功";
		if (appCode != 0) {
			showToast(messageStr);
		}
		else
		{
			HashMap<String, Object> loginMap;
			loginMap = (HashMap<String, Object>)parser.getParameters();
			String aac001=Constant.userInfMap.get("aac001").toString();
			String pwd=Constant.userInfMap.get("pwd").toString();
			// The login parameters replace the whole shared map, so aac001 and pwd are saved first
			// and written back; aab034 is filled from the server's aab034_code field.
			Constant.userInfMap=loginMap;
			Constant.userInfMap.put("aac001", aac001);
			Constant.userInfMap.put("pwd", pwd);
			Constant.userInfMap.put("aab034",loginMap.get("aab034_code"));
			showToast("密码重置成功，请登陆！");
			popToMainPage();	
			}
		
	}
		// Always reports the response as handled, whatever tag it carried.
		return true;
	}
}
