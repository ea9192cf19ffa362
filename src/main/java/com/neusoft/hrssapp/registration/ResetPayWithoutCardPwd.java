/*
 * Activity where a logged-in user resets the electronic medical insurance payment password for
 * themselves or a family member. After an optional tips dialog, it loads the family member list
 * and fills the header with a default member; the user then requests an SMS code and submits a new
 * six-digit password. Button clicks only validate input and schedule work with startDelayLanuch
 * under a tag, and delayRunAction maps each tag to one of three request methods. Those methods
 * share the selected member map, the phone number, the MD5 password digest and one symmetric key
 * plus public key pair, so the SMS request must succeed before a reset is accepted.
 */
package com.neusoft.hrssapp.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.MyCountTimer;
import com.neusoft.hrssapp.util.RSAUtils;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.MD5Util;
import framework.utilBase.uiBase.BaseActivity;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 重置医保电子支付密码
 */
public class ResetPayWithoutCardPwd extends BaseActivity {

	/**
	 * Tag registered with addMessage in onCreate; it is public and static so other code can refer
	 * to this screen by the same string.
	 */
	public static String MESSAGE_RESETPAYWITHOUTCARDPWD = "MESSAGE_RESETPAYWITHOUTCARDPWD";
	private ImageView ImageView_visitPeople;
	private TextView TextView_visitPeople;
	private TextView TextView_miNumber;
	private RelativeLayout RelativeLayout1_1;
	private TextView TextView_changeVisitPeople;
	private Button Btn_changeVisitPeople;
	private EditText EditText_phone;
	private EditText EditText_shortMessageVerifyNum; // 短信验证码
	private Button Btn_getShortMessageVerifyNum;
	private EditText EditText_newPwd; // 设置新密码
	private EditText EditText_newPwdAgain; // 再次输入密码
	private Button Btn_reset;
	private String phoneno = "";// 手机号
	private String phonevalidcode = ""; // 短信验证码
	private String paypwd = ""; // 设置新密码
    private String paypwdAgain = ""; // 再次输入密码
	private String paypwdmd5 = "";  // md5加密后的paypwd
	/**
	 * Request header object, filled field by field in sentDataRequest1 before each list query.
	 */
	private HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
	/**
	 * Family members parsed from the list query; passed to SelectVisitPeople so the user can pick
	 * another member.
	 */
	private ArrayList<HashMap<String, Object>> familyMember_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Currently chosen member; its "minumber" entry is sent as sipno by both the SMS and reset
	 * requests, so it must be filled by the list query or by onActivityResult first.
	 */
	private HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();
	private String check_error_msg;
	/**
	 * Countdown that locks the SMS button for 60 seconds; replaced by a new instance each time an
	 * SMS code is sent successfully.
	 */
	private MyTimer myTimer = null;
	private PublicKey publickey = null;
	/**
	 * Base64 DES key made once per activity instance; the same key is sent with the SMS and reset
	 * requests and used to decrypt their replies.
	 */
	private String symmetricKey = null;
	/**
	 * Set to true only after a successful SMS request, and nothing in this class sets it back, so
	 * one success unlocks the reset check for the rest of the activity's life.
	 */
	private boolean getShortMessageVerifyNum_flag = false; // 是否已获取短信验证码

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user, only the login prompt view is shown and initView is skipped,
		// so none of the fields below are bound.
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_reset_pay_without_card_pwd);
			createTitle("设置医保电子支付密码");
			addMessage(MESSAGE_RESETPAYWITHOUTCARDPWD);
			initView();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		ImageView_visitPeople = (ImageView) findViewById(R.id.ImageView_visitPeople);
		TextView_visitPeople = (TextView) findViewById(R.id.TextView_visitPeople);
		TextView_miNumber = (TextView) findViewById(R.id.TextView_miNumber);
		RelativeLayout1_1 = (RelativeLayout) findViewById(R.id.RelativeLayout1_1);
		TextView_changeVisitPeople = (TextView) findViewById(R.id.TextView_changeVisitPeople);
		Btn_changeVisitPeople = (Button) findViewById(R.id.Btn_changeVisitPeople);
		RelativeLayout1_1.setOnClickListener(this.onClickListener);
		// The member picker stays disabled and greyed out until sentDataRequest1 loads the list
		// and enables it.
		RelativeLayout1_1.setEnabled(false);
		TextView_changeVisitPeople.setTextColor(getResources().getColor(
				R.color.gray_bfbfbf));
		Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
		EditText_phone = (EditText) findViewById(R.id.EditText_phone);
		EditText_shortMessageVerifyNum = (EditText) findViewById(R.id.EditText_shortMessageVerifyNum);
		Btn_getShortMessageVerifyNum = (Button) findViewById(R.id.Btn_getShortMessageVerifyNum);
		Btn_getShortMessageVerifyNum
				.setOnClickListener(this.onClickListener);
		EditText_newPwd = (EditText) findViewById(R.id.EditText_newPwd);
		EditText_newPwdAgain = (EditText) findViewById(R.id.EditText_newPwdAgain);
		Btn_reset = (Button) findViewById(R.id.Btn_reset);
		Btn_reset.setOnClickListener(this.onClickListener);
		// A timer exists from the start, so the later cancel call in the reset branch has an
		// object to act on.
		myTimer = new MyTimer(60000, 1000);
		symmetricKey = android.util.Base64.encodeToString(
				SigEncUtil.getDESKey(), android.util.Base64.NO_WRAP);
		publickey = RSAUtils.getPubKeyFromCrt(this,
				RSAUtils.paywithoutcard_certificate_path);

        // Dialogs use the parent activity as their context, so this screen expects to be hosted
        // inside a parent activity.
        AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
        builer.setTitle("重要提示");
        View view = LayoutInflater.from(this).inflate(R.layout.regnotesview, null);
        WebView webview = (WebView) view.findViewById(R.id.webview);
        SharedPreferences sp = getSharedPreferences("tips", Context.MODE_PRIVATE);
        // Optional HTML notice cached under "setsipaypwd" in the "tips" preferences; if it is
        // missing, loading starts at once without a dialog.
        String setsipaypwdtips = sp.getString("setsipaypwd",null);
        if (setsipaypwdtips != null) {
            // loadData reads its data as URL-encoded, so "%" and "#" are escaped; "%" goes first
            // so the "%23" added for "#" is not escaped again into "%2523".
            webview.loadData(setsipaypwdtips.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
            builer.setView(view);
            builer.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressIndicator(TAG, "数据加载中...");
                    startDelayLanuch(1000, "queryVisitPeoples");
                }
            });
            // The dialog cannot be dismissed by back or an outside tap, so the member list query
            // starts only after the user confirms.
            builer.setCancelable(false);
            builer.show();
        } else {
            showProgressIndicator(TAG, "数据加载中...");
            startDelayLanuch(1000, "queryVisitPeoples");
        }
	}

	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		switch (v.getId()) {
		case R.id.Btn_getShortMessageVerifyNum:// 获取短信验证码
			// 判断手机号
			phoneno = EditText_phone.getText().toString();
			// Validation order for the SMS request: a non-empty phone, then exactly 11 characters.
			// A wrong length clears the field so the user types it again.
			if (phoneno == null || phoneno.equals("")) {
				check_error_msg = "请输入您在省医保中心登记的手机号码！";
				showCheckErrorDialog(check_error_msg);
				return;
			} else {
				// 判断手机号是否是11位,如果不是，就清空EditText，重新输入，并且提示
				if (phoneno.length() != 11) {
					EditText_phone.setText("");
					check_error_msg = "您输入的手机号码有误，请重新输入！";
					showCheckErrorDialog(check_error_msg);
					return;
				} else {
				    showProgressIndicator(TAG, "处理中...");
                    // The actual SMS request runs later in sentDataRequest2 through the
                    // "getShortMessageVerifyNum" tag.
                    startDelayLanuch(1000, "getShortMessageVerifyNum");
				}
			}
			break;
		case R.id.RelativeLayout1_1:
			// 跳转到就诊人列表界面
			Intent intent = new Intent(ResetPayWithoutCardPwd.this,
					SelectVisitPeople.class);
			Bundle b = new Bundle();
			// The whole list and the current selection are passed as Serializable extras; request
			// code 1 is matched in onActivityResult.
			b.putSerializable("familyMember_list", familyMember_list);
			b.putSerializable("selected_familyMemberMap",
					selected_familyMemberMap);
			intent.putExtras(b);
			startActivityForResult(intent, 1);
			break;
		case R.id.Btn_reset:// 重置密码
		    
	        // 判断手机号
            phoneno = EditText_phone.getText().toString();
            phonevalidcode = EditText_shortMessageVerifyNum.getText().toString();
            paypwd = EditText_newPwd.getText().toString();
            paypwdAgain = EditText_newPwdAgain.getText().toString();
            // Checks run in this fixed order and stop at the first failure: phone present, phone
            // 11 characters, SMS already requested, code entered, both passwords present and 6
            // characters long, then both equal.
            if (phoneno == null || phoneno.equals("")) {
                check_error_msg = "请输入您在省医保中心登记的手机号码！";
                showCheckErrorDialog(check_error_msg);
                return;
            } else {
                // 判断手机号是否是11位,如果不是，就清空EditText，重新输入，并且提示
                if (phoneno.length() != 11) {
                    EditText_phone.setText("");
                    check_error_msg = "您输入的手机号码有误，请重新输入！";
                    showCheckErrorDialog(check_error_msg);
                    return;
                } else {
                    if (!getShortMessageVerifyNum_flag) {
                        check_error_msg = "请先获取短信验证码并输入！";
                        showCheckErrorDialog(check_error_msg);
                        return;
                    } else {
                        if (phonevalidcode == null || phonevalidcode.equals("")) {
                            check_error_msg = "请获取短信验证码并输入！";
                            showCheckErrorDialog(check_error_msg);
                            return;
                        } else {
                            // 判断6位密码
                            if (paypwd == null || paypwd.equals("")) {
                                check_error_msg = "请输入医保电子支付新密码(6位数字)！";
                                showCheckErrorDialog(check_error_msg);
                                return;
                            } else {
                                // 判断密码是否是6位
                                if (paypwd.length() != 6) {
                                    // Any length other than 6 takes this branch, so a 7-character
                                    // entry gets the same "too short" message.
                                    check_error_msg = "您输入的密码不足6位，请重新输入！";
                                    showCheckErrorDialog(check_error_msg);
                                    return;
                                } else {
                                    if (paypwdAgain == null
                                            || paypwdAgain.equals("")) {
                                        check_error_msg = "请再次输入医保电子支付新密码(6位数字)！";
                                        showCheckErrorDialog(check_error_msg);
                                        return;
                                    } else {
                                        // 判断密码是否是6位
                                        if (paypwdAgain.length() != 6) {
                                            check_error_msg = "您输入的密码不足6位，请重新输入！";
                                            showCheckErrorDialog(check_error_msg);
                                            return;
                                        } else {
                                            // 判断两次输入的密码是否一致
                                            if (paypwd.equals(paypwdAgain)) {
                                                // Only the uppercase MD5 digest is kept for sending;
                                                // sentDataRequest3 reads paypwdmd5 rather than the
                                                // raw text.
                                                paypwdmd5 = MD5Util
                                                        .getMD5String(paypwd)
                                                        .toUpperCase();
                                                // The countdown is stopped before submitting;
                                                // sentDataRequest3 then re-enables the SMS button on
                                                // any failure so the user can request a new code.
                                                myTimer.cancel();// 结束定时器
                                                showProgressIndicator(TAG,
                                                        "处理中...");
                                                startDelayLanuch(1000, "reset");
                                            } else {
                                                // On a mismatch both password fields are cleared, so
                                                // the user must retype both.
                                                EditText_newPwd.setText("");
                                                EditText_newPwdAgain
                                                        .setText("");
                                                check_error_msg = "您两次输入的密码不一致，请重新输入！";
                                                showCheckErrorDialog(check_error_msg);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
			break;
		default:
			break;
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		// Maps each tag this class passes to startDelayLanuch to its request method; an unknown
		// tag does nothing.
		if (tag.equals("queryVisitPeoples")) {
			sentDataRequest1();
		} else if (tag.equals("getShortMessageVerifyNum")) {
			sentDataRequest2();
		} else if (tag.equals("reset")) {
			sentDataRequest3();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The result code is not checked, so any returned Intent that carries
			// "selected_familyMemberMap" replaces the selection.
			if (data != null) {
				if (data.getExtras().get("selected_familyMemberMap") != null) {
					selected_familyMemberMap = (HashMap<String, Object>) data
							.getExtras().get("selected_familyMemberMap");
					TextView_visitPeople
							.setText((String) selected_familyMemberMap
									.get("relationAndName"));
					TextView_miNumber.setText((String) selected_familyMemberMap
							.get("minumberShow"));
					// The map must hold an Integer drawable id under "itemUnSelectedImage"; the
					// cast fails on any other type.
					ImageView_visitPeople
							.setImageResource((Integer) selected_familyMemberMap
									.get("itemUnSelectedImage"));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询用户的就诊人列表
	 */
	private void sentDataRequest1() {
		// 用户缓存的加密秘钥ID
		SharedPreferences sp = getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		// ①封装HttpPacketsObject
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008010001");
		httpPacketsObject1.setEncryptkeymode("2");
		httpPacketsObject1.setBodyencryptedflag("1");
		httpPacketsObject1.setHeaderencryptedflag("1");
		httpPacketsObject1.setSrcsysauthtype("1");
		httpPacketsObject1.setSrcsystoken("1233333321");
		httpPacketsObject1.setUserauthtype("0");
		// Uses the key id cached in the "lock" preferences, or an empty string if none has been
		// saved.
		String secretkeyid = sp.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkeyid);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");
		// ②封装BodyData
		String aac002 = (String) Constant.userInfMap.get("aac002");
		String aac003 = (String) Constant.userInfMap.get("aac003");
		HashMap<String, String> dataMap1 = new HashMap<String, String>();
		dataMap1.put("aac002", aac002);
		dataMap1.put("aac003", aac003);
		// ③调用服务接口
		JSONObject json = null;
		HashMap<String, Object> returnData = null;
		boolean errorFlag = false;
		String errorMessage = "";
		// Any exception in this block, including a missing JSON key reported by getJSONObject or
		// get, is caught below and shown as a network error.
		try {
			json = HttpRequestService.sendHttpRequest(this, httpPacketsObject1,
					dataMap1);
			if (json == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else {
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					String statuscode = null;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					String statusmessage = null;
					if (pilotJson.optString("statusmessage") == null) {
						statusmessage = "";
					} else {
						statusmessage = pilotJson.optString("statusmessage");
					}
					// Only status "900000" counts as success; any other status shows the server's
					// statusmessage, which may be empty.
					if ("900000".equals(statuscode)) {
						JSONObject bodyJsonObject = packetsJson
								.getJSONObject("pspbody");
						// The body is decrypted with the pilot header, then turned into the member
						// list, and a default member is picked from it for the header views.
						returnData = HttpRequestService
								.decryptBodyDataForSelectVisitPeople(this,
										pilotJson, bodyJsonObject);
						familyMember_list = FamilyMemberUtil
								.dealQueryFamilyMemberReturn(returnData);
						selected_familyMemberMap = FamilyMemberUtil
								.getDefaultVisitPeople(familyMember_list);
						TextView_visitPeople
								.setText((String) selected_familyMemberMap
										.get("relationAndName"));
						TextView_miNumber
								.setText((String) selected_familyMemberMap
										.get("minumberShow"));
						ImageView_visitPeople
								.setImageResource((Integer) selected_familyMemberMap
										.get("itemUnSelectedImage"));
						// The picker becomes usable only here, after a successful load, so
						// SelectVisitPeople never opens with an empty list from this screen.
						RelativeLayout1_1.setEnabled(true);
						TextView_changeVisitPeople.setTextColor(getResources()
								.getColor(R.color.bk_colorbtn));
						Btn_changeVisitPeople
								.setBackgroundResource(R.drawable.change1);
					} else {
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// ⑤处理服务返回结果
		dismissProgressIndicator(TAG);
		if (errorFlag) {
			showErrorDialog(errorMessage);
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void sentDataRequest2() {
		// 封装发送参数
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "rstPWDApply");// 交易类型
		input.put("phoneno", phoneno);// 手机号码---需要加密
		// If the list query failed, the selection map may lack "minumber" and a null sipno is
		// sent.
		input.put("sipno", (String) selected_familyMemberMap.get("minumber"));// 个人编号
		// ①调用服务接口
		JSONObject httpJson = null;
		HashMap<String, Object> returnData = null;
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			// The request is sent with the shared symmetric key and the certificate's public key;
			// the reply's "encrpteddata" is decrypted with the same symmetric key.
			httpJson = HttpRequestService.sendHttpRequest(this, input,
					symmetricKey, publickey);
			if (httpJson == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重新获取短信验证码！";
			} else {
				String encrpteddata = httpJson.getString("encrpteddata");
				if (encrpteddata == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重新获取短信验证码！";
				} else {
					// 解密数据
					returnData = HttpRequestService.decryptData(this,
							encrpteddata, symmetricKey);
					String resultcode = null;
					// Missing resultcode or resultmsg become empty strings so that the equals
					// checks below do not throw.
					if (returnData.get("resultcode") == null) {
						resultcode = "";
					} else {
						resultcode = returnData.get("resultcode").toString();
					}
					String resultmsg = null;
					if (returnData.get("resultmsg") == null) {
						resultmsg = "";
					} else {
						resultmsg = (String) returnData.get("resultmsg");
					}
					// 判断状态
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						getShortMessageVerifyNum_flag = true;// 已获取短信验证码
						// A fresh 60000 ms timer with 1000 ms ticks disables the button now and
						// re-enables it in onFinish.
						myTimer = new MyTimer(60000, 1000);// 构造CountDownTimer对象
						myTimer.start();
						Btn_getShortMessageVerifyNum.setEnabled(false);
						errorFlag = false;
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
		// ⑤处理服务返回结果
		dismissProgressIndicator(TAG);
		if (errorFlag) {// 错误操作
			showErrorDialog(errorMessage);
		}
	}

	/**
	 * 重置密码
	 */
	private void sentDataRequest3() {
		// 封装发送参数
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "rstPWD");// 交易类型
		input.put("sipno", (String) selected_familyMemberMap.get("minumber"));// 个人编号
		input.put("phonevalidcode", phonevalidcode);// 短信验证码---需要加密
		// Only the MD5 digest from onClickEvent is sent, never the plain password.
		input.put("paypwd", paypwdmd5);// 支付密码（MD5摘要保存）--需加密
		// ①调用服务接口
		JSONObject httpJson = null;
		HashMap<String, Object> returnData = null;
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			httpJson = HttpRequestService.sendHttpRequest(this, input,
					symmetricKey, publickey);
			if (httpJson == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重新获取短信验证码！";
			} else {
				String encrpteddata = httpJson.getString("encrpteddata");
				if (encrpteddata == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重新获取短信验证码！";
				} else {
					// 解密数据
					returnData = HttpRequestService.decryptData(this,
							encrpteddata, symmetricKey);
					String resultcode = null;
					if (returnData.get("resultcode") == null) {
						resultcode = "";
					} else {
						resultcode = returnData.get("resultcode").toString();
					}
					String resultmsg = null;
					if (returnData.get("resultmsg") == null) {
						resultmsg = "";
					} else {
						resultmsg = (String) returnData.get("resultmsg");
					}
					// 判断状态
					if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						// 提示重置成功，并跳转
						showToast("重置密码成功!");
						// On success the screen leaves through pop() and no error dialog follows,
						// because errorFlag stays false.
						pop();
					} else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {
						// 提示号码错误，停留在当前界面
						errorFlag = true;
						errorMessage = resultmsg;
					} else if (resultcode.equals(CommonConstant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_3)) {
						// 提示验证失败，停留在当前界面
						errorFlag = true;
						errorMessage = resultmsg;
						// For this status the SMS button is reset right away; the shared error
						// block below resets it again, with the same result.
						Btn_getShortMessageVerifyNum.setText("重新获取");
						Btn_getShortMessageVerifyNum.setEnabled(true);
					} else {
						// 提示验证失败，停留在当前界面
						errorFlag = true;
						errorMessage = resultmsg;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重新获取短信验证码！";
		}
		// ⑤处理服务返回结果
		dismissProgressIndicator(TAG);
		if (errorFlag) {// 错误操作
			// Every failed reset, whether by status, empty reply or exception, re-enables the SMS
			// button, because the countdown was cancelled before this request.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
			showErrorDialog(errorMessage);
		}
	}
	
	/**
	 * 判断是否需要隐藏输入法
	 * 
	 * @param v
	 * @param ev
	 * @return
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean istrue = false;
		// Only a focused EditText can hide the keyboard; any other focused view, or none, gives
		// false.
		if (v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons make a touch exactly on an edge count as outside. Example: a
			// field at left 20, top 300, 200 wide and 50 high spans 20–220 by 300–350, so a touch
			// at (100, 320) keeps the keyboard open and one at (100, 400) hides it.
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				istrue = false;
			} else {
				istrue = true;
			}
		}
		return istrue;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param v
	 */
	private void hideSoftInput(View v) {
		// HIDE_NOT_ALWAYS asks the keyboard to close unless the user opened it explicitly.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down event is checked, so drags and lifts never close the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		// The event is always passed on, so the touched view still receives the tap after the
		// keyboard is hidden.
		return super.dispatchTouchEvent(ev);
	}

	/**
     * 输入校验错误提示
     */
    public void showCheckErrorDialog(String msg) {
        // Used for local input checks; it shows a single OK button that only dismisses the dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
        builer.setTitle("提示信息");
        builer.setMessage(msg);
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog1 = builer.create();
        alertDialog1.show();
    }
    
	/**
	 * 系统错误提示
	 */
	public void showErrorDialog(String msg) {
		// Used for server and network failures; it looks the same as showCheckErrorDialog but is
		// kept as a separate entry point.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog1 = builer.create();
		alertDialog1.show();
	}

	/**
	 * Countdown for the SMS button; both callbacks write to Btn_getShortMessageVerifyNum, so they
	 * run only after initView has bound it.
	 */
	class MyTimer extends MyCountTimer {// 实现CountDownTimer

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// When the countdown ends, the user may request a new code.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
		}

		public void onTick(long millisUntilFinished, int percent) {
			// Shows whole seconds minus one. Example: 30000 ms left gives (30000 − 1000) / 1000 =
			// 29, shown as "29秒".
			Btn_getShortMessageVerifyNum.setText(String.valueOf(((millisUntilFinished - 1000) / 1000)) + "秒");
		}
	}
	
}
