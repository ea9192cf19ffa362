/*
 * Shows a paged list of hospitals for one city, taking the city from saved preferences, from a
 * city chooser screen, or from a single location fix by the Baidu location client. Every path that
 * changes the city or search clears the list, resets the page to 1 and calls queryhospital, which
 * shows a progress indicator and schedules delayRunAction; that calls call2system to build the
 * request packet, send it, decrypt the reply and append Hospital rows. call2system reports back
 * through handler messages 1 to 4, which show or hide the list, its load-more footer and the
 * empty-state background. The preferences file "local" holds the last city and coordinates, and
 * onCreate, onActivityResult, the location listener and call2system all read or write it.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.neusoft.hrssapp.registration.ChoiceCity;
import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医院列表
 *
 */
@SuppressLint({"WorldReadableFiles", "NewApi"})
public class HospitalList extends BaseActivity implements XListView.IXListViewListener {

	//城市名称
	String cityName = "";
	//城市区域编码
	String areaCode = "";
	//纬度
	double latitude;
	//经度
	double longitude;
	//百度地图
	LocationClient mLocClient;

	// Registered in initBDMap and unregistered in onDestroy; its callback overwrites latitude,
	// longitude, cityName and areaCode with the located values.
	public MyLocationListenner myListener = new MyLocationListenner();

	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	private LocationClientOption option;
	// When true, call2system takes area and coordinates from the "local" preferences instead of
	// the fields, and the location listener asks before switching city. It is set true only in
	// onReceiveLocation, and set false in onCreate and in the empty-name branch of
	// onActivityResult.
	private boolean showdiage;

	//参数值传递
	Bundle bundle = null;

	TextView nowcity = null;//城市
	EditText search = null;//搜索框
	TextView queryhos = null;//搜索按钮

	//发送json报文参数
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	// Reused on each item click: it takes the clicked response row, gains hospid and hospname, and
	// is passed on whole.
	private HashMap<String, Object> membermap = new HashMap<String, Object>();
	// Raw response rows kept in the same order as listdate, so one index addresses both lists; it
	// is cleared when parsing starts with an empty listdate.
	private ArrayList<HashMap<String, Object>> membermaplist = new ArrayList<HashMap<String, Object>>();

	//页面
	int pageNum = 1;

	//数据保存空间
	ArrayList<Hospital> listdate = null;
	XListView hospitallist = null;//医院列表控件
	MyAdapter ma = null;//医院列表适配器
	// True only after a page arrived with exactly 10 rows; onLoad clears it.
	boolean onLoadMoreFlag = false;//是否加载更多

	//错误信息
	String message = "";

	//背景图片
	RelativeLayout rl = null;
	
	//接收地图的区域码
	private String local_ereacode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_hosfee);
		// 设置标题
		createTitle("医院列表");

		// 初始化控件
		initButton();
		// initButton must run first, because it creates listdate and binds search, which these
		// lines use.
		search.setText("");
		listdate.clear();
		pageNum = 1;
		SharedPreferences read = getSharedPreferences("local", MODE_PRIVATE);
		String local_latitude = read.getString("local_latitude", "");
		String local_longitude = read.getString("local_longitude", "");
		String city_name = read.getString("local_cityname", "");
		
		// Kept so onReceiveLocation can compare the saved city's area code with the located one;
		// it is empty when there is no saved name or no pattern matches.
		local_ereacode = transformCode(city_name);
		 // If any saved value is missing, no query runs here; showdiage stays false, so the first
		 // location fix applies its city directly and starts the query.
		 if (local_latitude.equals("")||local_longitude.equals("")||city_name.equals("")){

			 showdiage = false;
		 }else {
			
		 
		// These strings are written by this class as a double concatenated with "", so they parse
		// back to the same coordinates.
		latitude = Double.parseDouble(local_latitude);
		longitude = Double.parseDouble(local_longitude);
		areaCode = transformCode(city_name);
		nowcity.setText(city_name);
		queryhospital();
		 }

		// 初始化百度地图
		initBDMap();
	}

	/**
	 * 初始化百度地图
	 */
	public void initBDMap() {

		// Started even when a saved city exists; the listener stops the client after its first
		// non-null fix, so each start yields one city decision.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(1000);// 设置发起定位请求的间隔需要大于等于1000ms才是有效的
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 初始化控件
	 */
	public void initButton() {
		// Created empty before the adapter below, which reads it for its row count.
		listdate = new ArrayList<Hospital>();
		nowcity = (TextView) findViewById(R.id.nowcity);
		search = (EditText) findViewById(R.id.filter_edit);
		queryhos = (TextView) findViewById(R.id.queryhos);

		// 初始化list
		hospitallist = (XListView) findViewById(R.id.hoslist);
		rl = (RelativeLayout) findViewById(R.id.bgpic);

		// Pull-to-refresh is off because onRefresh does nothing; paging runs only through the
		// load-more footer and onLoadMore.
		hospitallist.setPullLoadEnable(true);
		hospitallist.setPullRefreshEnable(false);
		ma = new MyAdapter();
		hospitallist.setAdapter(ma);
		// 添加监听器，加载更多事件
		hospitallist.setXListViewListener(this);
		// Positions reported to this listener are one ahead of listdate indexes, hence the
		// position - 1 in onItemClickListener.
		hospitallist.setOnItemClickListener(new onItemClickListener());
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// 无意义
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		// Example: page 1 returned 10 rows, so the flag is true; a pull raises pageNum to 2 and
		// queries. After a short page the flag is false, and a pull only shows the toast and ends
		// the footer animation.
		if (onLoadMoreFlag) {
			pageNum++;
			queryhospital();

		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Clearing the flag here means later pulls keep showing the toast until another full page
		// arrives.
		onLoadMoreFlag = false;
		hospitallist.stopRefresh();
		hospitallist.stopLoadMore();
		hospitallist.setRefreshTime(CommonConstant.getFormatedTimeString("HH:mm:ss"));
	}

	/**
	 * 发送请求
	 */
	public void queryhospital() {
		// The indicator is dismissed by every handler branch and by the failure paths in
		// call2system.
		showProgressIndicator(TAG, "数据加载中...");

		// The tag is ignored by delayRunAction; after 500 ms the request uses whatever pageNum
		// holds at that moment.
		startDelayLanuch(500, "queryhospital");
	}

	/*
	 * (non-Javadoc)
	 * @see framework.utilBase.uiBase.BaseActivity#delayRunAction(java.lang.String)
	 */
	@Override
	protected void delayRunAction(String tag) {
		
		call2system(pageNum);

	}

	/**
	 * 搜索按钮
	 * @param v
	 */
	public void queryhosp(View v) {
		// Restarts from page 1 with the current search text; clearing and notifying first empties
		// the visible list before the reply comes.
		listdate.clear();
		pageNum = 1;
		ma.notifyDataSetChanged();
		queryhospital();
	}

	/**
	 * 跳到选择城市
	 * @param v
	 */
	public void chosecity(View v) {
		Intent intt = new Intent(HospitalList.this, ChoiceCity.class);
		// Request code 10; onActivityResult does not check the request or result code.
		startActivityForResult(intt, 10);
	}

	/**
	 * 返回参数值处理[城市,经纬度，城市区域编码]
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-empty "cityName" extra means a city was chosen; anything else falls through to
		// relocating.
		bundle = data.getExtras();
		String name = bundle.getString("cityName");

		if (name != null && !name.equals("")) {

			cityName = name;
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");

			SharedPreferences read = getSharedPreferences("local", MODE_PRIVATE);
			SharedPreferences.Editor editor = read.edit();
			// Stored as strings so onCreate can parse them on the next start.
			editor.putString("local_latitude", latitude + "");
			editor.putString("local_longitude", longitude + "");
			editor.putString("local_cityname", cityName);
			editor.commit(); // 提交

			nowcity.setText(cityName);
			// Derived from the chosen name and empty when no pattern in transformCode matches.
			areaCode = transformCode(cityName);
			
			listdate.clear();
			pageNum = 1;
			ma.notifyDataSetChanged();
			queryhospital();
		} else {
			
			// With no chosen city, the list is emptied and the location client restarted;
			// showdiage false makes the next fix apply its city and query without asking.
			listdate.clear();
			pageNum = 1;
			showdiage =false;
			ma.notifyDataSetChanged();
			mLocClient.start();
		}
	}
	/**
	 * 当activity跳到其他页面时软键盘消失
	 */
	protected void onPause() {
		super.onPause();
		// 返回到activity的时候让软件盘消失
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed and the client stopped before the superclass teardown, so no fix
		// arrives for a destroyed activity.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * 设置点击Edittext之外的区域使软键盘消失
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down is checked, and the event is always passed on to the superclass
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// Returns true only when the focused view is an EditText and the touch lies strictly outside
	// its window bounds. Example: location (20,100), width 200, height 50 gives x 20..220 and y
	// 100..150; a touch at (230,120) or exactly at x 20 hides the keyboard, while (100,120) keeps
	// it open.
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean result = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				// 点击的是当前activity的EditText不隐藏键盘
				result = false;
			} else {
				// 点击的是其他地方隐藏键盘
				result = true;
			}
		}
		return result;
	}

	private void hideSoftInput(View view) {
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		if (manager != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 发送请求并且解析返回数据
	 * @param pageNum
	 */
	protected void call2system(int pageNum) {
		// "lock" supplies secretkeyid for the header; "local" supplies the saved location used
		// when showdiage is true.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		SharedPreferences localRead = getSharedPreferences("local", MODE_PRIVATE);
		// 发送json报文
		// 报文头
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("0");
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		// secretkeyid
		String secretkeyid = read.getString("secretkeyid", "");// 读取文件获取secretkeyid
		httpPacketsObject.setSecretkeyid(secretkeyid);
		// userid
		httpPacketsObject.setUserid("");

		httpPacketsObject.setServiceid("8008020001");
		// 加密密钥方式
		httpPacketsObject.setEncryptkeymode("2");
		// 加密模式
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		// 报文体
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();
		// Here the saved location is sent instead of the fields, because the listener may have
		// overwritten the fields with a located city the user declined.
		if (showdiage) {
				String local_latitude = localRead.getString("local_latitude", "");
				String local_longitude = localRead.getString("local_longitude", "");
				String city_name = localRead.getString("local_cityname", "");
				local_ereacode = transformCode(city_name);
			input.put("areacode", this.local_ereacode);
			input.put("hospname", search.getText().toString());
			input.put("pageno", String.valueOf(pageNum));
			input.put("lng", local_longitude + "");
			input.put("lat",local_latitude + "");
		}else {
		// Coordinates are sent as decimal strings, e.g. 102.7 becomes "102.7".
		input.put("areacode", areaCode);
		input.put("hospname", search.getText().toString());
		input.put("pageno", String.valueOf(pageNum));
		input.put("lng", longitude + "");
		input.put("lat", latitude + "");}

		JSONObject json = null;
		// 调用http请求方法
		json = HttpRequestService.sendHttpRequest(HospitalList.this, httpPacketsObject, input);
		try {

			if (json == null) {
				// Rolls the page back so the next pull asks for the same page again: a failed page
				// 3 leaves pageNum at 2, while page 1 stays 1.
				if (this.pageNum > 1)
					this.pageNum--;
				hospitallist.stopLoadMore();
				
				dismissProgressIndicator(TAG);
			} else {
				// getJSONObject throws JSONException for a missing key, so a missing envelope,
				// pilot or body ends in the catch below as the parse-failure dialog.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					
					dismissProgressIndicator(TAG);
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = "";

					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					// 调用报文摘要解密方法
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(HospitalList.this, pilotJson,
							bodyJsonObject);
					// 保存返回数据
					if (listdate.isEmpty())
						membermaplist.clear();

					// Only status "900000" appends rows; any other code rolls back the page and
					// shows statusmessage.
					if (("900000").equals(statuscode)) {
						for (HashMap<String, Object> item : returnData) {
							Hospital hos = new Hospital();
							hos.setHos_hospname((String) item.get("hospname"));
							hos.setHos_description((String) item.get("description"));
							hos.setHos_piclink((String) item.get("piclink"));
							hos.setHos_abbrname((String) item.get("abbrname"));
							hos.setHos_districtcode((String) item.get("districtcode"));
							hos.setHos_grade((String) item.get("grade"));
							hos.setHos_deptDesc((String) item.get("deptDesc"));
							hos.setHos_hospid((String) item.get("hospid"));
							hos.setHos_designcode((String) item.get("designcode"));
							hos.setHos_level((String) item.get("level"));
							hos.setHos_address((String) item.get("address"));
							hos.setHos_ismobilereg((String) item.get("ismobilereg"));
							hos.setHos_isapplysitpay((String) item.get("isapplysitpay"));
							// The server's distance goes into the field named latitude; the
							// adapter shows it with "km" appended.
							hos.setLatitude((String) item.get("distance"));
							if (hos.getHos_piclink() != null && !hos.getHos_piclink().equals("")) {

								// Each picture is downloaded during parsing, one after another, so
								// a page takes longer with more pictures; a failed download leaves
								// the bitmap null.
								Bitmap bitmap = getHttpBitmap(hos.getHos_piclink());
								hos.setBitmap(bitmap);
							}
							listdate.add(hos);
							membermaplist.add(item);

						}
						// 页面的最后一页控制
						if (returnData.size() == 10) {
							onLoadMoreFlag = true;
							handler.sendEmptyMessage(1);
						} else {
							onLoadMoreFlag = false;
							handler.sendEmptyMessage(2);
							if (returnData.size() == 0)
								handler.sendEmptyMessage(3);

						}
					} else {
						if (this.pageNum > 1)
							this.pageNum--;
						// optString returns "" when the key is absent.
						message = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
						handler.sendEmptyMessage(4);
					}
				}
			}
		} catch (Exception e) {
			
			// Any exception, including from decryption or casts, ends here with the page rolled
			// back and an error dialog.
			dismissProgressIndicator(TAG);
			if (this.pageNum > 1)
				this.pageNum--;
			message = "数据解析失败";
			handler.sendEmptyMessage(4);
			e.printStackTrace();
		}

	}

	// Message codes: 1 full page, 2 last page, 3 empty result, 4 error using the message field.
	// Each branch dismisses the progress indicator, and the handler belongs to the thread that
	// built the activity.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				hospitallist.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				// 显示加载更多
				hospitallist.setPullLoadEnable(true);
				ma.notifyDataSetChanged();
				hospitallist.stopLoadMore();
				
				dismissProgressIndicator(TAG);
			}
			if (2 == msg.what) {
				hospitallist.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				hospitallist.setPullLoadEnable(false);
				// 不显示加载更多
				ma.notifyDataSetChanged();
				hospitallist.stopLoadMore();
				
				dismissProgressIndicator(TAG);
			}
			// Arrives just after message 2, so the list is hidden and the background shown in its
			// place.
			if (3 == msg.what) {
				hospitallist.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				showToast("查询无数据");
				ma.notifyDataSetChanged();

				
				dismissProgressIndicator(TAG);
			}
			if (4 == msg.what) {
				showErrorDialog(message);
				ma.notifyDataSetChanged();
				hospitallist.stopLoadMore();
				
				dismissProgressIndicator(TAG);
			}

		};
	};

	/**
	 * 数据展示适配器
	 *
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows listdate; getItem returns null and getItemId returns 0, so nothing
			// here reads those values.
			return listdate.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(HospitalList.this, R.layout.cell_hospital, null);
			}
			// Guards against drawing a recycled view while listdate is empty.
			if (listdate.size() > 0) {
				Hospital hospital = listdate.get(position);

				String hos_hospname = hospital.getHos_hospname();
				String hos_description = hospital.getHos_description();
				String hos_piclink = hospital.getHos_piclink();
				String hos_abbrname = hospital.getHos_abbrname();
				String hos_grade = hospital.getHos_grade();
				String Latitude = hospital.getLatitude() + "km";
				String hos_address = hospital.getHos_address();
				Bitmap bitmap = hospital.getBitmap();

				// A non-empty abbreviation is added in parentheses, e.g. name "A" and abbreviation
				// "B" show as "A(B)".
				if (!hos_abbrname.equals("")) {
					hos_hospname = hos_hospname + "(" + hos_abbrname + ")";
				}

				hos_address = "地址:" + hos_address;
				hos_description = "简介:" + hos_description;

				TextView hosname = (TextView) v.findViewById(R.id.hosname);
				hosname.setText(hos_hospname);
				TextView rank = (TextView) v.findViewById(R.id.rank);
				rank.setText(hos_grade);
				TextView address = (TextView) v.findViewById(R.id.address);
				address.setText(hos_address);
				TextView distance = (TextView) v.findViewById(R.id.distance);
				distance.setText(Latitude);
				TextView jianjie = (TextView) v.findViewById(R.id.jianjie);
				jianjie.setText(hos_description);
				ImageView hospic = (ImageView) v.findViewById(R.id.cell_image);
				// With a picture link, the downloaded bitmap is shown, even if it is null; without
				// one, a default drawable is used, with a separate one for the hospital id equal
				// to CommonConstant.HOSPITALID_YUNDA.
				if (hos_piclink != null && !hos_piclink.equals("")) {
					hospic.setImageBitmap(bitmap);
				} else {
					// 默认的
					if (hospital.getHos_hospid().equals(CommonConstant.HOSPITALID_YUNDA)) {
						hospic.setImageResource(R.drawable.hospital_000001);
					} else {
						hospic.setImageResource(R.drawable.kong);
					}

				}

			}
			return v;
		}

	}

	/**
	 * 医院实体对象
	 *
	 */
	class Hospital {
		// 医院名
		String hos_hospname = "";
		// 描述
		String hos_description = "";
		// 连接
		String hos_piclink = "";
		// 缩写
		String hos_abbrname = "";
		// 区域代码
		String hos_districtcode = "";
		// 级别
		String hos_grade = "";
		// hos_deptDesc
		String hos_deptDesc = "";
		// hospid
		String hos_hospid = "";
		// 医院代码
		String hos_designcode = "";
		// 层级代码
		String hos_level = "";
		// 地址
		String hos_address = "";
		// 照片
		Bitmap bitmap = null;
		// 是否支持电子就诊卡
		String hos_ismobilereg = "";
		// 是否支持医保结算
		String hos_isapplysitpay = "";
		// 距离
		String latitude = "";

		/**
		 * Holds the distance string from the reply, not a coordinate.
		 */
		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getHos_ismobilereg() {
			return hos_ismobilereg;
		}

		public void setHos_ismobilereg(String hos_ismobilereg) {
			this.hos_ismobilereg = hos_ismobilereg;
		}

		public String getHos_isapplysitpay() {
			return hos_isapplysitpay;
		}

		public void setHos_isapplysitpay(String hos_isapplysitpay) {
			this.hos_isapplysitpay = hos_isapplysitpay;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public String getHos_hospname() {
			return hos_hospname;
		}

		public void setHos_hospname(String hos_hospname) {
			this.hos_hospname = hos_hospname;
		}

		public String getHos_description() {
			return hos_description;
		}

		public void setHos_description(String hos_description) {
			this.hos_description = hos_description;
		}

		public String getHos_piclink() {
			return hos_piclink;
		}

		public void setHos_piclink(String hos_piclink) {
			this.hos_piclink = hos_piclink;
		}

		public String getHos_abbrname() {
			return hos_abbrname;
		}

		public void setHos_abbrname(String hos_abbrname) {
			this.hos_abbrname = hos_abbrname;
		}

		public String getHos_districtcode() {
			return hos_districtcode;
		}

		public void setHos_districtcode(String hos_districtcode) {
			this.hos_districtcode = hos_districtcode;
		}

		public String getHos_grade() {
			return hos_grade;
		}

		public void setHos_grade(String hos_grade) {
			this.hos_grade = hos_grade;
		}

		public String getHos_deptDesc() {
			return hos_deptDesc;
		}

		public void setHos_deptDesc(String hos_deptDesc) {
			this.hos_deptDesc = hos_deptDesc;
		}

		public String getHos_hospid() {
			return hos_hospid;
		}

		public void setHos_hospid(String hos_hospid) {
			this.hos_hospid = hos_hospid;
		}

		public String getHos_designcode() {
			return hos_designcode;
		}

		public void setHos_designcode(String hos_designcode) {
			this.hos_designcode = hos_designcode;
		}

		public String getHos_level() {
			return hos_level;
		}

		public void setHos_level(String hos_level) {
			this.hos_level = hos_level;
		}

		public String getHos_address() {
			return hos_address;
		}

		public void setHos_address(String hos_address) {
			this.hos_address = hos_address;
		}

	}

	/**
	 * 自定义dialog
	 * @param msg
	 */
	public void showErrorDialog(String msg) {

		// Uses the parent activity from getParent() as the dialog context; the OK button only
		// closes the dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builer.create().show();
	}

	/**
	 * 根据URL地址转换为网络图片
	 * @param url
	 * @return
	 */
	public Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			// Only a connect timeout of 6000 ms is set; the stream is read in full and decoded in
			// one pass.
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			// Any failure is printed and null is returned, which leaves the row's bitmap empty.
			e.printStackTrace();
		}

		return bitmap;

	}

	/**
	 * 根据城市名获取区域编码
	 * @param cityname
	 * @return
	 */
	public String transformCode(String cityname) {
		// Patterns are tried in table order and the first match wins; a name containing 昆明 gives
		// "5301", and a name that matches none gives "".
		String code = "";
		String[][] comparison = { { ".*省直.*", "5300" }, { ".*昆明.*", "5301" }, { ".*曲靖.*", "5303" }, { ".*玉溪.*", "5304" },
				{ ".*保山.*", "5305" }, { ".*昭通.*", "5306" }, { ".*丽江.*", "5307" }, { ".*普洱.*", "5308" }, { ".*临沧.*", "5309" },
				{ ".*楚雄.*", "5323" }, { ".*红河.*", "5325" }, { ".*文山.*", "5326" }, { ".*西双版纳.*", "5328" }, { ".*大理.*", "5329" },
				{ ".*德宏.*", "5331" }, { ".*怒江.*", "5333" }, { ".*迪庆.*", "5334" } };
		for (int v = 0; v < comparison.length; v++) {
			if (cityname.matches(comparison[v][0])) {
				code = comparison[v][1];
				break;
			}
		}

		return code;

	}

	/**
	 * listview点击监听器
	 *
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Shifts the list position back by one to reach the matching entries in listdate and
			// membermaplist.
			String hospid = listdate.get(position - 1).getHos_hospid();
			membermap = membermaplist.get(position - 1);
			Intent intt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("hospid", hospid);
			bundle.putString("hospname", listdate.get(position - 1).getHos_hospname());
			membermap.put("hospid", hospid);
			membermap.put("hospname", listdate.get(position - 1).getHos_hospname());
			bundle.putSerializable("membermap", membermap);
			// The response row, with hospid and hospname added, goes to the next screen as the
			// "membermap" extra.
			SimpleActivityLaunchManager.getInstance().lanunch(SelectVisitPeopleForHospitalFeePay.class, bundle);
		}
	}

	/**
	 * 百度地图方法
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running until a real fix arrives.
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			cityName = location.getCity() == null ? "" : location.getCity();
			areaCode = transformCode(cityName);

			// Stopping here means only this first fix is used, even though the scan span repeats
			// requests.
			mLocClient.stop();
			// Example: saved area "5301" and a located city matching 大理 give "5329", so the user
			// is asked. An empty saved code never triggers the question, and nothing here sets the
			// flag back to false.
			if (!local_ereacode.equals(areaCode) && !local_ereacode.equals("")) {
				 
				showdiage = true;
			 }

			// 判断是否跳出对话框
			if (showdiage) {
				
				// On "yes", the located city is shown, saved and queried; queryhospital only
				// schedules the request, and the preferences are written right after, before
				// call2system reads them when the delayed call runs.
				AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
				builer.setTitle("提示信息");
				builer.setMessage("系统定位到您在" + "\"" + cityName + "\"" + "，是否切换？");
				builer.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 是
						nowcity.setText(cityName);

						listdate.clear();
						pageNum = 1;
						ma.notifyDataSetChanged();

						queryhospital();
						
						SharedPreferences read = getSharedPreferences("local", MODE_PRIVATE);
						SharedPreferences.Editor editor = read.edit();
						editor.putString("local_latitude", latitude + "");
						editor.putString("local_longitude", longitude + "");
						editor.putString("local_cityname", cityName);
						editor.commit(); // 提交
						
						
					}
				});
				// On "no", the list and the saved city stay as they were, while the fields keep
				// the located values.
				builer.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不做处理
						
					}
				});
				builer.create().show();
			} else if (!showdiage) {

				// With no question to ask, the located city is applied, saved and queried right
				// away.
				nowcity.setText(cityName);
				
				SharedPreferences read = getSharedPreferences("local", MODE_PRIVATE);
				SharedPreferences.Editor editor = read.edit();
				editor.putString("local_latitude", latitude + "");
				editor.putString("local_longitude", longitude + "");
				editor.putString("local_cityname", cityName);
				editor.commit(); // 提交
				listdate.clear();
				pageNum = 1;
				ma.notifyDataSetChanged();
				
				queryhospital();
			}

		}
	}

}
