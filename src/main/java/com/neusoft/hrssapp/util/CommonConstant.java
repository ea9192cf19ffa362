/*
 * Holds app-wide values as public static strings: server addresses, family relation codes 00 to 09
 * and 99, sex codes, payment type and status codes, default flags and source system tags. It also
 * has three helpers: a millisecond timestamp, the current time in a caller's format, and a hashed
 * device identifier. Everything is static, so callers read the values without an instance. Only
 * PAY_RESULT_PERMISSION is final; any caller can reassign the rest at run time. SelectRelationship
 * uses the same digits 01 to 06 for its member_type values, and it compares sextype with "1", the
 * value of SEXTYPE_MAN.
 */
package com.neusoft.hrssapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import framework.utilBase.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The suppressed lint checks match getFormatedTimeString building a SimpleDateFormat with no
 * explicit Locale and getDeviceId calling toUpperCase with no Locale.
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale", "UseSparseArrays" })
public class CommonConstant {
	
	/*****************************************http版地址配置**************************************************/
	//服务器请求地址
	public static String serverURL = "http://127.0.0.1:8765/ynhrsspspbase/jsonrequest/";
	
	//不用卡门诊缴费接口地址接口地址（本次缴费接口地址）
	public static String PAYWITHOUTCARD_URL="http://127.0.0.1:8765/MobileOutPatient/AppPayMent.do";
	
	//家庭成员关系(00本人)
	public static String FAMILYMEMBER_RELATIONTYPE_MYSELF="00";
	//家庭成员关系(01父亲)
	public static String FAMILYMEMBER_RELATIONTYPE_FATHER="01";
	//家庭成员关系(02母亲)
	public static String FAMILYMEMBER_RELATIONTYPE_MOTHER="02";
	//家庭成员关系(03配偶)
	public static String FAMILYMEMBER_RELATIONTYPE_LOVER="03";
	//家庭成员关系(04儿子)
	public static String FAMILYMEMBER_RELATIONTYPE_SON="04";	
	//家庭成员关系(05女儿)
	public static String FAMILYMEMBER_RELATIONTYPE_DAUGHTER="05";
	//家庭成员关系(06兄弟)
	public static String FAMILYMEMBER_RELATIONTYPE_BROTHER="06";
	//家庭成员关系(07姐妹)
	public static String FAMILYMEMBER_RELATIONTYPE_SISTHER="07";
	//家庭成员关系(08亲属)
	public static String FAMILYMEMBER_RELATIONTYPE_KINSFOLK="08";
	//家庭成员关系(09朋友)
	public static String FAMILYMEMBER_RELATIONTYPE_FRIEND="09";
	//家庭成员关系(99其它)
	public static String FAMILYMEMBER_RELATIONTYPE_OTHER="99";
	
	//性别类型（男1）
	public static String SEXTYPE_MAN="1";
	//性别类型（女0）
	public static String SEXTYPE_WOMAN="0";
	
	//是否设置支付密码(是)
	public static String ISAPPLYSITPAY_0="0";
	//是否设置支付密码(否)
	public static String ISAPPLYSITPAY_1="1";
	
	//移动入院支付方式(HIS)
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_01="01";
	//移动入院支付方式(银行卡支付)
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_02="02";
	//移动入院支付方式(支付宝)
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_03="03";
	//移动入院支付方式(微信)
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_04="04";
	//移动入院支付方式(现金)
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_05="05";
	//移动入院支付方式(其他)
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_06="06";
	
	//出行服务(排班类型1教授 2专家)
	public static String SCHEDULETYPE_1="1";
	//出行服务(排班类型2专家)
	public static String SCHEDULETYPE_2="2";

	//是否默认标志
	//是否默认标志(0不是)
	public static String DEFAULTFLAG_0="0";
	//是否默认标志(1是)
	public static String DEFAULTFLAG_1="1";
	
	//请求报文(srcsysid)
	public static String SRCSYSID="mihelper";
	
	//支付安全中间表
	//最终支付状态(通过查询乙方数据终端才能更新此值success)
	public static String FINALPAYSTATUS_SUCCESS="success";
	//最终支付状态(通过查询乙方数据终端才能更新此值fail)
	public static String FINALPAYSTATUS_FAIL="fail";
	//最终支付状态(通过查询乙方数据终端才能更新此值cancel)
	public static String FINALPAYSTATUS_CANCEL="cancel";
	//最终支付状态(通过查询乙方数据终端才能更新此值notsure)
	public static String FINALPAYSTATUS_NOTSURE="notsure";	
	//支付结果广播的接收权限(签名级，只有本应用能发送)
	public static final String PAY_RESULT_PERMISSION="com.neusoft.sihelper.permission.PAY_RESULT";
	//不走卡平台支付接口标识
	//不走卡平台支付接口标识(等待用户做支付的动作)
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_0="0";
	//不走卡平台支付接口标识(表示已有人在支付不能再让用户进行任何预约动作，但是可以进行查询支付结果动作)
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_1="1";
	//不走卡平台支付接口标识(请求结束)
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_2="2";
	//不走卡平台支付接口标识(已经取消)
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_3="3";
	
	// Kept as a string so its leading zeros survive.
	public static String HOSPITALID_YUNDA="000001";
	
	//诊间缴费渠道
	public static String CLINICPAYWAY="SIYB";
	
	//不走VPOS门诊缴费 支付方式(支付密码)
	public static String PAYWITHOUTCARD_PAYMENTTYPE_PAYPWD="0";
	//不走VPOS门诊缴费 支付方式(短信验证+支付密码)
	public static String PAYWITHOUTCARD_PAYMENTTYPE_SMSANDPAYPWD="1";
	
	//是否为昆明市的试点版本(昆明市本地服务(正式)2)
	public static String PILOT_VERSION="2";
	/*****************************************http版地址配置**************************************************/
	
	//时间戳
	public static  String getTimestamp(){
		// Milliseconds since the epoch as decimal text; two calls in the same millisecond return
		// the same value.
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getFormatedTimeString(String formatStr) {
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// threads; an invalid pattern makes this constructor throw IllegalArgumentException. For
		// example "yyyyMMdd" yields eight digits.
		SimpleDateFormat sdfDate = new SimpleDateFormat(formatStr);
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;

	}

	/* 唯一标识码 */
	public static String getDeviceId(Activity activity) {
		// TELEPHONY_SERVICE is a static Context constant reached through an instance; reading the
		// phone identifiers below needs the phone-state permission.
		TelephonyManager TelephonyMgr = (TelephonyManager) activity
				.getBaseContext().getSystemService(
						activity.getBaseContext().TELEPHONY_SERVICE);
		// Concatenating with "" turns a null result into the text "null", so the hash input is
		// never null.
		String tmDevice = "" + TelephonyMgr.getDeviceId();
		String tmSerial = "" + TelephonyMgr.getSimSerialNumber();
		String androidId = ""
				+ Settings.Secure.getString(activity
						.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// Only the device id and SIM serial are joined and hashed, then upper-cased, so the same
		// two inputs give the same identifier on each call.
		String uniqueId = MD5Util.getMD5String(tmDevice + tmSerial)
				.toUpperCase();
		return uniqueId;

	}


}
