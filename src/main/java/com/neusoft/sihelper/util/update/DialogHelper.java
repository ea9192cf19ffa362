/*
 * Builds a two-button confirm dialog, shows it at once, and returns it so the caller can dismiss
 * it later.
 */
package com.neusoft.sihelper.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 *
 */
public class DialogHelper {

	/**
	 * 显示带确定、取消两个按钮的确认框；嵌在 ActivityGroup 中时挂在父 Activity 上
	 * 
	 * @param cancelListener 可为 null，点击后仅关闭对话框
	 */
	public static AlertDialog Confirm(Context context, CharSequence title, CharSequence message,
			CharSequence okText, DialogInterface.OnClickListener okListener,
			CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
		Context host = context;
		// getParent() is non-null only for an activity embedded in another, and the dialog is then
		// built on that outer activity. Non-activity contexts are used as given.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			host = ((Activity) context).getParent();
		}
		AlertDialog dialog = new AlertDialog.Builder(host)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.create();
		// show() runs before returning, so the caller must be on the UI thread.
		dialog.show();
		return dialog;
	}
}
