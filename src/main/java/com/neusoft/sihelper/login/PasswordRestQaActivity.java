/*
 * Lets the signed-in user choose three security questions and submit answers. initCtrl copies the
 * account "aac001", "aab034_code" and "pwd" from Constant.userInfMap into fields. It then fills
 * three spinners with three fixed questions each and wires Button03. On a tap, the selected
 * questions, the typed answers and freshly read map values are posted to /LoginAction.do with
 * method setPWDquestion. An appCode 0 reply shows a success toast and calls popToMainPage; any
 * other appCode shows the server's message.
 */
package com.neusoft.sihelper.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PasswordRestQaActivity extends BaseActivity {
	/**
	 * Set in initCtrl; onClickEvent uses its own locals read from the map at click time instead of
	 * these fields.
	 */
	String Account = null;
	String aab034=null;
	String Pwd=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_rest_qa);
		initCtrl();
	}
	/**
	 * Sends the request and returns 1 at once; the result is handled in receivedResponse, or in
	 * dataRequestError on a network failure.
	 */
	private int sendSetQuestionsCmd(String Account,String PWD,String aab034 ,String question_one,String question_two,String  question_three,String answer_one,String answer_two,String answer_three) {
		/*********************************向服务器端发送请求********************************************/
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;// 发送地址的服务器
		reqPackage.url = "/LoginAction.do";// 链接
		reqPackage.method = "POST";// 方式
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "setPWDquestion");
		reqParMap.put("aac001", Account);
		// The password is whatever the shared map holds under "pwd" when the button is pressed.
		reqParMap.put("pwd", PWD);
		reqParMap.put("aab034",aab034);
		reqParMap.put("question_one", question_one);
		reqParMap.put("question_two",question_two);
		reqParMap.put("question_three", question_three);
		reqParMap.put("answer_one", answer_one);
		reqParMap.put("answer_two",answer_two);
		reqParMap.put("answer_three", answer_three);
		reqPackage.reqParMap = reqParMap;// 键值对
		
		reqPackage.reqTimeout = 30;// 设置超时时间

		// Must match the tag checked in receivedResponse, or the reply is ignored.
		reqPackage.tagString = "articleList";// 标记
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		
		return 1;

	}
	/**
	 * Dismisses any indicator registered under TAG and shows the "errorMessage" text from the
	 * failure bundle.
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));  		
	}

	/**
	 * Only "articleList" replies are handled; every path returns true.
	 */
	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("articleList")) {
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

			// messageStr holds the server detail only when appCode is nonzero, so this toast shows
			// the server's reason for a failure.
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				showToast("注册成功，请登陆！");						
				// Leaves this screen after a successful save, so the user signs in again.
				popToMainPage();
			}
		}
		return true;
	}
	
	
	private void initCtrl() {
		Account = (String) Constant.userInfMap.get("aac001");
		aab034=(String) Constant.userInfMap.get("aab034_code");
		Pwd=(String) Constant.userInfMap.get("pwd");
		
		createTitle("设置密码重置问题");
		Spinner spinner1= (Spinner) findViewById(R.id.spinner1);
		Spinner spinner2= (Spinner) findViewById(R.id.spinner2);
		Spinner spinner3= (Spinner) findViewById(R.id.spinner3);
		ArrayList<String> arr1=new ArrayList<String>();
		arr1.add("你父亲的姓名？");
		arr1.add("你母亲的姓名？");
		arr1.add("你最熟悉的人的名字？");
		ArrayList<String> arr2=new ArrayList<String>();
		arr2.add("你初中学校的名字？");
		arr2.add("你高中学校的名字？");
		arr2.add("你大学学校的名字？");
		ArrayList<String> arr3=new ArrayList<String>();
		arr3.add("你父亲的生日？");
		arr3.add("你母亲的生日？");
		arr3.add("你最好朋友的生日？");
		// Each spinner gets its own list, so a submission pairs one question from the names group,
		// one from the schools group and one from the birthdays group. Each item is rendered with
		// the app's own layout resource.
		ArrayAdapter<String> arrayAdapter1= new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, arr1); 
		ArrayAdapter<String> arrayAdapter2= new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, arr2); 
		ArrayAdapter<String> arrayAdapter3= new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, arr3); 
		// The dropdown uses the platform's standard spinner dropdown layout.
		arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(arrayAdapter1);
		spinner2.setAdapter(arrayAdapter2);
		spinner3.setAdapter(arrayAdapter3);
		Button btSave=(Button) findViewById(R.id.Button03);
		btSave.setOnClickListener(this.onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.Button03:
			// Each adapter holds three items, so the spinners show their first item until the user
			// changes it and getSelectedItem has a value.
			String question_one=((Spinner) findViewById(R.id.spinner1)).getSelectedItem().toString();
			String question_two=((Spinner) findViewById(R.id.spinner2)).getSelectedItem().toString();
			String question_three=((Spinner) findViewById(R.id.spinner3)).getSelectedItem().toString();
			String answer_one=((EditText) findViewById(R.id.textView1)).getText().toString();
		    String answer_two=((EditText) findViewById(R.id.TextView01)).getText().toString();
		    String answer_three=((EditText) findViewById(R.id.TextView02)).getText().toString();
			// Read again at click time, so a change to the shared map after initCtrl is still
			// sent.
			String Account = (String) Constant.userInfMap.get("aac001");
			String aab034=(String) Constant.userInfMap.get("aab034_code");
			String Pwd=(String) Constant.userInfMap.get("pwd");
			sendSetQuestionsCmd(Account,Pwd,aab034,question_one,question_two,question_three,answer_one,answer_two,answer_three);
			break;
		}
	}

}
