/*
 * Static helpers for reading a string meta-data entry from the application's manifest and for
 * turning a possibly missing server field into display text.
 */
package com.neusoft.sihelper.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
	/**
	 * 读取AndroidManifest.xml中application下的meta-data值，读取失败返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data. Bundle.getString also
			// gives null for a key whose value is not a string.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 服务端字段显示文本，后接一个空格；字段缺失或为null时显示空白
	 */
	public static String displayText(Object value) {
		// Example: 12 gives "12 ".
		return value == null ? " " : value + " ";
	}
}
