/*
 * Resets a password through security questions, working with an account id taken from
 * Constant.userInfMap "aac001" or, failing that, from the launching intent. onCreate posts a
 * lookup for the account's three stored questions, and the "Question" reply writes them onto three
 * button labels. Button03 posts those questions and the typed answers for verification, and an
 * appCode 0 reply sets code to 0 and shows Button04. Button04 then hands the account, questions
 * and answers in a Bundle to PasswordSetActivity. Both requests go to /LoginAction.do with method
 * resetPWD, and receivedResponse tells them apart only by tagString.
 */
package com.neusoft.sihelper.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PasswordRestActivity extends BaseActivity {
	private Button btLogin;
	private String newPWD=null;

	String question_one=null;
	String question_two=null;
	String question_three=null;
	/**
	 * Read once when the activity is constructed; a null or empty value is replaced in onCreate.
	 */
	String Account=(String) Constant.userInfMap.get("aac001");
	private ArrayList<HashMap<String,Object>> listData=new ArrayList<HashMap<String,Object>>();
	/**
	 * Only changed in the "articleList" branch of receivedResponse, and only to an appCode of 0;
	 * Button04 proceeds only when it is 0.
	 */
	private int code=-1;//-1:未验证;0:验证成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_rest);
		// The fallback needs the caller to put a "parameterBundle" bundle extra holding "Account";
		// without that extra getBundleExtra returns null and the getString call throws.
		if(Account==null||"".equals(Account)){
			Account=getIntent().getBundleExtra("parameterBundle").getString("Account");
		}
		// The three question fields are still null here, so the request carries only the account
		// and the reply supplies the stored questions.
		sendResetPasswordCmd(Account,question_one,question_two,question_three);
		initCtrl();
	}
	/**
	 * Lookup request; it returns 1 and the outcome arrives later through receivedResponse or
	 * dataRequestError.
	 */
	private int sendResetPasswordCmd(String Account,String question_one,String question_two,String question_three) {
		/*********************************向服务器端发送请求********************************************/
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;// 发送地址的服务器
		reqPackage.url = "/LoginAction.do";// 链接
		reqPackage.method = "POST";// 方式
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "resetPWD");
		reqParMap.put("aac001", Account);
		reqParMap.put("question_one", question_one);
		reqParMap.put("question_two", question_two);
		reqParMap.put("question_three",question_three);
		reqPackage.reqParMap = reqParMap;// 键值对

		reqPackage.reqTimeout = 30;// 设置超时时间

		// Routes the reply to the first branch of receivedResponse.
		reqPackage.tagString = "Question";// 标记
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// Dismissed again in receivedResponse or dataRequestError, whichever fires.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;

	}
	/**
	 * Verification request: the same endpoint and method value as the lookup plus the three
	 * answers, with replies routed by the "articleList" tag.
	 */
	private int sendResetPasswordCmd(String Account,String question_one,String question_two,String question_three,String answer_one,String answer_two,String answer_three) {
		/*********************************向服务器端发送请求********************************************/
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;// 发送地址的服务器
		reqPackage.url = "/LoginAction.do";// 链接
		reqPackage.method = "POST";// 方式
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "resetPWD");
		reqParMap.put("aac001", Account);
		reqParMap.put("question_one", question_one);
		reqParMap.put("question_two", question_two);
		reqParMap.put("question_three",question_three);
		reqParMap.put("answer_one", answer_one);
		reqParMap.put("answer_two",answer_two);
		reqParMap.put("answer_three", answer_three);
		reqPackage.reqParMap = reqParMap;// 键值对

		reqPackage.reqTimeout = 30;// 设置超时时间

		reqPackage.tagString = "articleList";// 标记
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		showProgressIndicator(TAG, "数据加载中...");
		return 1;

	}

	/**
	 * Closes the indicator opened by either send and shows the "errorMessage" string from the
	 * failure bundle.
	 */
	@Override  
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));  		
	}

	/**
	 * Each branch parses the "revedData" bytes with DataCenterParser and treats appCode 0 as
	 * success; the method returns true on every path.
	 */
	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("Question")) {
			DataCenterParser parser = new DataCenterParser(bundle
					.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr;

			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}

			if (appCode == 0) {
				// The questions are kept in the fields as well as on the buttons, and Button03
				// later reads them back from the button labels.
				Map<String, Object> map=parser.getParameters();
				question_one=(String) map.get("question_one");
				question_two=(String) map.get("question_two");
				question_three=(String) map.get("question_three");
				((Button) findViewById(R.id.button1)).setText(question_one);
				((Button) findViewById(R.id.Button01)).setText(question_two);
				((Button) findViewById(R.id.Button02)).setText(question_three);
			} else {
				showToast(messageStr);
			}
		}
		// On success the parameter map is stored and Button04 is made visible before code is set.
		if (reqPackage.tagString.equals("articleList")) {
			DataCenterParser parser = new DataCenterParser(bundle
					.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			if (appCode != 0) {
				showMessageBox(true, errMessage);
			} else {
				listData.add((HashMap<String, Object>) parser
						.getParameters());
				btLogin.setVisibility(View.VISIBLE);
				code=appCode;
			}
		}
		return true;
	}

	/**
	 * Sets up the title bar with a back button, wires Button03 and Button04 to the shared click
	 * listener, and hides Button04.
	 */
	private void initCtrl() {
		this.backButtonEnable = true;
		this.hiddentLeftButton = false;
		createTitle("密码重置问题");
		Button btSave=(Button) findViewById(R.id.Button03);
		btSave.setOnClickListener(this.onClickListener);
		btLogin=(Button) findViewById(R.id.Button04);
		btLogin.setOnClickListener(this.onClickListener);
		// Stays hidden until a verification reply with appCode 0 arrives.
		btLogin.setVisibility(View.GONE);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// Questions come from the button labels and answers from the three text views, so whatever
		// the lookup displayed is what gets verified.
		case R.id.Button03:
			question_one=((Button) findViewById(R.id.button1)).getText().toString();
			question_two=((Button) findViewById(R.id.Button01)).getText().toString();
			question_three=((Button) findViewById(R.id.Button02)).getText().toString();
			String answer_one=((TextView) findViewById(R.id.textView1)).getText().toString();
			String answer_two=((TextView) findViewById(R.id.TextView01)).getText().toString();
			String answer_three=((TextView) findViewById(R.id.TextView02)).getText().toString();
			sendResetPasswordCmd(Account,question_one,question_two,question_three,answer_one,answer_two,answer_three);
			if(code==0){
				btLogin.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.Button04:
			// Values are read again from the screen, so PasswordSetActivity receives the labels
			// and answers shown at the moment of the tap.
			if(code==0){
				question_one=((Button) findViewById(R.id.button1)).getText().toString();
				question_two=((Button) findViewById(R.id.Button01)).getText().toString();
				question_three=((Button) findViewById(R.id.Button02)).getText().toString();
				 answer_one=((TextView) findViewById(R.id.textView1)).getText().toString();
				 answer_two=((TextView) findViewById(R.id.TextView01)).getText().toString();
				 answer_three=((TextView) findViewById(R.id.TextView02)).getText().toString();
				 Bundle bundle=new Bundle();
				 bundle.putString("Account", Account);
				 bundle.putString("question_one", question_one);
				 bundle.putString("question_two", question_two);
				 bundle.putString("question_three", question_three);
				 bundle.putString("answer_one", answer_one);
				 bundle.putString("answer_two", answer_two);
				 bundle.putString("answer_three", answer_three);
				 SimpleActivityLaunchManager.getInstance().lanunch(PasswordSetActivity.class,bundle);
			}else{
				showToast("请先验证！");
			}
			break;
		}
	}
}
