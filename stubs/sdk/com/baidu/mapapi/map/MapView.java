// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup holding its BaiduMap. Child 0 is a
// text line with the marker count and the map centre/zoom; child 1 stands where the SDK puts its
// logo (callers remove it with removeViewAt(1)).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {
	private TextView statusView;
	private BaiduMap baiduMap;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		statusView = new TextView(context);
		statusView.setGravity(Gravity.CENTER);
		addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView logoView = new TextView(context);
		logoView.setText("地图");
		addView(logoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM));
		baiduMap = new BaiduMap(this);
		refresh();
	}

	public BaiduMap getMap() {
		return baiduMap;
	}

	// 没有地图引擎，生命周期方法无事可做
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void refresh() {
		MapStatus status = baiduMap.getMapStatus();
		LatLng target = status.target;
		String centre = target == null ? "-" : String.format(Locale.US, "%.6f, %.6f", target.latitude, target.longitude);
		statusView.setText("标注 " + baiduMap.getMarkers().size() + " 个\n中心 " + centre + "\n级别 " + status.zoom);
	}
}
