// Stand-in for the push SDK's PushManager: there is no push server here. startWork binds this
// device at once and reports the binding to the app's PushMessageReceiver by broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String device = String.valueOf(androidId);
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, apiKey == null ? 10001 : 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey == null ? null : String.valueOf(Math.abs(apiKey.hashCode())));
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, apiKey == null ? null : UUID.nameUUIDFromBytes((apiKey + device).getBytes()).toString());
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, apiKey == null ? null : UUID.nameUUIDFromBytes(device.getBytes()).toString());
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
