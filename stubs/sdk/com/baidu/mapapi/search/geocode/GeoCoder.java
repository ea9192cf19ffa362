// Stand-in for the Baidu map SDK's GeoCoder: there is no geocoding service here, so a reverse
// geocode answers on the main thread with a result that carries the point asked about
// (RESULT_NOT_FOUND when no point was given).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The answer is posted, never delivered inside this call. Returns false when there is no
	 * option to ask about.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.getLocation());
		if (option.getLocation() == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 以送达时的监听为准
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
