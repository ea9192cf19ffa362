/*
 * Shows an order-confirmation screen for an electronic insurance payment, collects a payment
 * password and submits the payment, then reports the outcome to whichever screen opened it.
 * onCreate prepares a DES session key and an RSA public key that every request passes to
 * HttpRequestService, then schedules an order query that fills the text views. Tapping the confirm
 * button reveals the password panel, and finishing input schedules the payment commit. Both
 * requests run through startDelayLanuch and delayRunAction after a one-second delay. The outcome
 * is kept in finalPayStatus, which the back key and onDestroy read to decide whether to leave and
 * what to broadcast.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.neusoft.hrssapp.util.RSAUtils;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.sihelper.R;

import framework.utilBase.CalculateUseableHeight;
import framework.utilBase.MD5Util;
import framework.utilBase.uiBase.BaseActivity;

import java.security.PublicKey;
import java.util.HashMap;

import org.json.JSONObject;

public class PayWithoutCardWithoutSMSVerify_bak20170531 extends BaseActivity {
	/**
	 * Registered with addMessage in onCreate.
	 */
	public static String MESSAGE_RESERVATIONLISTPAY = "ReservationListPayWithoutSMSVerify";

	private RelativeLayout RelativeLayout3;
	private TextView TextView_orderFee;
	private TextView TextView_miPayFee;
	private TextView TextView_userPayFee;
	private TextView TextView_merchantName;
	private TextView TextView_orderDescription;
	private TextView TextView_orderTime;
	private TextView TextView_orderNumber;
	private TextView TextView_miNumber;
	private Button Btn_confirmPay;
	private PasswordView pwdView;

	private String orderid;
	private String frompage;
	private String ordervalidcode;
	/**
	 * Filled by the order query and sent back unchanged with the payment commit; stays "" if the
	 * query never succeeded.
	 */
	private String busicycleno = "";
	private String akc264, akc260, akc255;
	private String sino, sino_show;
    private String hospname = "";
    private String orderdesc = "";
	private String createtime = "";
	/**
	 * paypwd holds the typed digits; paypwdmd5 is their upper-case MD5 hex, which is what gets
	 * sent as paypwd in the commit request.
	 */
	private String paypwd = "", paypwdmd5 = "";
	/**
	 * null or "" means undecided; otherwise one of the CommonConstant FINALPAYSTATUS values, set
	 * by the commit result, the back key or the reload dialog.
	 */
	private String finalPayStatus;
	private String check_error_msg;
	private PublicKey publickey = null;
	private String symmetricKey = null;
	/**
	 * True from the start of a commit request until a password-error reply, so the back key can
	 * report NOTSURE instead of CANCEL once a payment may have reached the server.
	 */
	private Boolean callPayCommitFlag = false;
	private HashMap<String, Object> payResultHashMap;
	/**
	 * Broadcast action name; onCreate appends frompage to it, so each calling page listens on its
	 * own action.
	 */
	private String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_paywithoutcardwithoutsmsverify);
		createTitle("医保电子支付");
		// Handled instead by backKeyDownEvent, which decides between asking the user and leaving.
		backButtonEnable = false;

		// 获取传递的参数
		Bundle parameterBundle = getIntent().getBundleExtra("parameterBundle");
		// The caller must pass a "parameterBundle" extra; without it getBundleExtra returns null
		// and the first get call fails.
		orderid = parameterBundle.getString("orderid");
		ordervalidcode = parameterBundle.getString("ordervalidcode");
		frompage = parameterBundle.getString("frompage");
		// For example, a frompage of "A" gives the action "PAYWITHOUTCARDRESULTBACKA".
		PAYWITHOUTCARDRESULTBACK = PAYWITHOUTCARDRESULTBACK + frompage;

		// 【RSA加密】生成DES秘钥
		symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(), Base64.NO_WRAP);
		// 【RSA加密】获取RSA证书公钥
		publickey = RSAUtils.getPubKeyFromCrt(this, RSAUtils.paywithoutcard_certificate_path);
		// 【RSA加密】设置http请求策略
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// A permit-all thread policy lets the blocking HTTP calls in the two request methods run
		// on the thread that delayRunAction is called on without StrictMode objecting.
		StrictMode.setThreadPolicy(policy);

		// 数据加载中...
		showProgressIndicator(TAG, "数据加载中...");
		// The query does not run here; delayRunAction("queryPayOrder") calls sentDataRequest1
		// about 1000 ms later, by which time initView has bound the text views it writes to.
		startDelayLanuch(1000, "queryPayOrder");

		// 绑定消息
		addMessage(MESSAGE_RESERVATIONLISTPAY);

		initView();

		// 干掉右上角控件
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
		Btn_confirmPay = (Button) findViewById(R.id.Btn_confirmPay);
		Btn_confirmPay.setOnClickListener(onClickListener);

		//初始化一键到底高度
		RelativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		CalculateUseableHeight calc_h = new CalculateUseableHeight();
		calc_h.getVirtuakeyHight(RelativeLayout3.getContext());
		// The password panel starts hidden and is shown only from onClickEvent when Btn_confirmPay
		// is tapped.
		RelativeLayout3.setVisibility(View.INVISIBLE);

		//密码输入控件
		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		//密码输入完成
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			// Greys out and disables the confirm button so it cannot be used again while the
			// commit is pending; only a password-error reply in sentDataRequest2 turns it back on.
			public void inputFinish() {
				//置灰
				Btn_confirmPay.setEnabled(false);
				Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));
				//隐藏输入控件
				RelativeLayout3.setVisibility(View.INVISIBLE);
				//获取密码明文
				paypwd = pwdView.getStrPassword();
				//获取密码明文MD5加密密文
				paypwdmd5 = MD5Util.getMD5String(paypwd).toUpperCase();
				//提交就医订单
				commitPayOrder();
			}
		});
		//右侧 x 关闭图标
		pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the typed digits so the next opening of the panel starts empty.
				pwdView.resetAfterCancel();
				paypwd = "";
				RelativeLayout3.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		int viewId = v.getId();

		switch (viewId) {
		// ====================
		// 一键支付
		// ====================
		case R.id.Btn_confirmPay:
			// The only way to reveal the password panel; the payment itself starts when input
			// finishes, not on this tap.
			RelativeLayout3.setVisibility(View.VISIBLE);
			break;
		}// end switch
	}

	/**
	 * Receives the tags scheduled by startDelayLanuch; any tag other than these two is ignored.
	 */
	protected void delayRunAction(String runActionTag) {
		if (runActionTag.equals("queryPayOrder")) {
			sentDataRequest1();
		} else if (runActionTag.equals("commitPayOrder")) {
			sentDataRequest2();
		}
	}

	/**
	 * Same delayed path as the initial query, with its own progress text, ending in
	 * sentDataRequest2.
	 */
	private void commitPayOrder() {
		showProgressIndicator(TAG, "处理中...");
		startDelayLanuch(1000, "commitPayOrder");
	}

	@Override
	public boolean backKeyDownEvent() {
		// An undecided status is replaced provisionally and the abandon dialog is shown; choosing
		// its cancel option resets the status to "" so the next back press asks again.
		if (finalPayStatus == null || finalPayStatus.equals("")) {
			// 判断是否调用过提交订单接口
			if (callPayCommitFlag) {
				finalPayStatus = CommonConstant.FINALPAYSTATUS_NOTSURE;
			} else {
				finalPayStatus = CommonConstant.FINALPAYSTATUS_CANCEL;
			}
			showDialog();
		} else if (finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_SUCCESS)
				|| finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_FAIL)) {
			// A settled success or failure leaves at once, and onDestroy broadcasts that status.
			goBackCallActivity();
		}
		// The event is always consumed; while the status is NOTSURE or CANCEL and the dialog is
		// open, further back presses do nothing here.
		return true;
	}

	/**
	 * Queries the order and, on PAYSTATUS_0, copies the decrypted fields into fields and text
	 * views.
	 */
	private void sentDataRequest1() {
		HashMap<String, String> parameterHashMap = new HashMap<String, String>();
		parameterHashMap.put("transtype", "queryOrder");
		parameterHashMap.put("orderid", orderid);
		parameterHashMap.put("ordervalidcode", ordervalidcode);

		// Starts true, and an exception inside the try leaves it true because the catch does
		// nothing, so any failure ends in showDialog2 offering retry or abandon.
		boolean errorFlag = true;
		try {
			// 调用http请求服务
			JSONObject messageJSONObject = HttpRequestService.sendHttpRequest(this, parameterHashMap, symmetricKey, publickey);
			if (messageJSONObject == null) {
				errorFlag = true;
			} else if (messageJSONObject != null) {
				// 获得加密的data
				String encrpteddata = messageJSONObject.getString("encrpteddata");
				if (encrpteddata == null) {
					errorFlag = true;
				} else {
					// 解密
					HashMap<String, Object> dataHashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					// A missing resultcode becomes "" and so matches no status, which counts as an
					// error.
					String resultcode = dataHashMap.get("resultcode") == null ? "" : dataHashMap.get("resultcode").toString();
					String resultmsg = dataHashMap.get("resultmsg") == null ? "" : (String) dataHashMap.get("resultmsg");

					// 查询我的订单单
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						// 获取支付订单
						akc264 = (String) dataHashMap.get("akc264");
						// A null or empty akc260 (and akc255 below) shows as "0", so the view
						// reads "0元" instead of "null元".
						akc260 = dataHashMap.get("akc260") == null || "".equals(dataHashMap.get("akc260")) ? "0" : (String) dataHashMap.get("akc260");
						akc255 = dataHashMap.get("akc255") == null || "".equals(dataHashMap.get("akc255")) ? "0" : (String) dataHashMap.get("akc255");
						sino = (String) dataHashMap.get("sino");
						// Keeps the first three characters and everything from index 7, replacing
						// four characters with asterisks: "12345678901" becomes "123****8901". A
						// sino shorter than 7 characters throws here and the query counts as
						// failed.
						sino_show = sino.substring(0, 3) + "****" + sino.substring(7);
						busicycleno = (String) dataHashMap.get("busicycleno");
						hospname = (String) dataHashMap.get("hospname");
						createtime = (String) dataHashMap.get("createtime");
						orderdesc = (String) dataHashMap.get("orderdesc");

						// 使用变量对界面进行赋值
						TextView_orderFee.setText(akc264 + "元");
						TextView_miPayFee.setText(akc260 +"元");
						TextView_userPayFee.setText(akc255 +"元");
						TextView_merchantName.setText(hospname);
						TextView_orderDescription.setText(orderdesc);
						TextView_orderTime.setText(createtime);
						TextView_orderNumber.setText(orderid);
						TextView_miNumber.setText(sino_show);
						errorFlag = false;
					} else {
						errorFlag = true;
					}
				}
			}
		} catch (Exception e) {
		}

		// Runs whether the request succeeded or threw, so the progress indicator is always
		// removed.
		dismissProgressIndicator(TAG);
		if (errorFlag) { // 出现异常
			showDialog2();
		}
	}

	/**
	 * Sets callPayCommitFlag before sending, so a back press during or after the call reports
	 * NOTSURE.
	 */
	private void sentDataRequest2() {
		// 已经调用过一次提交接口
		callPayCommitFlag = true;

		// 参数
		HashMap<String, String> parameterHashMap = new HashMap<String, String>();
		parameterHashMap.put("transtype", "quickOutpatientPayment");
		parameterHashMap.put("orderid", orderid);
		parameterHashMap.put("ordervalidcode", ordervalidcode);
		parameterHashMap.put("paypwd", paypwdmd5);
		parameterHashMap.put("busicycleno", busicycleno);

		// Starts false, unlike the query; only a missing reply, a password error or an exception
		// set it, and the result-code branches handle their own dialogs.
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			// 调用http请求服务
			JSONObject messageJSONObject = HttpRequestService.sendHttpRequest(this, parameterHashMap, symmetricKey, publickey);
			if (messageJSONObject == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else if (messageJSONObject != null) {
				// 获得加密的data
				String encrpteddata = messageJSONObject.getString("encrpteddata");
				if (encrpteddata == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else {
					// 解密
					HashMap<String, Object> dataHashMap = HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					String resultcode = dataHashMap.get("resultcode") == null ? "" : dataHashMap.get("resultcode").toString();
					String resultmsg = dataHashMap.get("resultmsg") == null ? "" : (String) dataHashMap.get("resultmsg");

					// 提交订单
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						// Success stores the whole decrypted map, which onDestroy attaches to the
						// broadcast, and leaves only after the user dismisses the dialog.
						errorFlag = false;

						// 设置最终支付状态为：支付成功
						finalPayStatus = CommonConstant.FINALPAYSTATUS_SUCCESS;

						// 支付结果
						payResultHashMap = dataHashMap;

						String msg = "支付成功！";
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
								goBackCallActivity();
							}
						});
						AlertDialog dialogOne = builder.create();
						dialogOne.show();
					} else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) { // 输入密码有问题
						// Password error: the panel and button are reset and callPayCommitFlag
						// cleared so the user can enter the password again, with the server's
						// message shown as an error.
						errorFlag = true;
						errorMessage = resultmsg;
						callPayCommitFlag = false;
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						//恢复控件
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else { // 其它问题
						// Any other code is final: errorFlag stays false because this branch shows
						// its own failure dialog, and the status becomes FAIL so the back key also
						// leaves directly.
						errorFlag = false;
						errorMessage = resultmsg;

						// 设置最终支付状态为：支付失败
						finalPayStatus = CommonConstant.FINALPAYSTATUS_FAIL;

						String msg = "支付失败！失败原因：" + resultmsg;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
								goBackCallActivity();
							}
						});
						AlertDialog dialogOne = builder.create();
						dialogOne.show();
					}
				}
			}
		} catch (Exception e) {
			// Covers network failures and parsing errors alike; finalPayStatus is left unchanged,
			// so a back press still reports NOTSURE.
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}

		dismissProgressIndicator(TAG);
		if (errorFlag) { // 出现异常
			showErrorDialog(errorMessage);
		}
	}

	/**
	 * 点击空白处，软键盘消失
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked; the event is always passed on to the normal dispatch
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断一个view是不是要隐藏键盘
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Returns true only when the focused view is an EditText and the touch lies strictly
		// outside its window rectangle; touches on its exact edges count as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获得当前得到焦点的EditText 在整个屏幕的左上角 x、y 坐标
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			// 获得当前得到焦点的EditText 的底部坐标
			int bottom = top + v.getHeight();
			// 获得当前得到焦点的EditText 的右边到坐标
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) { // 点击位置如果是EditText的区域,忽略它,不收起键盘,反之还是收起键盘
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取InputMethodManager,隐藏软键盘
	 */
	private void hideSoftInput(View view) {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
		if (manager != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 弹出对话框，询问用户是否放弃本次支付
	public void showDialog() {
		// The dialog uses the parent activity as its context, as do the other dialogs below.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("您确定放弃本次支付吗？");
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling or dismissing the dialog undoes the provisional NOTSURE or CANCEL set
				// by the back key.
				finalPayStatus = "";
			}
		});
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finalPayStatus = "";
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Leaves with the provisional status, which onDestroy then broadcasts.
				goBackCallActivity();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	// 返回调用本Activity的首页页面
	public void goBackCallActivity() {
		// Finishing the screen goes through pop, and onDestroy sends the result broadcast.
		pop();
	}

	/** 结束Activity&从栈中移除该Activity */
	@Override
	protected void onDestroy() {
		// 给调用者发送广播
		final Intent intent = new Intent(PAYWITHOUTCARDRESULTBACK);
		// Restricting the broadcast to this package keeps other apps from receiving it.
		intent.setPackage(getPackageName());
		Bundle paywithoutcardResultBundle = new Bundle();

		paywithoutcardResultBundle.putString("finalPayStatus", finalPayStatus);
		// The result map is attached only on success; otherwise the bundle carries just the
		// status, which may be null or "".
		if (CommonConstant.FINALPAYSTATUS_SUCCESS.equals(finalPayStatus)) {
			paywithoutcardResultBundle.putSerializable("payResultHashMap", payResultHashMap);
		}
		intent.putExtra("finalPayStatusBundle", paywithoutcardResultBundle);
		sendBroadcast(intent);
		// 注销父类
		super.onDestroy();
	}

	public void showCheckErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Shown by sentDataRequest2 when errorFlag is set; its button only closes the dialog.
	 */
	public void showErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	public void showDialog2() {
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("获取支付订单异常！");
		builer.setPositiveButton("放弃支付", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Abandoning after a failed query is reported as CANCEL.
				finalPayStatus = CommonConstant.FINALPAYSTATUS_CANCEL;
				goBackCallActivity();
			}
		});
		builer.setNegativeButton("重新获取", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Retries by going through the same delayed query path as onCreate.
				reQueryPayOrder();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	private void reQueryPayOrder() {
		// 数据加载中...
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "queryPayOrder");
	}
}
