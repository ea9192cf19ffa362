/*
 * Control runs from onCreate through the delayed launch to the agency-detail request. The reply
 * arrives in receivedResponse, which checks the result code and hands the parsed coordinates to
 * showRoute. That method reads the stored own position and draws on the shared mBaiduMap and
 * tvInfo. agencyName is shared state: it is first taken from the list row and then replaced by the
 * server's name when that name is non-empty. The activity's lifecycle calls are forwarded to the
 * MapView.
 */
package com.neusoft.sihelper.mainpage.localagency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;
import java.util.Locale;

/**
 * Route to one agency. The row map from the detail screen has no coordinates, so the agency is
 * fetched again by id; the map then shows the stored own position and the agency as two markers,
 * centred between them, and the text line gives the straight-line distance.
 */
public class DaoHangActivity extends BaseActivity {

	/**
	 * The distances that getDistance returns are in metres, and getZoom and formatDistance expect
	 * metres.
	 */
	private static final double EARTH_RADIUS = 6371000.0; // 米
	BaiduMap mBaiduMap = null;
	MapView mMapView = null;
	private TextView tvInfo = null;
	/**
	 * If neither the list row nor the server gives a name, String.valueOf turns this into the text
	 * "null" in tvInfo.
	 */
	private String agencyName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_daohang);

		// Same bundle as the detail screen: "detailData" is the list row with "ID" and "AGENCYNAME".
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> detailMap = (HashMap<String, Object>)bundle.getSerializable("detailData");
		String id = (String)detailMap.get("ID");
		agencyName = (String)detailMap.get("AGENCYNAME");

		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		tvInfo = (TextView) findViewById(R.id.textView1);

		this.createTitle("路线导航");
		// The id is passed as the delay tag, and delayRunAction receives it back as tag and sends
		// it as the request id.
		this.startDelayLanuch(100, id);
	}

	@Override
	protected void delayRunAction(String tag) {
		this.sendAgencyDetailCmd(tag);
	}

	private int sendAgencyDetailCmd(String id) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getAgencyDetail");
		reqParMap.put("id", id);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse matches this tag to recognise the reply.
		reqPackage.tagString = "agencyDetail";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// Both dataRequestError and receivedResponse dismiss this indicator, so it goes away on
		// success and on failure.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		this.showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// Replies with other tags are ignored, but they still return true.
		if (reqPackage.tagString.equals("agencyDetail")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			// A non-zero appCode means the server refused, so the message is shown and the map is
			// left as it was.
			if (appCode != 0) {
				this.showToast(errMessage);
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)parser.getParameters();
				String name = (String)map.get("agencyName");
				if (name != null && !"".equals(name)) {
					agencyName = name;
				}
				// The server sends lat and lng as strings, and parseLatLng gives null when either
				// is missing or is not a number.
				LatLng agency = parseLatLng((String)map.get("lat"), (String)map.get("lng"));
				if (agency == null) {
					tvInfo.setText("未能获取" + String.valueOf(agencyName) + "的位置");
				} else {
					showRoute(agency);
				}
			}
		}
		return true;
	}

	/**
	 * Own position comes from the "local" preferences that the nearby tab keeps up to date; "null"
	 * there means no fix yet, and then only the agency is shown.
	 */
	private void showRoute(LatLng agency) {
		SharedPreferences sp = getSharedPreferences("local", Context.MODE_PRIVATE);
		// The default "null" is the same value parseLatLng rejects, so a missing key and a stored
		// "null" both count as no fix.
		LatLng mine = parseLatLng(sp.getString("latitude", "null"), sp.getString("longitude", "null"));

		// Clearing first keeps a repeated reply from stacking duplicate markers.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(agency)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
		if (mine == null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(agency, 16));
			tvInfo.setText("暂未获取到您的当前位置，无法显示路线");
			return;
		}
		mBaiduMap.addOverlay(new MarkerOptions().position(mine)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)));

		double distance = getDistance(mine, agency);
		// The centre is the plain average of the two points, e.g. (25.0, 102.7) and (25.2, 102.9)
		// give (25.1, 102.8).
		LatLng centre = new LatLng((mine.latitude + agency.latitude) / 2, (mine.longitude + agency.longitude) / 2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre, getZoom(distance)));

		String cityName = sp.getString("cityName", "null");
		// For example, cityName "昆明市" gives "当前位置（昆明市）", while a missing or empty city gives plain
		// "当前位置".
		String from = "null".equals(cityName) || "".equals(cityName) ? "当前位置" : "当前位置（" + cityName + "）";
		tvInfo.setText("从" + from + "到" + String.valueOf(agencyName) + "直线距离约" + formatDistance(distance));
	}

	/** Null when either value is missing, "null" or not a number. */
	private static LatLng parseLatLng(String lat, String lng) {
		if (lat == null || lng == null || "null".equals(lat) || "null".equals(lng)) {
			return null;
		}
		try {
			return new LatLng(Double.valueOf(lat.trim()), Double.valueOf(lng.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	private static double getDistance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Rounding can push sqrt(h) a little above 1, and asin would then return NaN, so the value
		// is clamped.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/** Level 18 for up to 100 m, one level less each time the distance doubles, at least 3. */
	private static float getZoom(double distance) {
		// Examples: 0 m or 100 m give 18, 150 m gives 18 − ceil(0.58) = 17, and 1000 m gives 18 −
		// ceil(3.32) = 14.
		double level = 18 - Math.ceil(Math.log(Math.max(distance, 100) / 100) / Math.log(2));
		return (float) Math.max(3, level);
	}

	private static String formatDistance(double distance) {
		if (distance < 1000) {
			return Math.round(distance) + "米";
		}
		// Locale.US keeps a decimal point, so 1234.5 m gives "1.23公里", while 856.4 m above gives
		// "856米".
		return String.format(Locale.US, "%.2f", distance / 1000) + "公里";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView has its own lifecycle, so each activity callback is passed on to it.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
