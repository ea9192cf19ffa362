/*
 * Runs the medical-insurance electronic payment screen. It queries an order by id and validation
 * code, asks the server for an SMS code, collects a payment password on a keypad, and submits the
 * payment. Each step is scheduled by tag through startDelayLanuch and comes back through
 * delayRunAction to sentDataRequest1, 2 or 3, in that order of use. All three requests go through
 * HttpRequestService with a symmetric key made in onCreate and a public key read from a
 * certificate. The fields finalPayStatus, callPayCommitFlag and getShortMessageVerifyNum_flag
 * carry progress across clicks, back presses and server replies. On destroy the screen broadcasts
 * the final status, plus the result map on success, to an action suffixed with frompage.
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
 *  医保电子支付
 * 
 */
public class PayWithoutCard extends BaseActivity{
	/**
	 * Registered with addMessage in onCreate.
	 */
	public static String MESSAGE_RESERVATIONLISTPAY = "MESSAGE_RESERVATIONLISTPAY";
	
	//电子支付结果发送的action
	private String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";
	
	/**
	 * Both values come from the launching bundle and are sent with every one of the three
	 * requests.
	 */
	private String orderid;
	private String ordervalidcode;
	/**
	 * These start empty and are filled by a successful order query; busicycleno is also sent back
	 * with the payment request.
	 */
	private String busicycleno = "";
	private String akc264;
	private String akc260;
	private String sino;
	private String sino_show;
	private String hospname = "";
	private String createtime = "";
	private String orderdesc = "";
	/**
	 * phonevalidcode is copied from the SMS field on confirm; paypwd holds the raw keypad entry,
	 * and the payment request carries only paypwdmd5.
	 */
	private String phonevalidcode = "";
	private String paypwd = "";
	private String paypwdmd5 = "";
	private String akc255;
	/**
	 * initView creates an unstarted timer, so confirm and onDestroy can call cancel before any SMS
	 * code has been requested.
	 */
	private MyTimer myTimer = null;
	/**
	 * Set when an SMS request succeeds and cleared on a PAYSTATUS_3 reply; confirm is refused
	 * while it is false.
	 */
	private boolean getShortMessageVerifyNum_flag = false;
	private String check_error_msg;
	
	//服务器端提供给安卓的公钥
	private PublicKey publickey = null;
	//安卓端与服务器端采用的对称加密秘钥
	private String symmetricKey = null;
	//标志是否调用过支付提交接口
	private Boolean callPayCommitFlag = false;

	//结束页面嵌入框架页面的activity类型
	private String frompage;
	
	//最终支付结果
	private String finalPayStatus;
	
	//支付成功后返回的数据信息
	private HashMap<String,Object> payResultHashMap;
	
	private RelativeLayout RelativeLayout3;
	private TextView TextView_orderFee;
	private TextView TextView_miPayFee;
	private TextView TextView_userPayFee;
	private TextView TextView_merchantName;
	private TextView TextView_orderDescription;
	private TextView TextView_orderTime;
	private TextView TextView_orderNumber;
	private TextView TextView_miNumber;
	private EditText EditText_shortMessageVerifyNum;
	private Button Btn_getShortMessageVerifyNum;
	private Button Btn_confirmPay;
	
	/**密码输入框**/
	private PasswordView pwdView;

	/**
	 * Reads the order parameters and makes the key pair used by every request, then schedules the
	 * order query and wires up the views.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_registration_paywithoutcard);
		createTitle("医保电子支付");
		backButtonEnable=false;
		
		// The launcher must supply parameterBundle; if it is missing, the next line throws on the
		// null bundle.
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		orderid =bundle.getString("orderid");
		ordervalidcode =bundle.getString("ordervalidcode");
		frompage =bundle.getString("frompage");
		
		//设定电子支付结果action,包含frompage字段，区分调起来源
		PAYWITHOUTCARDRESULTBACK=PAYWITHOUTCARDRESULTBACK+frompage; 
		//生成安卓客户端与服务器端的对称加密秘钥
		symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(), Base64.NO_WRAP);
		//获取服务器端公钥
		publickey = RSAUtils.getPubKeyFromCrt(PayWithoutCard.this, RSAUtils.paywithoutcard_certificate_path);

		// Lifts all StrictMode thread checks for this thread, so the disk and network work done by
		// the request methods is not flagged.
		StrictMode.ThreadPolicy policy = new 
		StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);  
		
		//查询订单信息
		showProgressIndicator(TAG,"数据加载中...");
		// The query is only scheduled here; delayRunAction runs sentDataRequest1 for the
		// queryPayOrder tag.
		this.startDelayLanuch(1000,"queryPayOrder");
		this.addMessage(MESSAGE_RESERVATIONLISTPAY);
		
		initView();
		rightButton=null;
	}
	
	/**
	 * Binds the order fields and buttons to the shared onClickListener, hides the password keypad,
	 * and sets the keypad's finish and cancel handlers.
	 */
	private void initView(){
		TextView_orderFee =(TextView) this.findViewById(R.id.TextView_orderFee);
		TextView_miPayFee =(TextView) this.findViewById(R.id.TextView_miPayFee);
		TextView_userPayFee =(TextView) this.findViewById(R.id.TextView_userPayFee);
		TextView_merchantName =(TextView) this.findViewById(R.id.TextView_merchantName);
		TextView_orderDescription =(TextView) this.findViewById(R.id.TextView_orderDescription);
		TextView_orderTime =(TextView) this.findViewById(R.id.TextView_orderTime);
		TextView_orderNumber =(TextView) this.findViewById(R.id.TextView_orderNumber);
		TextView_miNumber =(TextView) this.findViewById(R.id.TextView_miNumber);
		EditText_shortMessageVerifyNum =(EditText) this.findViewById(R.id.EditText_shortMessageVerifyNum);
		Btn_getShortMessageVerifyNum =(Button) this.findViewById(R.id.Btn_getShortMessageVerifyNum);
		Btn_getShortMessageVerifyNum.setOnClickListener(onClickListener);
		
		Btn_confirmPay =(Button) this.findViewById(R.id.Btn_confirmPay);
		Btn_confirmPay.setOnClickListener(onClickListener);
		
		//密码输入窗口，输入密码之前隐藏
		RelativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		CalculateUseableHeight calculateUseableHeight = new CalculateUseableHeight();
		calculateUseableHeight.getVirtuakeyHight(RelativeLayout3.getContext());
		// The keypad container stays hidden until confirm passes its checks in onClickEvent.
		RelativeLayout3.setVisibility(View.INVISIBLE);
		myTimer = new MyTimer(60 * 1000, 1000);
		
		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		
		//监听密码输入完成
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {  
		    @Override  
		    public void inputFinish() {  
		    	// Confirm is greyed out and disabled while the payment is in flight;
		    	// sentDataRequest3 re-enables it only for PAYSTATUS_1 and PAYSTATUS_3 replies.
		    	Btn_confirmPay.setEnabled(false);
		    	Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));
		        RelativeLayout3.setVisibility(View.INVISIBLE);
				paypwd = pwdView.getStrPassword();
				//密码采用大写MD5值加密
				paypwdmd5 = MD5Util.getMD5String(paypwd).toUpperCase();
				commitPayOrder();
		    }  
		}); 
		// Cancelling the keypad clears the entry and re-enables the SMS button, because confirm
		// stopped the countdown that would otherwise do so.
		pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdView.resetAfterCancel();
				paypwd = "";
			    RelativeLayout3.setVisibility(View.INVISIBLE);
			    Btn_getShortMessageVerifyNum.setText("重新获取");
			    Btn_getShortMessageVerifyNum.setEnabled(true);
			}
		});
	}

	/**
	 * The SMS button schedules sentDataRequest2. Confirm first requires a successful SMS request
	 * and a non-empty code, and only then shows the keypad.
	 */
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		switch (v.getId()) {
		case R.id.Btn_getShortMessageVerifyNum:
			//获取短信验证码
			showProgressIndicator(TAG,"处理中...");
			this.startDelayLanuch(1000,"getShortMessageVerifyNum");
			break;
		case R.id.Btn_confirmPay:
			//确认支付
			if (!getShortMessageVerifyNum_flag){
				check_error_msg = "请先获取短信验证码并输入！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			// getText().toString() does not return null, so only an empty entry fails here; the
			// code's length and characters are not checked.
			if ((EditText_shortMessageVerifyNum.getText().toString() != null)&& ((!EditText_shortMessageVerifyNum.getText().toString().equals("")))) {
				phonevalidcode = EditText_shortMessageVerifyNum.getText().toString();
			} else {
				check_error_msg = "请获取短信验证码并输入！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			//取消短信验证码计时器
			myTimer.cancel();
			
			View view = getCurrentFocus();  
			//隐藏软键盘
			hideSoftInput(view);
			RelativeLayout3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes the tags given to startDelayLanuch; an unknown tag does nothing.
	 */
	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("queryPayOrder")) {
			sentDataRequest1();
		}else if (tag.equals("getShortMessageVerifyNum")) {
			sentDataRequest2();
		}else if (tag.equals("commitPayOrder")) {
			sentDataRequest3();
		}
	}
	
	//提交支付请求（用户输完支付密码之后）
	private void commitPayOrder(){
		showProgressIndicator(TAG,"处理中...");
		this.startDelayLanuch(1000,"commitPayOrder");
	}
	
	/**
	 * Always consumes the back key. With no final status yet, it records NOTSURE if a payment was
	 * submitted, or CANCEL if not, and then asks for confirmation. With SUCCESS or FAIL it leaves
	 * at once. While CANCEL or NOTSURE is pending behind the dialog, back does nothing.
	 */
	@Override
	public boolean backKeyDownEvent() {
		
		if(finalPayStatus==null||finalPayStatus.equals("")){
			//标志是否调用过支付提交接口
			if(callPayCommitFlag){
				finalPayStatus=CommonConstant.FINALPAYSTATUS_NOTSURE;
			}else{
				finalPayStatus=CommonConstant.FINALPAYSTATUS_CANCEL;
			}
			showDialog();
		}else{
			if (finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_SUCCESS)||finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_FAIL)) {
				goBackCallActivity();
			}
		}
		
		return true;
	}
	
	//查询订单信息
	private void sentDataRequest1() {
		
		// Builds the queryOrder request. symmetricKey and publickey must already be set, as
		// onCreate does before scheduling this.
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "queryOrder");
		input.put("orderid", orderid);
		input.put("ordervalidcode", ordervalidcode);
		
		// errorFlag is cleared only after every field has been shown, so a null reply, a
		// non-success code or any exception ends in showDialog2.
		boolean errorFlag=true;
		try {
			JSONObject json = com.neusoft.hrssapp.util.HttpRequestService.sendHttpRequest(this, input, symmetricKey, publickey);
			if (json == null) {
				errorFlag=true;
			} else {
				String encrpteddata = json.getString("encrpteddata");
				if (encrpteddata==null) {
					errorFlag=true;
				} else {
					HashMap<String, Object> returnData = com.neusoft.hrssapp.util.HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					String resultcode = "";
					String resultMsg = "";
					if (returnData.get("resultcode")==null) {
						resultcode = "";
					} else {
						resultcode = returnData.get("resultcode").toString();
					}

					if (returnData.get("resultmsg")==null) {
						resultMsg = "";
					} else {
						resultMsg = (String) returnData.get("resultmsg");
					}
					
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {//正常
						akc264 = (String) returnData.get("akc264");
						// akc260 and akc255 fall back to "0" when missing or empty; akc264 has no
						// fallback and is shown as returned.
						if (returnData.get("akc260") != null && !"".equals(returnData.get("akc260"))) {
							akc260 = (String) returnData.get("akc260");
						} else {
							akc260 = "0";
						}
						if (returnData.get("akc255") != null && !"".equals(returnData.get("akc255"))) {
							akc255 = (String) returnData.get("akc255");
						} else {
							akc255 = "0";
						}
						sino = (String) returnData.get("sino");
						// Masks the fourth to seventh characters, so "1234567890" becomes
						// "123****890". A value shorter than 7 characters throws here, and the
						// catch turns that into showDialog2.
						sino_show = sino.substring(0, 3) + "****" + sino.substring(7);
						busicycleno = (String) returnData.get("busicycleno");
						hospname = (String) returnData.get("hospname");
						createtime = (String) returnData.get("createtime");
						orderdesc = (String) returnData.get("orderdesc");

						TextView_orderFee.setText(akc264 + "元");
						TextView_miPayFee.setText(akc260 + "元");
						TextView_userPayFee.setText(akc255 + "元");
						TextView_merchantName.setText(hospname);
						TextView_orderDescription.setText(orderdesc);
						TextView_orderTime.setText(createtime);
						TextView_orderNumber.setText(orderid);
						TextView_miNumber.setText(sino_show);
						errorFlag = false;
					}else{//失败
						errorFlag=true;
					}
					
				}
			}
		} catch (Exception e) {
			errorFlag=true;
		}
		// The progress indicator is dismissed on every path before any dialog is shown.
		dismissProgressIndicator(TAG);
		if(errorFlag){
			showDialog2();
		}
	}
	
	//获取短信验证码
	private void sentDataRequest2() {
		
		// Asks the server to issue an SMS code for the order; the failure text comes from the
		// server, or from a fixed message for null replies and exceptions.
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "payApply");
		input.put("orderid", orderid);
		input.put("ordervalidcode", ordervalidcode);
		
		boolean errorFlag=true;
		String resultMsg = "";
		try {
			JSONObject json = com.neusoft.hrssapp.util.HttpRequestService.sendHttpRequest(this, input, symmetricKey, publickey);
			if (json == null) {
				errorFlag=true;
				resultMsg = "服务异常，请稍后重新获取短信验证码！";
			} else {
				String encrpteddata = json.getString("encrpteddata");
				if (encrpteddata==null) {
					errorFlag=true;
					resultMsg = "服务异常，请稍后重新获取短信验证码！";
				} else {
					HashMap<String, Object> returnData = com.neusoft.hrssapp.util.HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					String resultcode = "";
					String resultmsg = "";
					if (returnData.get("resultcode")==null) {
						resultcode = "";
					} else {
						resultcode = returnData.get("resultcode").toString();
					}

					if (returnData.get("resultmsg")==null) {
						resultmsg = "";
					} else {
						resultmsg = (String) returnData.get("resultmsg");
					}
					
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {//正常
						getShortMessageVerifyNum_flag = true;
						// A new 60-second timer with one-second ticks replaces the previous one;
						// the SMS button stays disabled until its onFinish.
						myTimer = new MyTimer(60 * 1000, 1000);
						myTimer.start();
						Btn_getShortMessageVerifyNum.setEnabled(false);
						errorFlag = false;
					}else{//失败
						errorFlag=true;
						resultMsg = resultmsg;
					}
					
				}
			}
		} catch (Exception e) {
			errorFlag=true;
			resultMsg = "网络异常，请稍后重新获取短信验证码！";
		}
		
		dismissProgressIndicator(TAG);
		if(errorFlag){
			showErrorDialog(resultMsg);
		}
	}
	
	//发送订单支付请求
	private void sentDataRequest3() {
		//调用过支付提交接口
		callPayCommitFlag=true;
		
		// callPayCommitFlag is already true here, so if this request throws, a later back press
		// reports NOTSURE instead of CANCEL.
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "outpatientPayment");
		input.put("orderid", orderid);
		input.put("ordervalidcode", ordervalidcode);
		input.put("phonevalidcode", phonevalidcode);
		input.put("paypwd", paypwdmd5);
		input.put("busicycleno", busicycleno);
		
		// Unlike the other two requests, errorFlag starts false; it is set only on the paths that
		// need the shared error dialog at the end.
		boolean errorFlag = false;
		String resultMsg = "";
		try {
			JSONObject json = com.neusoft.hrssapp.util.HttpRequestService.sendHttpRequest(this, input, symmetricKey, publickey);
			if (json == null) {
				errorFlag=true;
				resultMsg = "服务异常，请稍后重试！";
			} else {
				String encrpteddata = json.getString("encrpteddata");
				if (encrpteddata==null) {
					errorFlag=true;
					resultMsg = "服务异常，请稍后重试！";
				} else {
					HashMap<String, Object> returnData = com.neusoft.hrssapp.util.HttpRequestService.decryptData(this, encrpteddata, symmetricKey);
					String resultcode = "";
					String resultmsg = "";
					if (returnData.get("resultcode")==null) {
						resultcode = "";
					} else {
						resultcode = returnData.get("resultcode").toString();
					}

					if (returnData.get("resultmsg")==null) {
						resultmsg = "";
					} else {
						resultmsg = (String) returnData.get("resultmsg");
					}
					
					// On success the decrypted reply is kept whole, so onDestroy can put it into
					// the broadcast.
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {//支付成功
						errorFlag = false;
						finalPayStatus=CommonConstant.FINALPAYSTATUS_SUCCESS;
						payResultHashMap=returnData;
						
						String msg = "支付成功！";
						AlertDialog.Builder builder = new AlertDialog.Builder(PayWithoutCard.this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								goBackCallActivity();
							}
						});
						builder.create().show();
					}else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {//支付失败，需要重新发起支付
						//返回错误信息标志
						errorFlag=true;
						// PAYSTATUS_1 keeps the SMS flag, so the user only re-enters the password
						// with the same code. Clearing callPayCommitFlag makes back report CANCEL
						// again.
						resultMsg=resultmsg;
						//为了重新再发一次支付时候,仍可对结束按钮再进行响应
						callPayCommitFlag=false;
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					}else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_3)) {//支付失败，需要重新获取短信验证码
						//返回错误信息标志
						errorFlag=true;
						// PAYSTATUS_3 clears the SMS flag, so confirm is refused until a new code
						// has been requested.
						resultMsg=resultmsg;
						getShortMessageVerifyNum_flag=false;
						Btn_getShortMessageVerifyNum.setText("重新获取");
						//获取验证码按钮点亮
						Btn_getShortMessageVerifyNum.setEnabled(true);
						//为了重新再发一次支付时候,仍可对结束按钮再进行响应
						callPayCommitFlag=false;
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else {//支付失败
						// Any other code is a final failure. It shows its own dialog, which leaves
						// the screen, so errorFlag stays false.
						errorFlag = false;
						resultMsg = resultmsg;
						finalPayStatus=CommonConstant.FINALPAYSTATUS_FAIL;
						
						String msg = "支付失败！失败原因："+resultmsg;
						AlertDialog.Builder builder = new AlertDialog.Builder(PayWithoutCard.this);
						builder.setTitle("支付结果");
						builder.setMessage(msg);
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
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
			errorFlag=true;
			resultMsg = "网络异常，请稍后重试！";
		}
		
		dismissProgressIndicator(TAG);
		// Every error path re-enables the SMS button, including PAYSTATUS_1, where the old code is
		// still accepted.
		if(errorFlag){
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
			showErrorDialog(resultMsg);
		}
	}
	
	/**
	 * Checks each touch-down before normal dispatch, so the touch still reaches its target after
	 * the keyboard is hidden.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//点击editext编辑框屏幕其他地方,隐藏软键盘
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();  
			if (isHideInput(view, ev)) {
				hideSoftInput(view);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. For a field at left 20 and width 100, x = 20 or x = 120 counts as outside
	 * because the comparisons are strict.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean booleanValue = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				booleanValue = false;
			} else {
				booleanValue = true;
			}
		}
		return booleanValue;
	}
	 
	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	private void hideSoftInput(View view) {
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly open.
		InputMethodManager manager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		if (manager != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Built on getParent(), so this activity must have a parent. Dismissing or pressing 取消 resets
	 * finalPayStatus to "", so the next back press evaluates it again; 确定 leaves with the CANCEL
	 * or NOTSURE set by backKeyDownEvent.
	 */
	public void showDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("您确定放弃本次支付吗？");
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finalPayStatus="";
			}
		});
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finalPayStatus="";
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goBackCallActivity();
			}
		});
		builer.create().show();
	}
	
	//返回调用医保支付的activity
	public void goBackCallActivity(){
		// Every exit from this screen, whether from back, the result dialogs or abandoning the
		// query, goes through this call.
		this.pop();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling first stops ticks from touching the button during teardown.
		myTimer.cancel();
		//结束页面后，发广播传回支付最终状态
		Intent intent = new Intent(PAYWITHOUTCARDRESULTBACK);
		// Restricting the package limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("finalPayStatus", finalPayStatus);
		if (CommonConstant.FINALPAYSTATUS_SUCCESS.equals(finalPayStatus)) {
			bundle.putSerializable("payResultHashMap", payResultHashMap);
		}
		intent.putExtra("finalPayStatusBundle", bundle);
		sendBroadcast(intent);
		super.onDestroy();
	}
	
	/**
	 * Shows a notice for failed input checks; its 确定 button only closes the dialog.
	 */
	public void showCheckErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builer.create().show();
	}
	
	/**
	 * Same dialog as showCheckErrorDialog, used for server and network messages.
	 */
	public void showErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builer.create().show();
	}
	
	/**
	 * Shown when the order query fails. Abandoning records CANCEL and leaves; retrying schedules
	 * the query again.
	 */
	public void showDialog2() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("获取支付订单异常！");
		builer.setPositiveButton("放弃支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finalPayStatus=CommonConstant.FINALPAYSTATUS_CANCEL;
				goBackCallActivity();
			}
		});
		builer.setNegativeButton("重新获取", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reQueryPayOrder();
			}
		});
		builer.create().show();
	}
	
	//重新调用自己查询订单接口
	private void reQueryPayOrder() {
		// Uses the same tag as onCreate, so the retry runs through delayRunAction to
		// sentDataRequest1.
		showProgressIndicator(TAG,"数据加载中...");
		this.startDelayLanuch(1000,"queryPayOrder");
	}
	
	//计时器
	class MyTimer extends MyCountTimer {

		/**
		 * The SMS countdown: the total and the tick interval are both in milliseconds, as the 60 *
		 * 1000 and 1000 passed by callers show.
		 */
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时器结束时回调此函数
			Btn_getShortMessageVerifyNum.setText("重新获取");
			// Restores the SMS button so the user can ask for a new code.
			Btn_getShortMessageVerifyNum.setEnabled(true);
		}

		/**
		 * Shows one second less than the remaining time, so 59500 ms remaining displays "58秒".
		 */
		@Override
		public void onTick(long millisUntilFinished,int percent) {
			// 间隔1秒回调此函数
			Btn_getShortMessageVerifyNum.setText(String.valueOf((millisUntilFinished - 1000) / 1000) + "秒");
		}
	}
}
