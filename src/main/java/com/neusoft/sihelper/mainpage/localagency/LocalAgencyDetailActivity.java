/*
 * Shows the details of one agency chosen in the list screen, using the row map passed under
 * "parameterBundle"/"detailData". 100 ms after creation it requests the full record by the row's
 * ID. When the reply arrives it fills the name, address and phone views, then starts a reverse
 * geocode of the returned coordinates. That geocode's callback places a marker and centres the
 * map. The MapView follows the activity's pause, resume and destroy, and the GeoCoder is released
 * on destroy.
 */
package com.neusoft.sihelper.mainpage.localagency;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

public class LocalAgencyDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	/**
	 * The row map received from the list screen, kept so the button can forward it unchanged to
	 * the navigation screen.
	 */
	private HashMap<String, Object> item;
	GeoCoder mSearch = null;
	BaiduMap mBaiduMap = null;
	MapView mMapView = null;
	/**
	 * Coordinate strings from the latest successful detail reply; they stay empty until one
	 * arrives.
	 */
	String lng ="";
	String lat ="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialised before setContentView, because the layout inflates a
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_localagency_detail);

		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		// The list screen stores one of its row maps here; its ID keys the detail request and its
		// TYPE_NAME builds the title.
		HashMap<String, Object> detailMap = (HashMap<String, Object>)bundle.getSerializable("detailData");
		String id = (String)detailMap.get("ID");
		String typeName = (String)detailMap.get("TYPE_NAME");
		item = detailMap;


		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.removeViewAt(1);

		mSearch = GeoCoder.newInstance();
		// With this activity as listener, both geocode callbacks arrive here, but only the reverse
		// one is ever requested.
		mSearch.setOnGetGeoCodeResultListener(this);
		
		this.createTitle(typeName+"详情");
		Button bt_search = (Button) this.findViewById(R.id.button1);
		bt_search.setOnClickListener(onClickListener);
		// The ID goes in as the delay tag, and delayRunAction passes that tag on as the request
		// ID.
		this.startDelayLanuch(100, id);
    }
    
    @Override
	protected void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.button1:
			Bundle bundle = new Bundle();
			bundle.putSerializable("detailData", item);
			// Forwards the same row map under the same "detailData" key, so DaoHangActivity reads
			// it like this screen does.
			SimpleActivityLaunchManager.getInstance().lanunch(DaoHangActivity.class,bundle);
			break;
			default:
				break;
		}
	}

    @Override
	protected void delayRunAction(String tag) {
    	this.sendArticleListCmd(tag);
	}
    
    /**
     * Sends a POST with the getAgencyDetail method. The "agencyDetail" tag lets receivedResponse
     * recognise the reply, and the progress indicator is dismissed by either receivedResponse or
     * dataRequestError.
     */
    private int sendArticleListCmd(String id) {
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
		reqPackage.tagString = "agencyDetail";

		dataRequestInterface.getInstance().sendRequest(reqPackage);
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

		// Replies with other tags are ignored, though the method still returns true.
		if (reqPackage.tagString.equals("agencyDetail")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = null;
			// An appCode of 0 means success; any other value shows the server's message instead of
			// filling the views.
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}
			if (appCode != 0) {
				this.showToast(messageStr);
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)parser.getParameters();
				String agencyName = (String)map.get("agencyName");
				String phone = (String)map.get("phone");
				String address = (String)map.get("address");
				TextView tv = (TextView)this.findViewById(R.id.textView1);
				tv.setText(String.valueOf(agencyName));
				TextView tv4 = (TextView)this.findViewById(R.id.textView19);
				tv4.setText(String.valueOf(address));
				TextView tv3 = (TextView)this.findViewById(R.id.textView17);
				// String.valueOf turns a missing phone into "null", so both a null and a literal
				// "null" display as "-".
				if(String.valueOf(phone).equals("null")){
					tv3.setText("-");
				}else{
					tv3.setText(String.valueOf(phone));
				}

				// Both values are later parsed with Float.valueOf before being widened to LatLng's
				// doubles, which keeps only about seven significant digits, e.g. "116.4038731"
				// becomes roughly 116.40387.
				lng = (String)map.get("lng");
				lat = (String)map.get("lat");

			    //定位点的位置
			    LatLng ptCenter = new LatLng(Float.valueOf(lat), Float.valueOf(lng));
			    // The lookup is asynchronous; the marker is drawn only when
			    // onGetReverseGeoCodeResult fires.
			    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
	    mMapView.onDestroy();
	    // Releases the GeoCoder created in onCreate, together with the map.
	    mSearch.destroy();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
	    mMapView.onResume();
	    }
	@Override
	protected void onPause() {
	    super.onPause();
	    //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
	    mMapView.onPause();
	    }

	/**
	 * Forward geocoding is never requested here, so this callback has nothing to do.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	    // A null result or any error code shows a toast and leaves the map untouched.
	    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	        Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
	                .show();
	        return;
	    }
	    // Clearing first keeps a single marker on the map if a result arrives more than once.
	    mBaiduMap.clear();
	    mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
	            .icon(BitmapDescriptorFactory
	                    .fromResource(R.drawable.icon_gcoding)));
	    // Jumps to the point at once, then animates to zoom level 16 on the same point.
	    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
	            .getLocation()));
	    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
	            result.getLocation(), 16);
	    mBaiduMap.animateMapStatus(u);
	    // %f prints six decimals, so the toast shows the geocoder's coordinates, e.g. 39.915000.
	    String strInfo = String.format("纬度：%f 经度：%f",
	            result.getLocation().latitude, result.getLocation().longitude);
	    Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();

	}

}
