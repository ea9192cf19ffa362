package com.neusoft.sihelper.mainpage.Tool;

import android.app.Activity;

/**
 * 日期时间选择对话框，确定后把 yyyy-MM-dd HH:mm 写回输入框
 */
public class DateTimePickDialogUtil extends DatePickDialogUtil {

	/**
	 * @param activity
	 * @param initDateTime 初始时间（yyyy-MM-dd HH:mm），为 null 或空时取输入框的内容，再不行取当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		super(activity, initDateTime, true);
	}
}
