/*
 * Holds process-wide static state and small helpers: a server address, the logged-in user's
 * values, organisation tree data, a page size and a database name. It also offers functions that
 * format the current time, build a device identifier and pick a time-of-day greeting. The fields
 * are plain public statics, so any class may read or overwrite them, and nothing synchronises
 * access; the helpers keep no state of their own.
 */
package com.neusoft.sihelper.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.neusoft.sihelper.mine.record.tree.TreeBean;

import framework.utilBase.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Constant {
	//服务器地址
	public static String serverURL = "http://127.0.0.1:8765/sipsp";
	/**
	 * Shared mutable map: entries put here by one screen are visible to every other.
	 */
	public static HashMap<String,Object> userInfMap = new HashMap<String,Object>();
	public static List<TreeBean> orgdata = new ArrayList<TreeBean>();
	public static String aac001 = "";
	public static String aac003 = "";
	public static String aae005 = "";
	public static String aab034 = "";
	public static String pwd = "";
	public static String physical_id = "";
	public static String businessCycleCode = "";
	/**
	 * Page size that list requests can use, ten rows per page.
	 */
	public static int countPerPage = 10;
	public static Boolean update = false;
	public static String dbName = "vDoctorDB.db";
	public static String dbPath = "";
	
	public static NeedLoginNoticeActivity needLoginActivity = null;
	
	public static String getCurrentTimeStamp()
	{
		// A new formatter is built on each call, so concurrent callers never share one
		// SimpleDateFormat; the output is 14 digits, from year to second.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式     
	    Date now = new Date();      
	    String strDate = sdfDate.format(now);      
	    return strDate;   
	}
	
	public static int getCurrentTimeIntStamp()
	{
		Date date = new Date();
		// Keeps the first ten characters of the millisecond count, which for a 13-digit value are
		// the whole seconds; for example, 1234567890123 becomes 1234567890.
		return Integer.parseInt(new StringBuilder(String.valueOf(date.getTime())).toString().substring(0, 10));
	}
	
	public static String getFormatedTimeString(String format)
	{
		SimpleDateFormat sdfDate = new SimpleDateFormat(format);//设置日期格式     
	    Date now = new Date();      
	    String strDate = sdfDate.format(now);      
	    return strDate;   
	}
	
	
	public  static String getDeviceId(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), 
		android.provider.Settings.Secure.ANDROID_ID);

		String uniqueId= null;
		// A null result from TelephonyManager becomes the text "null" through the string
		// concatenation above before hashing, and the hash is uppercased.
		uniqueId=MD5Util.getMD5String(tmDevice + tmSerial).toUpperCase();
		return uniqueId;
	}
	
	public static String getDateSx(){  
      Calendar cal = Calendar.getInstance();  
      
      int hour = cal.get(Calendar.HOUR_OF_DAY);  // 返回日历中的每天的小时值
      String str ;
      // Hours 6–7 get good morning, 8–10 good forenoon, 11–12 good noon and 13–17 good afternoon;
      // every other hour, including 0–5, falls to good evening, so 5 a.m. gives the evening
      // greeting.
      if(hour >= 6 && hour < 8){
              str = "早上好!";
      }else if(hour >= 8 && hour < 11){
              str = "上午好!";
      }else if(hour >= 11 && hour < 13){
              str = "中午好!";
      }else if(hour >= 13 && hour < 18){
              str =  "下午好!";
      }else{
              str = "晚上好!";
      }  
      return str;  
    }
	
}
