/*
 * Shows an insurance payment order and takes the user through paying it without a card. On
 * creation the order is loaded. The user then requests an SMS code, types it in and enters a
 * payment password, and the order is committed. Server calls are scheduled with startDelayLanuch
 * under tags that delayRunAction sends to one of three request methods. Each method posts the
 * parameters with the per-screen DES key and the certificate's public key, decrypts the reply and
 * branches on resultcode. getShortMessageVerifyNum_flag, callPayCommitFlag and finalPayStatus
 * carry the flow state between these calls, the back key and the dialogs. onDestroy broadcasts the
 * outcome to the calling page.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.MyCountTimer;
import com.neusoft.hrssapp.util.RSAUtils;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.sihelper.R;

import framework.utilBase.CalculateUseableHeight;
import framework.utilBase.MD5Util;
import framework.utilBase.uiBase.BaseActivity;

import java.security.PublicKey;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 无卡支付界面
 */
public class PayWithoutCard_bak20170531 extends BaseActivity {

	// 定义消息标识

	public static String MESSAGE_RESERVATIONLISTPAY = "MESSAGE_RESERVATIONLISTPAY";

	/**
	 * Order id from the launching bundle; every request sends it, and it is shown as the order
	 * number.
	 */
	private String orderid;

	/**
	 * Order validation code from the launching bundle; every request sends it next to orderid.
	 */
	private String ordervalidcode;

	private String sino;

	/**
	 * Masked insurance number shown on screen; sentDataRequest1 builds it from sino.
	 */
	private String sino_show;

	/**
	 * Visit serial number returned by the order query and sent back unchanged with the payment
	 * commit; it stays "" until a query succeeds.
	 */
	private String busicycleno = "";

	private String akc264; // 总费用

	private String akc260; // 基金支付

	private String akc255; // 个人支付

	private String hospname = ""; // 商户名称

	private String createtime = ""; // 创建时间

	private String orderdesc = ""; // 订单描述

	private String phonevalidcode = "";    // 短信验证码

	private String paypwd = "";            // 支付密码;

	/**
	 * Upper-case MD5 hex of paypwd; the commit request sends this, never the typed password.
	 */
	private String paypwdmd5 = "";

	private String check_error_msg;

	/**
	 * Caller's page tag, appended to the broadcast action so the result goes out under an action
	 * specific to that caller.
	 */
	private String frompage;

	private TextView TextView_orderFee;

	private TextView TextView_miPayFee;

	private TextView TextView_userPayFee;

	private TextView TextView_merchantName;

	private TextView TextView_orderDescription;

	private TextView TextView_orderTime;

	private TextView TextView_orderNumber;

	private TextView TextView_miNumber;

	private Button Btn_getShortMessageVerifyNum;

	private EditText EditText_shortMessageVerifyNum;

	private Button Btn_confirmPay;

	/**
	 * Panel holding the password keypad. It is shown only after the SMS checks pass, and hidden
	 * again on finish, on cancel or on a retryable failure.
	 */
	private RelativeLayout RelativeLayout3;

	private PasswordView pwdView;

	/**
	 * Countdown of 60000 ms ticking every 1000 ms that keeps the SMS button locked; each accepted
	 * code request replaces it with a fresh instance.
	 */
	private MyTimer myTimer = null;

	/**
	 * Set only when the server accepts an SMS request; cleared when the commit reports a wrong SMS
	 * code, so confirm then demands a new code.
	 */
	private boolean getShortMessageVerifyNum_flag = false;// 获取验证码标识

	/**
	 * Public key read from the bundled certificate in onCreate and passed to every sendHttpRequest
	 * call.
	 */
	private PublicKey publickey = null;

	/**
	 * Base64 text of this screen's DES key; requests send it and decryptData uses it to open every
	 * reply.
	 */
	private String symmetricKey = null;

	/**
	 * True from the start of a commit until the server answers with a retryable code; the back key
	 * uses it to choose between NOTSURE and CANCEL.
	 */
	private Boolean callPayCommitFlag = false;

	/**
	 * Outcome reported to the caller. null or "" means undecided; the back key sets NOTSURE or
	 * CANCEL, and the commit sets SUCCESS or FAIL.
	 */
	private String finalPayStatus;

	/**
	 * onCreate appends frompage, so a frompage of "A" gives the action
	 * "PAYWITHOUTCARDRESULTBACKA".
	 */
	private String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";

	/**
	 * Decrypted reply of a successful commit; onDestroy attaches it to the broadcast only when the
	 * status is SUCCESS.
	 */
	private HashMap<String, Object> payResultHashMap;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_paywithoutcard);

		createTitle("医保电子支付");

		backButtonEnable = false;

		// 通过Bundle方式进行参数传递
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		// All three values come from the "parameterBundle" extra, which the caller has to supply.
		orderid = bundle.getString("orderid");
		ordervalidcode = bundle.getString("ordervalidcode");
		frompage = bundle.getString("frompage");

		PAYWITHOUTCARDRESULTBACK = PAYWITHOUTCARDRESULTBACK + frompage;
		/* 随机生成对称密钥并进行Base64编码 */
		byte[] secretKey = SigEncUtil.getDESKey();
		// Each screen instance generates its own DES key once and keeps it as Base64 text for all
		// three requests and their decryption.
		symmetricKey = Base64.encodeToString(secretKey, Base64.NO_WRAP);

		/* 公钥字符串--通过证书拿到公钥 */
		publickey = RSAUtils.getPubKeyFromCrt(this, RSAUtils.paywithoutcard_certificate_path);

		// 在主进程里执行http请求
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The request methods call HttpRequestService synchronously and update views directly, so
		// the thread policy is set to permit everything.
		StrictMode.setThreadPolicy(policy);

		// The indicator stays up until sentDataRequest1 dismisses it after the one-second delayed
		// order query.
		this.showProgressIndicator(TAG, "数据加载中...");

		// 调用查询请求
		this.startDelayLanuch(1000, "queryPayOrder");

		// 添加消息
		this.addMessage(MESSAGE_RESERVATIONLISTPAY);

		initView();

		rightButton = null;
	}

	private void initView() {
		TextView_orderFee = (TextView) findViewById(R.id.TextView_orderFee);
		TextView_miPayFee = (TextView) findViewById(R.id.TextView_miPayFee);
		TextView_userPayFee = (TextView) findViewById(R.id.TextView_userPayFee);
		TextView_merchantName = (TextView) findViewById(R.id.TextView_merchantName);
		TextView_orderDescription = (TextView) findViewById(R.id.TextView_orderDescription);
		TextView_orderTime = (TextView) findViewById(R.id.TextView_orderTime);
		TextView_orderNumber = (TextView) findViewById(R.id.TextView_orderNumber);
		TextView_miNumber = (TextView) findViewById(R.id.TextView_miNumber);

		EditText_shortMessageVerifyNum = (EditText) findViewById(R.id.EditText_shortMessageVerifyNum);

		Btn_getShortMessageVerifyNum = (Button) findViewById(R.id.Btn_getShortMessageVerifyNum);
		Btn_getShortMessageVerifyNum.setOnClickListener(onClickListener);

		Btn_confirmPay = (Button) findViewById(R.id.Btn_confirmPay);
		Btn_confirmPay.setOnClickListener(onClickListener);

		RelativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		// 计算虚拟按键高度
		CalculateUseableHeight jisuan = new CalculateUseableHeight();
		jisuan.getVirtuakeyHight(RelativeLayout3.getContext());
		// The keypad panel starts hidden; onClickEvent reveals it once a code has been requested
		// and typed in.
		RelativeLayout3.setVisibility(View.INVISIBLE);

		// A timer exists from the start, so onDestroy and the confirm branch can cancel it even if
		// no code was ever requested.
		myTimer = new MyTimer(60000, 1000);

		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {

				// A complete password greys out and disables confirm, so a second commit cannot
				// start; only a password or SMS error from the server re-enables it.
				Btn_confirmPay.setEnabled(false);
				Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));

				RelativeLayout3.setVisibility(View.INVISIBLE);

				paypwd = pwdView.getStrPassword();

				// The password is hashed and upper-cased here, and commitPayOrder then schedules
				// the actual request.
				paypwdmd5 = MD5Util.getMD5String(paypwd).toUpperCase();

				commitPayOrder();
			}
		});

		// 安全控件-取消事件
		pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling the keypad clears the password and unlocks the SMS button, because
				// confirm already stopped the countdown that would have unlocked it.
				pwdView.resetAfterCancel();
				paypwd = "";
				RelativeLayout3.setVisibility(View.INVISIBLE);
				Btn_getShortMessageVerifyNum.setText("重新获取");
				Btn_getShortMessageVerifyNum.setEnabled(true);
			}
		});

	}

	// 定义按钮监听
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		switch (v.getId()) {
			// 获取短信验证码
			case R.id.Btn_getShortMessageVerifyNum: {
				this.showProgressIndicator(TAG, "处理中...");
				// The SMS request runs one second later behind a progress indicator, and
				// sentDataRequest2 dismisses the indicator.
				this.startDelayLanuch(1000, "getShortMessageVerifyNum");
				break;
			}

			// 确定支付
			case R.id.Btn_confirmPay: {
				// 尚未获取短信验证码，进行错误提示
				if (!getShortMessageVerifyNum_flag) {
					check_error_msg = "请先获取短信验证码并输入！";
					showCheckErrorDialog(check_error_msg);
					break;
				}

				if (EditText_shortMessageVerifyNum.getText().toString() == null || EditText_shortMessageVerifyNum.getText().toString().equals("")) {
					check_error_msg = "请获取短信验证码并输入！";
					showCheckErrorDialog(check_error_msg);
					break;
				}

				// The code is captured at this point, so later edits to the field do not reach the
				// commit request.
				phonevalidcode = EditText_shortMessageVerifyNum.getText().toString();

				// Stopping the countdown leaves the SMS button disabled; it unlocks again only
				// through keypad cancel or a commit error.
				myTimer.cancel();

				// 隐藏键盘和光标
				View view = getCurrentFocus();
				hideSoftInput(view);

				// Showing the keypad is all confirm does; the commit starts from the keypad's
				// finish callback.
				RelativeLayout3.setVisibility(View.VISIBLE);

				break;
			}
		}

	}

	// 延迟执行指定方法
	@Override
	protected void delayRunAction(String tag) {
		// Tags map to the order query, the SMS request and the commit; any other tag does nothing.
		if (tag.equals("queryPayOrder")) {
			sentDataRequest1();
		} else if (tag.equals("getShortMessageVerifyNum")) {
			sentDataRequest2();
		} else if (tag.equals("commitPayOrder")) {
			sentDataRequest3();
		}
	}

	// 获取到密码后，开始调用
	private void commitPayOrder() {
		// The indicator shown here is dismissed by sentDataRequest3 on every path.
		this.showProgressIndicator(TAG, "处理中...");
		this.startDelayLanuch(1000, "commitPayOrder");
	}

	// 单击返回键
	@Override
	public boolean backKeyDownEvent() {
		// While undecided, the status becomes NOTSURE if a commit has started and CANCEL
		// otherwise, and a confirm dialog opens. Once decided, only SUCCESS or FAIL leave the
		// screen. Any other set value, such as the status while that dialog is open, is ignored.
		// The key is always consumed.
		if (finalPayStatus == null || finalPayStatus.equals("")) {
			if (callPayCommitFlag) {
				finalPayStatus = CommonConstant.FINALPAYSTATUS_NOTSURE;
			} else {
				finalPayStatus = CommonConstant.FINALPAYSTATUS_CANCEL;
			}
			showDialog();
			return true;
		} else {
			if (finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_SUCCESS) || finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_FAIL)) {
				goBackCallActivity();
			}
		}
		return true;
	}

	// 查询支付订单
	@SuppressWarnings("unchecked")
	private void sentDataRequest1() {
		// A null reply, a missing payload, a resultcode other than PAYSTATUS_0 or any exception
		// all lead to the retry-or-abandon dialog.
		boolean errorFlag = false;

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("transtype", "queryOrder");
		parameters.put("orderid", this.orderid);
		parameters.put("ordervalidcode", this.ordervalidcode);

		try {
			// getString throws when the reply has no "encrpteddata" key, and the catch below turns
			// that into an error.
			JSONObject result = HttpRequestService.sendHttpRequest(this, parameters, symmetricKey, publickey);
			if (result == null) {
				errorFlag = true;
			} else {
				String encrpteddata = result.getString("encrpteddata");

				if (encrpteddata == null) {
					errorFlag = true;
				} else {
					HashMap<String, Object> hashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);

					String resultcode;
					// A missing resultcode becomes "", which matches no status, so it is treated
					// as a failure.
					if (hashMap.get("resultcode") == null) {
						resultcode = "";
					} else {
						resultcode = hashMap.get("resultcode").toString();// 返回代码
					}

					String resultmsg;
					if (hashMap.get("resultmsg") == null) {
						resultmsg = "";
					} else {
						resultmsg = (String) hashMap.get("resultmsg");
					}

					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						// 订单总费用
						akc264 = (String) hashMap.get("akc264");

						// A missing or empty fund share or personal share is displayed as "0"; the
						// total akc264 has no such default.
						if (hashMap.get("akc260") == null || "".equals(hashMap.get("akc260"))) {
							akc260 = "0";
						} else {
							akc260 = (String) hashMap.get("akc260");
						}

						if (hashMap.get("akc255") == null || "".equals(hashMap.get("akc255"))) {
							akc255 = "0";
						} else {
							akc255 = (String) hashMap.get("akc255");
						}

						// 医保号
						sino = (String) hashMap.get("sino");
						// Masking keeps the first three characters and everything from index 7, so
						// "123456789012" becomes "123****89012". A sino shorter than 7 characters
						// throws, and the catch sends the user to the retry dialog.
						sino_show = sino.substring(0, 3) + "****" + sino.substring(7);

						// 就诊流水号
						busicycleno = (String) hashMap.get("busicycleno");

						hospname = (String) hashMap.get("hospname");

						createtime = (String) hashMap.get("createtime");

						orderdesc = (String) hashMap.get("orderdesc");

						TextView_orderFee.setText(akc264 + "元");
						TextView_miPayFee.setText(akc260 + "元");
						TextView_userPayFee.setText(akc255 + "元");
						TextView_merchantName.setText(hospname);
						TextView_orderDescription.setText(orderdesc);
						TextView_orderTime.setText(createtime);
						TextView_orderNumber.setText(orderid);
						TextView_miNumber.setText(sino_show);
					} else {
						errorFlag = true;
					}

				}
			}
		} catch (Exception e) {
			errorFlag = true;
		}

		// The indicator is dismissed on every path before any dialog appears.
		this.dismissProgressIndicator(TAG);

		if (errorFlag) {
			showDialog2();
		}
	}

	// 调用支付服务平台获取短信验证码
	@SuppressWarnings("unchecked")
	private void sentDataRequest2() {

		boolean errorFlag = false;
		// Replies that are missing or unreadable, and exceptions, get fixed texts; a rejected
		// request shows the server's resultmsg instead.
		String errorMessage = "";

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("transtype", "payApply");
		parameters.put("orderid", this.orderid);
		parameters.put("ordervalidcode", this.ordervalidcode);

		try {

			JSONObject result = HttpRequestService.sendHttpRequest(this, parameters, symmetricKey, publickey);
			if (result == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重新获取短信验证码！";
			} else {
				String encrpteddata = result.getString("encrpteddata");

				if (encrpteddata == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重新获取短信验证码！";
				} else {
					HashMap<String, Object> hashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);

					String resultcode;
					if (hashMap.get("resultcode") == null) {
						resultcode = "";
					} else {
						resultcode = hashMap.get("resultcode").toString();// 返回代码
					}

					String resultmsg;
					if (hashMap.get("resultmsg") == null) {
						resultmsg = "";
					} else {
						resultmsg = (String) hashMap.get("resultmsg");
					}

					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						getShortMessageVerifyNum_flag = true;

						// A fresh countdown starts on every accepted request, and the button stays
						// disabled until the timer's onFinish unlocks it.
						myTimer = new MyTimer(60000, 1000);
						myTimer.start();

						Btn_getShortMessageVerifyNum.setEnabled(false);
					} else {
						errorFlag = true;
						errorMessage = resultmsg;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重新获取短信验证码！";
		}

		this.dismissProgressIndicator(TAG);

		if (errorFlag) {
			showErrorDialog(errorMessage);
		}
	}

	// 调用支付服务平台支付提交
	@SuppressWarnings("unchecked")
	private void sentDataRequest3() {

		// The flag is set before sending, so a back press from here on reports NOTSURE unless a
		// retryable code clears it.
		this.callPayCommitFlag = true;

		boolean errorFlag = false;
		String errorMessage = "";

		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("transtype", "outpatientPayment");
		parameters.put("orderid", this.orderid);
		parameters.put("ordervalidcode", this.ordervalidcode);
		parameters.put("phonevalidcode", this.phonevalidcode);
		parameters.put("paypwd", this.paypwdmd5);
		parameters.put("busicycleno", this.busicycleno);

		try {

			JSONObject result = HttpRequestService.sendHttpRequest(this, parameters, symmetricKey, publickey);
			if (result == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else {
				String encrpteddata = result.getString("encrpteddata");

				if (encrpteddata == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else {

					HashMap<String, Object> hashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);

					String resultcode;
					if (hashMap.get("resultcode") == null) {
						resultcode = "";
					} else {
						resultcode = hashMap.get("resultcode").toString();// 返回代码
					}

					String resultmsg;
					if (hashMap.get("resultmsg") == null) {
						resultmsg = "";
					} else {
						resultmsg = (String) hashMap.get("resultmsg");
					}

					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {

						// On success the reply is kept for the broadcast, and the dialog's only
						// button returns to the caller.
						this.finalPayStatus = CommonConstant.FINALPAYSTATUS_SUCCESS;

						this.payResultHashMap = hashMap;

						String msg = "支付成功！";

						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle("支付结果");

						builder.setMessage(msg);

						builder.setInverseBackgroundForced(true);

						builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								goBackCallActivity();
							}
						});

						builder.create().show();

					} else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {
						// 支付密码错误，重新支付
						callPayCommitFlag = false;

						// Password error: nothing was paid, so the flag is cleared, the keypad is
						// reset and hidden, and confirm is enabled again. The typed SMS code can
						// be reused.
						errorFlag = true;
						errorMessage = resultmsg;

						pwdView.resetAfterCancel();

						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));

					} else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_3)) {
						// 短信验证码错误，重新获取
						callPayCommitFlag = false;

						// SMS code error: on top of the password reset, the code flag is cleared,
						// so confirm refuses until a new code is requested.
						errorFlag = true;
						errorMessage = resultmsg;

						getShortMessageVerifyNum_flag = false;
						Btn_getShortMessageVerifyNum.setText("重新获取");

						Btn_getShortMessageVerifyNum.setEnabled(true);

						pwdView.resetAfterCancel();

						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);

						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));

					} else {
						// Any other code is final: the status becomes FAIL and errorFlag stays
						// false, so only the result dialog appears.
						errorFlag = false;
						errorMessage = resultmsg;

						this.finalPayStatus = CommonConstant.FINALPAYSTATUS_FAIL;

						String msg = "支付失败！失败原因：" + resultmsg;

						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle("支付结果");

						builder.setMessage(msg);

						builder.setInverseBackgroundForced(true);

						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								goBackCallActivity();
							}
						});

						builder.create().show();
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}

		this.dismissProgressIndicator(TAG);

		if (errorFlag) {
			// After any error the SMS button shows "重新获取" and is enabled, so the user can request
			// a new code.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
			showErrorDialog(errorMessage);
		}
	}

	// 点击事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹球或者实体按键等会动的View）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			// On each touch-down, the keyboard closes when an EditText has focus and the touch
			// lands outside it; the event is still passed on.
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否点击了EditText以外的区域，需要关闭键盘
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are exclusive: for left 100 and width 200, right is 300, and a touch at x 300
			// counts as outside.
			return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
		}
		return false;
	}

	// 隐藏键盘
	private void hideSoftInput(View view) {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 确定放弃本次支付界面
	public void showDialog() {

		// The confirm, hint and error dialogs are built on getParent() rather than on this
		// activity.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("您确定放弃本次支付吗？");
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Both "取消" and dismissing the dialog reset the status to "", so the next back
				// press asks again.
				finalPayStatus = "";
			}
		});
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

				finalPayStatus = "";
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Leaving keeps the NOTSURE or CANCEL status that the back key set, and onDestroy
				// broadcasts it.
				goBackCallActivity();
			}
		});
		builer.create().show();
	}

	// 返回到调用者界面
	public void goBackCallActivity() {
		pop();
	}

	// 页面销毁，发广播
	@Override
	protected void onDestroy() {
		// The countdown is stopped before the result broadcast goes out.
		myTimer.cancel();
		Intent intent = new Intent(PAYWITHOUTCARDRESULTBACK);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("finalPayStatus", finalPayStatus);            // 支付结果
		// Only a SUCCESS status carries the result map; otherwise the bundle holds just the
		// status, which is null if nothing set it.
		if (CommonConstant.FINALPAYSTATUS_SUCCESS.equals(finalPayStatus)) {
			bundle.putSerializable("payResultHashMap", payResultHashMap); // 支付结果数据
		}

		intent.putExtra("finalPayStatusBundle", bundle);
		this.sendBroadcast(intent);

		super.onDestroy();
	}

	public void showCheckErrorDialog(String errorMsg) {

		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(errorMsg);

		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builer.create().show();
	}

	public void showErrorDialog(String errorMsg) {

		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(errorMsg);

		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builer.create().show();
	}

	// 获取支付信息失败，请求平台支付订单
	public void showDialog2() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());

		builer.setTitle("获取支付订单异常！");

		builer.setPositiveButton("放弃支付", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Abandoning after a failed query reports CANCEL to the caller.
				finalPayStatus = CommonConstant.FINALPAYSTATUS_CANCEL;
				goBackCallActivity();
			}
		});

		builer.setNegativeButton("重新获取", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Retrying runs the same delayed query path that onCreate scheduled.
				reQueryPayOrder();
			}
		});

		builer.create().show();
	}

	// 重新请求支付订单
	private void reQueryPayOrder() {
		this.showProgressIndicator(TAG, "数据加载中...");

		// 调用查询请求
		this.startDelayLanuch(1000, "queryPayOrder");
	}

	// 计时器
	class MyTimer extends MyCountTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 计时完成时触发
		@Override
		public void onFinish() {
			// When the countdown ends the button is relabelled and unlocked, so a new code can be
			// requested.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished, int percent) {
			// The label subtracts one second before dividing: 59500 ms left gives (59500 - 1000) /
			// 1000 = 58, shown as "58秒".
			Btn_getShortMessageVerifyNum.setText(String.valueOf((millisUntilFinished - 1000) / 1000) + "秒");
		}

	}

}
