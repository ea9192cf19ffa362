/*
 * Collects a new password twice through an on-screen digit pad and, if both entries match, sends
 * it to the server's resetPWD action together with the account and the three questions and answers
 * taken from the launching intent. Both fields hide the system soft keyboard on touch and on focus
 * change. The shared password buffer mirrors whichever field tvFocus points at: each digit button
 * appends to it, the cancel button removes its last character, and the buffer is written back into
 * that field after every click. The reply comes back tagged "passwordReset"; receivedResponse
 * parses it with DataCenterParser, and dataRequestError reports transport failures.
 */
package com.neusoft.sihelper.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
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

public class PasswordSetActivity extends BaseActivity {

	/**
	 * Digits for the field in tvFocus. Clicking a field reloads this buffer from that field's
	 * text, so entries for the two fields never mix.
	 */
	private StringBuffer password = new StringBuffer();// 输入的信息
	/**
	 * Target field that receives the buffer after each click. initCtrl points it at TextView02, so
	 * the pad writes into the first field before either field is tapped.
	 */
	EditText tvFocus = null;

	/**
	 * Filled from the "parameterBundle" extra in onCreate and passed unchanged to
	 * sendResetPasswordCmd. A key missing from the bundle yields null.
	 */
	String Account = "";
	String question_one = "";
	String question_two = "";
	String question_three = "";
	String answer_one = "";
	String answer_two = "";
	String answer_three = "";

	EditText textView02 = null;
	EditText textView04 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);

		// 获取传入的参数
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		Account = bundle.getString("Account");
		question_one = bundle.getString("question_one");
		question_two = bundle.getString("question_two");
		question_three = bundle.getString("question_three");
		answer_one = bundle.getString("answer_one");
		answer_two = bundle.getString("answer_two");
		answer_three = bundle.getString("answer_three");

		// Runs after setContentView, because initCtrl looks up views that exist only once the
		// layout is set.
		initCtrl();
	}

	// 发送重置密码请求
	private int sendResetPasswordCmd(String aac001, String question_one,
			String question_two, String question_three, String answer_one,
			String answer_two, String answer_three, String newpassword) {

		// Builds a POST to Constant.serverURL plus /LoginAction.do with method=resetPWD.
		// newpassword arrives already turned into an MD5 string by the OK handler.
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "resetPWD");
		reqParMap.put("aac001", aac001);
		reqParMap.put("question_one", question_one);
		reqParMap.put("question_two", question_two);
		reqParMap.put("question_three", question_three);
		reqParMap.put("answer_one", answer_one);
		reqParMap.put("answer_two", answer_two);
		reqParMap.put("answer_three", answer_three);
		reqParMap.put("newPWD", newpassword);
		reqPackage.reqParMap = reqParMap;

		reqPackage.reqTimeout = 30;
		// receivedResponse uses this tag to recognise the reply.
		reqPackage.tagString = "passwordReset";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// The indicator is dismissed in both receivedResponse and dataRequestError, so each
		// request path clears it. The only caller ignores the returned 1.
		showProgressIndicator(TAG, "数据加载中...");

		return 1;
	}

	// 请求错误处理
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);

		// Closes the indicator opened by sendResetPasswordCmd before showing the error text
		// carried in the bundle.
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	// 请求数据返回
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// Replies with any other tag are ignored but still return true.
		if (reqPackage.tagString.equals("passwordReset")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String message = appCode != 0 ? errMessage : "数据获取成功";

			// For example, appCode 3 shows the server's detail message and keeps the screen open,
			// while appCode 0 shows the success toast and returns to the main page.
			if (appCode != 0) {
				showToast(message);
			} else {
				showToast("重置密码成功");
			    popToMainPage();
		
			}
		}

		return true;
	}

	// 初始化控件
	@SuppressLint("NewApi")
	private void initCtrl() {
		createTitle("修改密码");

		// 初始化保存输入的值
		password.delete(0, password.length());

		// tvFocus and textView02 refer to the same view.
		tvFocus = (EditText) findViewById(R.id.TextView02);
		tvFocus.setOnClickListener(onClickListener);

		textView02 = (EditText) findViewById(R.id.TextView02);

		textView02.setOnClickListener(onClickListener);

		textView02.setOnDragListener(null);
		textView02.setOnHoverListener(null);

		// 只能用自定义键盘
		textView02.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView02.getWindowToken(), 0);
					textView02.setFocusable(true);
					textView02.requestFocus();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView02.getWindowToken(), 0);
					textView02.clearFocus();
				}

			}
		});
		// 只能用自定义键盘
		textView02.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textView02.getWindowToken(), 0);

				textView02.setFocusable(true);

				textView02.requestFocus();

				return false;
			}
		});
		textView04 = (EditText) findViewById(R.id.TextView04);
		textView04.setOnClickListener(onClickListener);

		textView04.setOnDragListener(null);
		textView02.setOnHoverListener(null);

		// 只能用自定义键盘
		textView04.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textView04.getWindowToken(), 0);

				textView04.setFocusable(true);

				textView04.requestFocus();

				return false;
			}
		});

		// 只能用自定义键盘
		textView04.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView04.getWindowToken(), 0);
					textView04.setFocusable(true);
					textView04.requestFocus();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView04.getWindowToken(), 0);
					textView04.clearFocus();
				}

			}
		});

		// 数字按钮1-9,Button10-->0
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

		Button btoK = (Button) findViewById(R.id.Button_OK); // 确认
		btoK.setOnClickListener(onClickListener);
		Button btCancel = (Button) findViewById(R.id.Button_CANCEL); // 取消
		btCancel.setOnClickListener(onClickListener);
		// Both buttons are made invisible. onClickEvent has no case for their ids.
		Button btForget = (Button) findViewById(R.id.button1); // 忘记密码
		btForget.setVisibility(View.INVISIBLE);
		btForget.setOnClickListener(onClickListener);
		Button btHelp = (Button) findViewById(R.id.button2); // 帮助
		btHelp.setVisibility(View.INVISIBLE);
		btHelp.setOnClickListener(onClickListener);
	}

	// 关联点击事件
	@Override
	protected void onClickEvent(View v) {
		// 震动
		SimpleVibratorHandler.Vibrate(getApplicationContext(), 30);
		// Every click vibrates first, then dispatches on the view id. Control then always reaches
		// the setText at the end.
		switch (v.getId()) {
		// Tapping a field makes it the target and reloads the buffer from its current text. For
		// example, if the field holds "12", tapping it and then pressing 3 makes the buffer "123",
		// which is written back to the field.
		case R.id.TextView04:// 第二个输入
			tvFocus = (EditText) v;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textView04.getWindowToken(), 0);
			password.delete(0, password.length());
			password.append(tvFocus.getText());
			break;
		case R.id.TextView02:
			tvFocus = (EditText) v;
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(textView04.getWindowToken(), 0);
			password.delete(0, password.length());
			password.append(tvFocus.getText());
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
		// Reads both fields directly rather than the buffer. An empty first field, or two entries
		// that differ, stops with a toast. Otherwise the MD5 string of the first entry is sent.
		case R.id.Button_OK:
			String newPassword = ((TextView) findViewById(R.id.TextView02))
					.getText().toString();
			String newPasswordOk = ((TextView) findViewById(R.id.TextView04))
					.getText().toString();
			if (newPassword.length() == 0) {
				showToast("请输入新密码！");
				break;
			}
			if (newPassword.equals(newPasswordOk)) {
	
				
				sendResetPasswordCmd(Account,  question_one,  question_two,
						 question_three,  answer_one,  answer_two,
						 answer_three,MD5Util.getMD5String(newPassword));
			} else {
				showToast("两次密码输入不一致！");
				break;
			}
			
			// Reached only when a request was sent, and it runs before the reply arrives.
			Constant.userInfMap.clear();
		
			break;
		// Works as backspace on the buffer and does nothing when the buffer is empty.
		case R.id.Button_CANCEL:
			if (password.length() > 0)
				password.deleteCharAt(password.length() - 1);
			break;

		}
		// Runs for every case, including OK. The target field therefore always shows the buffer's
		// contents after a click.
		tvFocus.setText(password.toString());

	}

	// 隐藏软键盘
	private void hiddenKeyboard(int editTextId) {
		// The cast throws if the id does not belong to an EditText. The keyboard is hidden using
		// that view's window token.
		EditText edit = (EditText) findViewById(editTextId);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

}
