/*
 * Runs a medical-insurance electronic payment for one order whose id and validation code arrive in
 * the "parameterBundle" extra, and reports the outcome by broadcast when the activity is
 * destroyed. Each server call is queued through startDelayLanuch and routed by delayRunAction to
 * one of four request methods, each of which sends a parameter map with this instance's symmetric
 * key and certificate public key, decrypts the "encrpteddata" reply and branches on "resultcode".
 * The order query must succeed first because it fills paymenttype and busicycleno: paymenttype
 * decides whether an SMS code is required and which commit request runs, and busicycleno is sent
 * back with the commit. Completing the six-digit PasswordView triggers the commit. finalPayStatus,
 * callPayCommitFlag and getShortMessageVerifyNum_flag are shared between the request methods, the
 * back key and the dialogs.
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
 * 无卡就医电子支付
 *
 */
public class PayWithoutCardCommon extends BaseActivity {

	private TextView TextView_orderFee;// 订单金额
	private TextView TextView_miPayFee;// 医保支付
	private TextView TextView_userPayFee;// 患者自付
	private TextView TextView_merchantName;// 商户名称
	private TextView TextView_orderDescription;// 订单描述
	private TextView TextView_orderTime;// 订单时间
	private TextView TextView_orderNumber;// 订单号
	private TextView TextView_miNumber;// 医保卡号

	private RelativeLayout RelativeLayout1_7;// 输入短信验证码布局
	private EditText EditText_shortMessageVerifyNum;// 输入短信验证码框
	private Button Btn_getShortMessageVerifyNum;// 获取短信验证码
	private Button Btn_confirmPay;// 确认支付按钮
	private RelativeLayout RelativeLayout3;// 支付密码
	private PasswordView pwdView; // 密码输入框

	/* API接口需要传递的入参字段 */
	private String phonevalidcode = "";// 短信验证码
	/**
	 * Counts 60 s in 1 s ticks; a new instance replaces it on each successful SMS request, and
	 * onDestroy cancels whichever one is current.
	 */
	private MyTimer myTimer = null;// 倒计时
	/**
	 * Set true only when payApply succeeds and cleared when the server reports an expired code; in
	 * SMS mode the confirm button is refused while it is false.
	 */
	private boolean getShortMessageVerifyNum_flag = false;
	public static String MESSAGE_RESERVATIONLISTPAY = "PAYWITHOUTCARDCOMMON";
	private String check_error_msg;

	/* API接口需要传递的入参字段 */
	private String busicycleno = "";// 流水号
	private String hospname = "";// 医院名称
	private String createtime = "";// 订单创建时间
	private String orderdesc = "";// 订单描述
	private String paymenttype = "";// 支付类型
	private String paypwd = "";// 支付密码
	private String paypwdmd5 = "";// 支付密码md5
	/**
	 * Public key and symmetric key are passed together on every request, and the same symmetric
	 * key decrypts every reply.
	 */
	private PublicKey publickey = null;
	private String symmetricKey = null;

	/**
	 * Set true as a commit request starts and reset only by the timeout and expired-code results,
	 * so the back key can tell "maybe paid" (NOTSURE) from "never submitted" (CANCEL).
	 */
	private Boolean callPayCommitFlag = false;// flag，判断是否已提交支付
	/**
	 * Holds the decrypted success reply; onDestroy adds it to the broadcast only when
	 * finalPayStatus is SUCCESS.
	 */
	private HashMap<String, Object> payResultHashMap;
	/**
	 * Null or empty means undecided; commits set SUCCESS or FAIL, the back key sets CANCEL or
	 * NOTSURE, and closing the abandon dialog without confirming sets it back to "".
	 */
	private String finalPayStatus;// 最终支付状态
	/**
	 * Broadcast action for the result; onCreate appends frompage, so frompage "A" gives the action
	 * "PAYWITHOUTCARDRESULTBACKA".
	 */
	private String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";

	private String orderid;
	private String ordervalidcode;
	private String frompage;// 标示支付结果返回时回传到哪个activity
	private String akc264;// 订单金额
	private String akc260;// 医保支付
	private String akc255;// 患者自付
	private String sino;// 医保卡号
	private String sino_show;// 医保卡号（显示样式
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* activiy基础信息初始化 */
		setContentView(R.layout.activity_registration_paywithoutcardcommon);
		createTitle("医保电子支付");
		backButtonEnable = false;
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		orderid = bundle.getString("orderid");
		ordervalidcode = bundle.getString("ordervalidcode");
		frompage = bundle.getString("frompage");
		// Gives each caller its own action, so only the receiver registered for this frompage gets
		// the result.
		PAYWITHOUTCARDRESULTBACK += frompage;

		// A fresh DES key per activity instance, Base64-encoded without line breaks, travels with
		// each request and decrypts each reply.
		symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(), Base64.NO_WRAP);
		publickey = RSAUtils.getPubKeyFromCrt(this,
				RSAUtils.paywithoutcard_certificate_path);
		/* 以下两句代码允许在主线程中进行网络请求 */
		android.os.StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		android.os.StrictMode.setThreadPolicy(policy);

		// sentDataRequest1 writes into the views that initView looks up below, so the delayed
		// query must not run before initView has returned.
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "queryPayOrder");
		/* 添加消息响应 */
		addMessage(MESSAGE_RESERVATIONLISTPAY);
		// 初始化activity基本信息
		initView();
		rightButton = null;
	}

	/**
	 * 初始化界面布局
	 */
	private void initView() {
		TextView_orderFee = (TextView) findViewById(R.id.TextView_orderFee);
		TextView_miPayFee = (TextView) findViewById(R.id.TextView_miPayFee);
		TextView_userPayFee = (TextView) findViewById(R.id.TextView_userPayFee);
		TextView_merchantName = (TextView) findViewById(R.id.TextView_merchantName);
		TextView_orderDescription = (TextView) findViewById(R.id.TextView_orderDescription);
		TextView_orderTime = (TextView) findViewById(R.id.TextView_orderTime);
		TextView_orderNumber = (TextView) findViewById(R.id.TextView_orderNumber);
		TextView_miNumber = (TextView) findViewById(R.id.TextView_miNumber);

		RelativeLayout1_7 = (RelativeLayout) findViewById(R.id.RelativeLayout1_7);
		EditText_shortMessageVerifyNum = (EditText) findViewById(R.id.EditText_shortMessageVerifyNum);
		Btn_getShortMessageVerifyNum = (Button) findViewById(R.id.Btn_getShortMessageVerifyNum);
		Btn_getShortMessageVerifyNum.setOnClickListener(onClickListener);
		// The SMS row stays hidden until the order query reports the SMS-plus-password payment
		// type.
		RelativeLayout1_7.setVisibility(View.INVISIBLE);
		Btn_confirmPay = (Button) findViewById(R.id.Btn_confirmPay);
		Btn_confirmPay.setOnClickListener(onClickListener);
		RelativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		CalculateUseableHeight calculate = new CalculateUseableHeight();
		calculate.getVirtuakeyHight(RelativeLayout3.getContext());
		// The password panel stays hidden until the confirm button passes its checks.
		RelativeLayout3.setVisibility(View.INVISIBLE);
		// Created here so onDestroy has a timer to cancel even when no SMS code was ever
		// requested.
		myTimer = new MyTimer(60000, 1000);
		// 支付密码输入框
		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		// 监听确认密码是否6位,如果是6位的话,会将所输入的密码return到回调里
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// Disables and greys the confirm button so no second submission can start while
				// this one is pending; the commit's timeout and expired-code branches turn it back
				// on.
				Btn_confirmPay.setEnabled(false);
				Btn_confirmPay.setBackgroundColor(getResources().getColor(
						R.color.gray_bfbfbf));
				RelativeLayout3.setVisibility(View.INVISIBLE);
				paypwd = pwdView.getStrPassword();
				// Only the uppercase MD5 hex of the entered password is sent, as "paypwd", by both
				// commit requests.
				paypwdmd5 = MD5Util.getMD5String(paypwd).toUpperCase();
				commitPayOrder();
			}
		});

		pwdView.getCancelImageView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling password entry clears it and re-enables the SMS button,
						// because confirm stopped the countdown and the user may need a new code.
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_getShortMessageVerifyNum.setText("重新获取");
						Btn_getShortMessageVerifyNum.setEnabled(true);
					}
				});
	}

	/**
	 * <p>
	 * viewOnClick处理
	 */
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		// The SMS button only schedules the request; confirm checks its preconditions and then
		// reveals the password panel.
		switch (v.getId()) {
		case R.id.Btn_getShortMessageVerifyNum:// 获取短信验证码
			showProgressIndicator(TAG, "处理中...");
			startDelayLanuch(1000, "getShortMessageVerifyNum");
			break;
		case R.id.Btn_confirmPay:// 确认支付
			if (paymenttype
					.equals(CommonConstant.PAYWITHOUTCARD_PAYMENTTYPE_SMSANDPAYPWD)) {// 短信验证码支付
				// In SMS mode a code must have been requested successfully and typed in; each
				// failed check breaks out before the panel is shown. In password-only mode, or
				// with any other paymenttype, the panel opens at once.
				if (!getShortMessageVerifyNum_flag) {
					check_error_msg = "请先获取短信验证码并输入！";
					showCheckErrorDialog(check_error_msg);
					break;
				} else {
					if (EditText_shortMessageVerifyNum.getText().toString() == null
							|| EditText_shortMessageVerifyNum.getText()
									.toString().equals("")) {
						check_error_msg = "请输入短信验证码！";
						showCheckErrorDialog(check_error_msg);
						break;
					} else {
						phonevalidcode = EditText_shortMessageVerifyNum
								.getText().toString();
						// Stops the countdown once the code has been taken for this payment
						// attempt.
						myTimer.cancel();
						// 隐藏短信验证码软键盘
						View view = getCurrentFocus();
						hideSoftInput(view);
					}
				}
			}
			// Showing this panel is the only route to password entry, whose completion triggers
			// the commit.
			RelativeLayout3.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	protected void delayRunAction(String what) {
		// Receives the keys queued by startDelayLanuch; the same keys must be used on both sides.
		if (what.equals("queryPayOrder")) {// 获取支付单号信息
			this.sentDataRequest1();
		} else if (what.equals("getShortMessageVerifyNum")) {// 获取短信验证码
			this.sentDataRequest2();
		} else if (what.equals("commitPayOrder")) {// 提交支付单号（确认支付）
			// The commit request is chosen by the paymenttype from the order query; if it matches
			// neither constant, no request is sent.
			if (paymenttype
					.equals(CommonConstant.PAYWITHOUTCARD_PAYMENTTYPE_SMSANDPAYPWD)) {// 短信验证码支付
				this.sentDataRequest3();
			} else if (paymenttype
					.equals(CommonConstant.PAYWITHOUTCARD_PAYMENTTYPE_PAYPWD)) {// 支付密码支付
				this.sentDataRequest4();
			}
		}
	}

	private void commitPayOrder() {// 最后确定支付
		// Runs the commit through the same delayed path as the other requests, behind a progress
		// indicator.
		showProgressIndicator(TAG, "处理中...");
		startDelayLanuch(1000, "commitPayOrder");
	}

	/**
	 * 返回按钮的响应事件
	 */
	public boolean backKeyDownEvent() {
		// A first press with no decided status records NOTSURE if a commit was sent, else CANCEL,
		// and asks for confirmation; closing that dialog without confirming resets the status, so
		// the next press asks again. SUCCESS or FAIL leaves directly. The key is always consumed.
		if (finalPayStatus == null || finalPayStatus.equals("")) {
			if (callPayCommitFlag) {
				finalPayStatus = CommonConstant.FINALPAYSTATUS_NOTSURE;
			} else {
				finalPayStatus = CommonConstant.FINALPAYSTATUS_CANCEL;
			}
			showDialog();
		} else if (finalPayStatus
				.equals(CommonConstant.FINALPAYSTATUS_SUCCESS)
				|| finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_FAIL)) {
			goBackCallActivity();
		}
		return true;
	}
	/**
	 * 1.获取支付单号的各种信息
	 */
	@SuppressWarnings("deprecation")
	private void sentDataRequest1() {// 获取支付单号信息
		boolean errorFlag = false;
		/* 设置入参字段 */
		HashMap<String, String> inputParameter = new HashMap<String, String>();
		// Order query: transtype "queryOrder" plus the order id and validation code from the
		// launching bundle.
		inputParameter.put("transtype", "queryOrder");// 交易类型
		inputParameter.put("orderid", orderid);
		inputParameter.put("ordervalidcode", ordervalidcode);// 支付请求的验证码

		try {
			// 调用接口进行信息采集
			JSONObject returnJsonObject = HttpRequestService.sendHttpRequest(
					this, inputParameter, symmetricKey, publickey);
			// Every failure, whether no reply, no encrypted data, a non-success code or any
			// exception, ends in showDialog2, which offers retry or abandon.
			if (returnJsonObject == null) {
				errorFlag = true;
			} else {
				String encrpteddata = returnJsonObject
						.getString("encrpteddata");
				if (encrpteddata == null) {
					errorFlag = true;
				} else {
					HashMap<String, Object> returnHashMap = HttpRequestService
							.decryptData(this, encrpteddata, symmetricKey);
					// Calling toString lets a non-string code still compare; a missing code
					// becomes "" and counts as failure.
					String resultcode = returnHashMap.get("resultcode") == null ? ""
							: returnHashMap.get("resultcode").toString();
					String resultmsg = returnHashMap.get("resultmsg") == null ? ""
							: (String) returnHashMap.get("resultmsg");
					if (resultcode
							.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {// 成功
						akc264 = (String) returnHashMap.get("akc264");//订单费用
						// Missing or empty insurance and self-pay amounts default to "0", so their
						// labels read "0元"; the order total gets no default.
						if (returnHashMap.get("akc260") != null
								&& !"".equals(returnHashMap.get("akc260"))) {
							akc260 = (String) returnHashMap.get("akc260");//医保支付
						} else {
							akc260 = "0";
						}
						if (returnHashMap.get("akc255") != null
								&& !"".equals(returnHashMap.get("akc255"))) {
							akc255 = (String) returnHashMap.get("akc255");//患者自付
						} else {
							akc255 = "0";
						}
						sino = (String) returnHashMap.get("sino");
						// Masks the card number by keeping the first three characters, inserting
						// "****" and resuming at index 7; "123456789012" becomes "123****89012".
						sino_show = sino.substring(0, 3) + "****"
								+ sino.substring(7);
						busicycleno = (String) returnHashMap.get("busicycleno");
						hospname = (String) returnHashMap.get("hospname");
						createtime = (String) returnHashMap.get("createtime");
						orderdesc = (String) returnHashMap.get("orderdesc");
						// Stored for the confirm checks and for delayRunAction's choice of commit
						// request.
						paymenttype = (String) returnHashMap.get("paymenttype");

						TextView_orderFee.setText(akc264 + "元");
						TextView_miPayFee.setText(akc260 + "元");
						TextView_userPayFee.setText(akc255 + "元");
						TextView_merchantName.setText(hospname);
						TextView_orderDescription.setText(orderdesc);
						TextView_orderTime.setText(createtime);
						TextView_orderNumber.setText(orderid);
						TextView_miNumber.setText(sino_show);
						// Only the SMS-plus-password type reveals the SMS code row.
						if (paymenttype
								.equals(CommonConstant.PAYWITHOUTCARD_PAYMENTTYPE_SMSANDPAYPWD)) {// 短信验证码支付
							RelativeLayout1_7.setVisibility(View.VISIBLE);
						}

					} else {
						errorFlag = true;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
		}

		/* 关闭进度提示条 */
		dismissProgressIndicator(TAG);

		if (errorFlag) {
			showDialog2();
		}
	}

	/**
	 * 2.获取短信验证码
	 */
	@SuppressWarnings("deprecation")
	private void sentDataRequest2() {// 获取短信验证码
		boolean errorFlag = false;
		String error_msg = "";
		/* 设置入参字段 */
		HashMap<String, String> inputParameter = new HashMap<String, String>();
		// "payApply" asks the server to send the SMS code for this order.
		inputParameter.put("transtype", "payApply");// 交易类型
		inputParameter.put("orderid", orderid);
		inputParameter.put("ordervalidcode", ordervalidcode);// 支付请求的验证码

		try {
			// 调用接口进行信息采集
			JSONObject returnJsonObject = HttpRequestService.sendHttpRequest(this, inputParameter, symmetricKey, publickey);
			if (returnJsonObject == null) {
				error_msg = "服务异常，请稍后重新获取短信验证码！";
				errorFlag = true;
			} else {
				String encrpteddata = returnJsonObject.getString("encrpteddata");
				if (encrpteddata == null) {
					error_msg = "服务异常，请稍后重新获取短信验证码！";
					errorFlag = true;
				} else {
					HashMap<String, Object> returnHashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					String resultcode=returnHashMap.get("resultcode")==null?"":returnHashMap.get("resultcode").toString();
					String resultmsg=returnHashMap.get("resultmsg")==null?"":(String) returnHashMap.get("resultmsg");
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {// 成功
						// On success the button stays disabled until the countdown finishes, the
						// server reports an expired code, or password entry is cancelled.
						getShortMessageVerifyNum_flag = true;
						myTimer = new MyTimer(60000, 1000);
						myTimer.start();
						Btn_getShortMessageVerifyNum.setEnabled(false);// 按钮不可用，倒计时结束后才能重新获取
					} else {
						// For a non-success code the server's own message is shown unchanged.
						error_msg = resultmsg;
						errorFlag = true;
					}
				}
			}
		} catch (Exception e) {
			error_msg = "网络异常，请稍后重新获取短信验证码！";
			errorFlag = true;
		}

		/* 关闭进度提示条 */
		dismissProgressIndicator(TAG);

		if (errorFlag) {
			showErrorDialog(error_msg);
		}
	}

	/***
	 * 调用后台接口进行提交 短信验证码支付
	 */
	@SuppressWarnings("deprecation")
	private void sentDataRequest3() {// 提交支付单号（确认支付）
		// Set before sending, so a back press after this point is recorded as NOTSURE rather than
		// CANCEL.
		callPayCommitFlag = true;
		boolean errorFlag = false;
		String error_msg = "";
		HashMap<String, String> inputParameter = new HashMap<String, String>();
		// SMS payment sends the typed code, the hashed password and the busicycleno from the order
		// query.
		inputParameter.put("transtype", "outpatientPayment");
		inputParameter.put("orderid", orderid);
		inputParameter.put("ordervalidcode", ordervalidcode);
		inputParameter.put("phonevalidcode", phonevalidcode);
		inputParameter.put("paypwd", paypwdmd5);
		inputParameter.put("busicycleno", busicycleno);

		try {//发请求到服务器
			// 调用接口进行信息采集
			JSONObject returnJsonObject = HttpRequestService.sendHttpRequest(this, inputParameter, symmetricKey, publickey);
			if (returnJsonObject == null) {
				error_msg = "服务异常，请稍后重试！";
				errorFlag = true;
			} else {
				String encrpteddata = returnJsonObject.getString("encrpteddata");
				if (encrpteddata == null) {
					error_msg = "服务异常，请稍后重试！";
					errorFlag = true;
				} else {
					HashMap<String, Object> returnHashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					String resultcode=returnHashMap.get("resultcode")==null?"":returnHashMap.get("resultcode").toString();
					String resultmsg=returnHashMap.get("resultmsg")==null?"":(String) returnHashMap.get("resultmsg");
					AlertDialog.Builder builder;
					String msg;//提示信息
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {// 支付成功
						// Success stores status and reply and offers only "返回"; the result reaches
						// the caller through onDestroy's broadcast.
						finalPayStatus = CommonConstant.FINALPAYSTATUS_SUCCESS;
						payResultHashMap = returnHashMap;
						msg = "支付成功！";
						builder = new AlertDialog.Builder(this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);// 提示信息
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();// 消除对话框
								goBackCallActivity();// 返回调用此支付流程的Activity
							}
						});
						builder.create().show();
					} else if (resultcode.equals(
										CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {// 支付结果超时
                        // Timeout (status 1) counts as not submitted: the password is cleared and
                        // confirm is re-enabled so the user can try again, and the server message
                        // appears in an error dialog.
                        error_msg = resultmsg;
                        errorFlag = true;
                        callPayCommitFlag = false;//支付按钮可以给点击
                        /* 按钮恢复初始状态 */
                        pwdView.resetAfterCancel();
                        paypwd = "";
                        RelativeLayout3.setVisibility(View.INVISIBLE);
                        Btn_confirmPay.setEnabled(true);
                        Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else if (resultcode.equals(
										CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_3)) {// 短信验证码失效（提示且要求重新申请验证码
                        error_msg = resultmsg;
                        errorFlag = true;
                        // Expired code (status 3) also resets the SMS state, so confirm is refused
                        // until a new code is requested.
                        getShortMessageVerifyNum_flag = false;// 失效了
                        Btn_getShortMessageVerifyNum.setText("重新获取");
                        Btn_getShortMessageVerifyNum.setEnabled(true);// 按钮可用，不用等倒计时结束就能重新获取
                        callPayCommitFlag = false;
                        /* 按钮恢复初始状态 */
                        pwdView.resetAfterCancel();
                        paypwd = "";
                        RelativeLayout3.setVisibility(View.INVISIBLE);
                        Btn_confirmPay.setEnabled(true);
                        Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else {// 支付失败，不包含“短信验证码失效”、“支付结果超时”。
						error_msg = resultmsg;
						// Any other code is a final failure, shown in its own result dialog;
						// errorFlag stays false so no second error dialog appears.
						errorFlag = false;
						finalPayStatus = CommonConstant.FINALPAYSTATUS_FAIL;
						msg = "支付失败！失败原因：" + resultmsg;
						builder = new AlertDialog.Builder(this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);// 提示信息
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();// 消除对话框
								goBackCallActivity();// 返回调用此支付流程的Activity
							}
						});
						builder.create().show();
					}
				}
			}
		} catch (Exception e) {
			error_msg = "网络异常，请稍后重试！";
			errorFlag = true;
		}

		/* 关闭进度提示条 */
		dismissProgressIndicator(TAG);

		if (errorFlag) {
			// On every error path, including network exceptions, the SMS button is relabelled and
			// enabled so a new code can be requested.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
			showErrorDialog(error_msg);
		}
	}

	/***
	 * 调用后台接口进行提交 支付密码支付
	 */
	@SuppressWarnings("deprecation")
	private void sentDataRequest4() {// 提交支付单号（确认支付）
		callPayCommitFlag = true;
		boolean errorFlag = false;
		String error_msg = "";
		HashMap<String, String> inputParameter = new HashMap<String, String>();
		// Password-only payment: same fields as the SMS commit but without phonevalidcode.
		inputParameter.put("transtype", "quickOutpatientPayment");
		inputParameter.put("orderid", orderid);
		inputParameter.put("ordervalidcode", ordervalidcode);
		inputParameter.put("paypwd", paypwdmd5);
		inputParameter.put("busicycleno", busicycleno);

		try {
			// 调用接口进行信息采集
			JSONObject returnJsonObject = HttpRequestService.sendHttpRequest(
					this, inputParameter, symmetricKey, publickey);
			if (returnJsonObject == null) {
				error_msg = "服务异常，请稍后重试！";
				errorFlag = true;
			} else {
				String encrpteddata = returnJsonObject
						.getString("encrpteddata");
				if (encrpteddata == null) {
					error_msg = "服务异常，请稍后重试！";
					errorFlag = true;
				} else {
					HashMap<String, Object> returnHashMap = HttpRequestService
							.decryptData(this, encrpteddata, symmetricKey);
					String resultcode = returnHashMap.get("resultcode") == null ? "": returnHashMap.get("resultcode").toString();
					String resultmsg = returnHashMap.get("resultmsg") == null ? "": (String) returnHashMap.get("resultmsg");
					AlertDialog.Builder builder;
					String msg;
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {// 支付成功
						finalPayStatus = CommonConstant.FINALPAYSTATUS_SUCCESS;
						payResultHashMap = returnHashMap;
						msg = "支付成功！";
						builder = new AlertDialog.Builder(this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);// 提示信息
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("返回",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();// 消除对话框
												goBackCallActivity();// 返回调用此支付流程的Activity
											}
										});
						builder.create().show();
					} else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {// 支付结果超时
						// Only timeout (status 1) allows a retry here; every code other than 0 and
						// 1 is treated as a final failure below.
						error_msg = resultmsg;
						errorFlag = true;
						callPayCommitFlag = false;
						/* 按钮恢复初始状态 */
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else {// 支付失败，不包含“支付结果超时”。
						error_msg = resultmsg;
						errorFlag = false;
						finalPayStatus = CommonConstant.FINALPAYSTATUS_FAIL;
						msg = "支付失败！失败原因：" + resultmsg;
						builder = new AlertDialog.Builder(this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);// 提示信息
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();// 消除对话框
										goBackCallActivity();// 返回调用此支付流程的Activity
									}
								});
						builder.create().show();
					}
				}
			}
		} catch (Exception e) {
			// Unlike the SMS commit, errors here leave the SMS button alone, since this mode never
			// uses it.
			error_msg = "网络异常，请稍后重试！";
			errorFlag = true;
		}

		/* 关闭进度提示条 */
		dismissProgressIndicator(TAG);

		if (errorFlag) {
			showErrorDialog(error_msg);
		}
	}

	/**
	 * 关闭软键盘-----以下为函数内执行的流程
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down outside the focused EditText the keyboard is hidden; the event is still
		// passed on unchanged.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// The EditText's bounds come from its window position; with left 20 and width 100,
			// right is 120.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge, x = 120 in that example,
			// counts as outside and hides the keyboard.
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// Null focus or a non-EditText focus never hides the keyboard.
		return false;
	}

	// 隐藏软键盘
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Dialog 确定后返回调用此流程的Activity
	public void showDialog() {
		// Dialogs here are built on getParent(), the activity that hosts this one, rather than on
		// this activity.
		AlertDialog.Builder builer = new AlertDialog.Builder(
				PayWithoutCardCommon.this.getParent()); // 通过原生AlertDialog创建对象
		builer.setTitle("您确定放弃本次支付吗？"); // 提示信息
		// Dismissing with back and pressing "取消" both reset the status to "", so the back key will
		// decide it again.
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finalPayStatus = ""; // 重置支付状态
					}
				});
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() { // 取消按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finalPayStatus = ""; // 重置支付状态
					}
				});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() { // 确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming leaves with the status set by backKeyDownEvent, CANCEL or
						// NOTSURE, which onDestroy then broadcasts.
						goBackCallActivity();// 返回调用此支付流程的Activity
					}
				});
		builer.create().show();
	}

	// 返回调用此支付流程的Activity
	public void goBackCallActivity() {

		// Every exit from the payment flow shown here, through the back key or a dialog button,
		// goes through this method.
		pop();

	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so no later tick touches this activity's button.
		myTimer.cancel();
		// 回传支付结果，支付成功时附带结果信息
		Intent intent = new Intent(PAYWITHOUTCARDRESULTBACK);
		// Limits the result broadcast to receivers in this app's own package.
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		// finalPayStatus can still be null if the activity is destroyed before any outcome or back
		// press was recorded.
		bundle.putString("finalPayStatus", finalPayStatus);
		if (CommonConstant.FINALPAYSTATUS_SUCCESS.equals(finalPayStatus)) {
			bundle.putSerializable("payResultHashMap", payResultHashMap);
		}
		intent.putExtra("finalPayStatusBundle", bundle);
		sendBroadcast(intent);
		super.onDestroy();
	}

	/***
	 * 输入信息检查错误的提示信息
	 * 
	 * @param error_msg
	 */
	public void showCheckErrorDialog(String error_msg) {
		// Used for local input checks before any request is sent; its button only closes the
		// dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(
				PayWithoutCardCommon.this.getParent()); // 通过原生AlertDialog创建对象
		builer.setTitle("提示信息"); // 提示信息
		builer.setMessage(error_msg);// 提示信息
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不执行任何操作
					}
				});
		builer.create().show();
	}

	/***
	 * 与后台接口交互结果错误的返回错误信息
	 * 
	 * @param error_msg
	 */
	public void showErrorDialog(String error_msg) {
		// Shows the server or network message after a failed request; its button only closes the
		// dialog, leaving the screen as the request method left it.
		AlertDialog.Builder builer = new AlertDialog.Builder(
				PayWithoutCardCommon.this.getParent()); // 通过原生AlertDialog创建对象
		builer.setTitle("提示信息"); // 提示信息
		builer.setMessage(error_msg);// 提示信息
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不执行任何操作
					}
				});
		builer.create().show();
	}

	// 获取支付单号信息失败的错误处理
	public void showDialog2() {
		AlertDialog.Builder builer = new AlertDialog.Builder(
				PayWithoutCardCommon.this.getParent()); // 通过原生AlertDialog创建对象
		builer.setTitle("获取支付订单异常！"); // 提示信息
		// Abandoning records CANCEL before leaving, so the caller learns the order was never paid.
		builer.setPositiveButton("放弃支付", new DialogInterface.OnClickListener() { // 取消按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 放弃支付（退出流程）
						finalPayStatus = CommonConstant.FINALPAYSTATUS_CANCEL;// 取消支付
						goBackCallActivity();// 返回调用此支付流程的Activity
					}
				});
		builer.setNegativeButton("重新获取", new DialogInterface.OnClickListener() { // 确定按钮
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								// Retrying reruns the whole order query, which refills every field
								// and label.
								reQueryPayOrder();// 重新查询支付订单信息
							}
						});
		builer.create().show();
	}

	/**
	 * 1.重新获取支付单号的各种信息
	 */
	private void reQueryPayOrder() {// 获取支付单号信息
		// Uses the same delayed key as onCreate, so the query runs once more through
		// delayRunAction.
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "queryPayOrder");
	}

	/* 短信验证码倒计时 */
	class MyTimer extends MyCountTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button becomes available again for a new code.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			// The label shows (millisUntilFinished − 1000) / 1000 in whole seconds: 59500 ms gives
			// "58秒", and anything under 1000 ms truncates to "0秒".
			Btn_getShortMessageVerifyNum.setText(String.valueOf(String.valueOf((millisUntilFinished - 1000) / 1000)) + "秒");
		}
	}

}
