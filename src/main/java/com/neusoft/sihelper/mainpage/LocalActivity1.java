/*
 * Shows a row of nearby-place buttons and keeps the device's latest position in the private
 * "local" preferences file. Each category button opens LocalAgencyListActivity with a bundle from
 * bundleNext that carries a list type number and a title, and the search button opens
 * AllAgenciesActivity with no extras. A location client set up in onCreate for GPS, address
 * results and bd09ll coordinates reports every 1000 ms to MyLocationListenner, which writes
 * latitude, longitude and city into sp. Polling runs between onResume and onPause, and the
 * listener is unregistered in onDestroy.
 */
package com.neusoft.sihelper.mainpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.localagency.LocalAgencyListActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

public class LocalActivity1 extends BaseActivity{
	
	Button jinban,yiyuan,yaodian,jianshen,tiyu;
	BitmapDescriptor mCurrentMarker;
	private SharedPreferences  sp ;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	//定位服务客户端
	LocationClient  mLocClient;
	public MyLocationListenner myListener=new MyLocationListenner();
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_local_activity1);
	 initButton();
	 mLocClient =new LocationClient(this);
	 mLocClient.registerLocationListener(myListener);
	 LocationClientOption option=new LocationClientOption();
	 option.setOpenGps(true);
	 option.setAddrType("all");// 返回的定位结果包含地址信息
	 option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
	 option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
	 mLocClient.setLocOption(option);
	 // The client is started here and again in onResume, so on first display both run; on later
	 // returns only onResume restarts it after onPause stopped it.
	 mLocClient.start();
	 sp = getSharedPreferences("local",Context.MODE_PRIVATE);
	 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLocClient.start();
	}

	@Override
	protected void onPause() {
		// Stopping here limits the 1000 ms polling, and the preference writes it causes, to the
		// time this screen is in the foreground.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener is detached first and the client stopped afterwards, even though onPause
		// has normally stopped it already.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * Builds the extras read by LocalAgencyListActivity: an int under "listType" and the title
	 * under "listTitle"; for example bundleNext(2, the hospital title) yields listType=2.
	 */
	public Bundle bundleNext(int num,String s){
		Bundle bundle = new Bundle();
		bundle.putInt("listType", num);
		bundle.putString("listTitle", s);
		return bundle;	
		
	}
	
	
	public void initButton() {
		jinban = (Button)findViewById(R.id.fjjingban);
		yiyuan = (Button)findViewById(R.id.fjyiyuan);
		yaodian = (Button)findViewById(R.id.fjyaodian);
		jianshen = (Button)findViewById(R.id.fjjianshen);
		tiyu = (Button)findViewById(R.id.fjtiyu);
		Button seach = (Button)findViewById(R.id.bt_search);
		// Every button gets its own listener instance, but all of them share the same onClick,
		// which routes by view id.
		seach.setOnClickListener(new fujinBtnOnClickListener());
		jinban.setOnClickListener(new fujinBtnOnClickListener());
		yiyuan.setOnClickListener(new fujinBtnOnClickListener());
		yaodian.setOnClickListener(new fujinBtnOnClickListener());
		jianshen.setOnClickListener(new fujinBtnOnClickListener());
		tiyu.setOnClickListener(new fujinBtnOnClickListener());
	}
	
	class fujinBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		
			// Type numbers follow the button, not its position: agency 1, hospital 2, pharmacy 3,
			// gym 6, stadium 5. A view id not listed here falls to default and does nothing.
			switch (v.getId()) {
			case R.id.bt_search:
				SimpleActivityLaunchManager.getInstance().lanunch(
						AllAgenciesActivity.class, null);
				break;
			case R.id.fjjingban:
				Bundle bundle = bundleNext(1, "医保经办机构");
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyListActivity.class, bundle);
				break;
			case R.id.fjyiyuan:
				Bundle bundle1 = bundleNext(2, "医院");
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyListActivity.class, bundle1);
				break;
			case R.id.fjyaodian:
				Bundle bundle2 = bundleNext(3, "药店");
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyListActivity.class, bundle2);
				break;
			case R.id.fjjianshen:
				Bundle bundle3 = bundleNext(6, "健身房");
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyListActivity.class, bundle3);
				break;
			case R.id.fjtiyu:
				Bundle bundle4 = bundleNext(5, "体育场");
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyListActivity.class, bundle4);
				break;
			default:
				break;
			}
		}
	}

	//定义百度地图的定位的监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped, leaving the values already stored in sp as they were.
			if (location == null){
				return;
			}else{
				// Coordinates become decimal text by string concatenation; for example, a latitude
				// of 39.9 is stored as "39.9".
				String latitude = location.getLatitude()+"";// 获取纬度信息
				String lontitude = location.getLongitude()+"";// 获取经度信息 
				String cityName = location.getCity();// 获取城市   
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("latitude", (latitude==null||"".equals(latitude))?"null":latitude);
				editor.putString("longitude", (lontitude==null||"".equals(lontitude))?"null":lontitude);
				// A null or empty city is stored as the literal text "null" rather than left
				// missing, so after the first fix all three keys hold a string.
				editor.putString("cityName", (cityName==null||"".equals(cityName))?"null":cityName);
				// commit writes synchronously and replaces the previous fix's values in the same
				// file.
				editor.commit();
			}
		}
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	
}
