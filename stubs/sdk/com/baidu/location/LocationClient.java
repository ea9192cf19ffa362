// Stand-in for the Baidu location SDK's LocationClient: this machine has no GPS, so each fix is
// read from the Java system properties stub.location.lat, stub.location.lng and
// stub.location.city (default a point in Kunming) and handed to the listeners on the main thread:
// the first right after start(), then every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	public static final String PROP_LAT = "stub.location.lat";
	public static final String PROP_LNG = "stub.location.lng";
	public static final String PROP_CITY = "stub.location.city";
	static final double DEFAULT_LAT = 25.046593;
	static final double DEFAULT_LNG = 102.714335;
	static final String DEFAULT_CITY = "昆明市";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	/**
	 * Bumped by every start() and stop(), so a fix queued by an earlier run does nothing. This is
	 * what lets a listener call stop() (and start() again) from inside its callback.
	 */
	private int session = 0;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	/**
	 * Starts locating. The first fix is posted to the main thread, so it arrives after the calling
	 * method (e.g. onCreate) has returned. Calling start() while running does nothing.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		session++;
		handler.post(new FixTask(session));
	}

	public void stop() {
		started = false;
		session++;
		handler.removeCallbacksAndMessages(null);
	}

	private static BDLocation readLocation() {
		double lat = readDouble(PROP_LAT, DEFAULT_LAT);
		double lng = readDouble(PROP_LNG, DEFAULT_LNG);
		String city = System.getProperty(PROP_CITY, DEFAULT_CITY);
		return new BDLocation(lat, lng, city);
	}

	private static double readDouble(String key, double defaultValue) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private class FixTask implements Runnable {
		private final int mySession;

		FixTask(int mySession) {
			this.mySession = mySession;
		}

		@Override
		public void run() {
			if (!started || mySession != session) {
				return;
			}
			BDLocation location = readLocation();
			// 复制一份，回调里注册监听也不会影响本次遍历
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			int span = option.getScanSpan();
			if (started && mySession == session && span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	}
}
