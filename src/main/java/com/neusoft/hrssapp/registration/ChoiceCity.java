/*
 * Lets the user pick a city from a list built from a string array resource and sorted by pinyin
 * initial, with a side letter bar that jumps to a letter's first entry. Meanwhile a location
 * client updates the current-city text about every second. Every exit returns cityName, latitude
 * and longitude with result code 0 and stops the location client first. A pick whose region code
 * matches the located city returns the located values; any other pick returns fixed default
 * coordinates. Back and return1 return an empty name with 0.0 coordinates, and gpscity returns the
 * last fix.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.neusoft.hrssapp.choice.CharacterParser;
import com.neusoft.hrssapp.choice.PinyinComparator;
import com.neusoft.hrssapp.choice.SideBar;
import com.neusoft.hrssapp.choice.SortAdapter;
import com.neusoft.hrssapp.choice.SortModel;
import com.neusoft.sihelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class ChoiceCity extends Activity {

	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private TextView nowcity = null;

	// 定位相关
	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	private LocationClientOption option;
	// Shared state, written both by the location listener and by getDefaultcCoord, and read
	// whenever a result is returned.
	double latitude, longitude;// 纬度，经度
	// Stays empty until the first fix reports a city.
	String cityName = "";

	// Matches exact short names only, so "昆明市" matches none of them; for an unknown name latitude
	// and longitude keep their previous values (the last fix, or 0.0 before any fix). "省直" and
	// "昆明" share the same coordinates.
	public void getDefaultcCoord(String cityname) {

		if (cityname.equals("省直")) {
			longitude = 102.714335;
			latitude = 25.046593;
		} else if (cityname.equals("昆明")) {
			longitude = 102.714335;
			latitude = 25.046593;
		} else if (cityname.equals("曲靖")) {
			longitude = 103.801535;
			latitude = 25.493197;
		} else if (cityname.equals("玉溪")) {
			longitude = 102.53904;
			latitude = 24.355274;
		} else if (cityname.equals("昭通")) {
			longitude = 103.723024;
			latitude = 27.342645;
		} else if (cityname.equals("丽江")) {
			longitude = 100.23242;
			latitude = 26.85904;
		} else if (cityname.equals("楚雄")) {
			longitude = 101.534082;
			latitude = 25.050048;
		} else if (cityname.equals("红河")) {
			longitude = 103.381;
			latitude = 23.375752;
		} else if (cityname.equals("文山")) {
			longitude = 104.237488;
			latitude = 23.391783;
		} else if (cityname.equals("普洱")) {
			longitude = 100.972954;
			latitude = 22.827856;
		} else if (cityname.equals("西双版纳")) {
			longitude = 100.803405;
			latitude = 22.014663;
		} else if (cityname.equals("大理")) {
			longitude = 100.254244;
			latitude = 25.603259;
		} else if (cityname.equals("保山")) {
			longitude = 99.177284;
			latitude = 25.137379;
		} else if (cityname.equals("德宏")) {
			longitude = 98.590924;
			latitude = 24.44061;
		} else if (cityname.equals("怒江")) {
			longitude = 98.863045;
			latitude = 25.826013;
		} else if (cityname.equals("迪庆")) {
			longitude = 99.709624;
			latitude = 27.823539;
		} else if (cityname.equals("临沧")) {
			longitude = 100.094749;
			latitude = 23.888847;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choicecity);
		initBDMap();
		initButton();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates, including when the screen closes without a pick.
		mLocClient.stop();
		super.onDestroy();
	}

	// Uses the same result code 0 as a pick, so the caller can only tell a cancel by the empty
	// cityName and zero coordinates.
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName", "");
		bundle.putDouble("latitude", 0.0);
		bundle.putDouble("longitude", 0.0);
		data.putExtras(bundle);
		setResult(0, data);
		mLocClient.stop();
		finish();
	}

	public void initBDMap() {
		// 定位功能
		// 定位初始化
		mLocClient = new LocationClient(this);
		// myListener is a field initializer, so it already exists when onCreate reaches this line.
		mLocClient.registerLocationListener(myListener);

		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 地区编码转换
	 * 
	 * @param cityname
	 */
	public String transformCode(String cityname) {
		// Each pattern is a substring regex, and the first match in array order wins; "昆明市"
		// matches ".*昆明.*" and yields "5301", while a name with no match yields "".
		String code = "";
		String[][] comparison = { { ".*省直.*", "5300" }, { ".*昆明.*", "5301" },
				{ ".*曲靖.*", "5303" }, { ".*玉溪.*", "5304" }, { ".*保山.*", "5305" },
				{ ".*昭通.*", "5306" }, { ".*丽江.*", "5307" }, { ".*普洱.*", "5308" },
				{ ".*临沧.*", "5309" }, { ".*楚雄.*", "5323" }, { ".*红河.*", "5325" },
				{ ".*文山.*", "5326" }, { ".*西双版纳.*", "5328" }, { ".*大理.*", "5329" },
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
	 * 绑定点击事件
	 */
	public void initButton() {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		nowcity = (TextView) findViewById(R.id.nowcity);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		/**
		 * 每个功能点击事件
		 */
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				String cityName_ = ((SortModel) adapter.getItem(position))
						.getName();
				// 判断传入的地址是否与当前选择地址一样，如果不一样则使用默认坐标
				if (transformCode(cityName_).equals(transformCode(cityName))) {
					bundle.putString("cityName", ChoiceCity.this.cityName);
					bundle.putDouble("latitude", latitude);
					bundle.putDouble("longitude", longitude);

				} else {

					getDefaultcCoord(cityName_);
					bundle.putString("cityName", cityName_);
					bundle.putDouble("latitude", latitude);
					bundle.putDouble("longitude", longitude);
				}
				data.putExtras(bundle);
				setResult(0, data);
				mLocClient.stop();
				finish();
			}
		});

		getResources().getStringArray(R.array.date);
		SourceDateList = filledData(getResources().getStringArray(R.array.date));
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

	}

	// Returns the last fix as it stands: an empty name and 0.0 coordinates if no fix has arrived
	// yet.
	public void gpscity(View v) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName", this.cityName);
		bundle.putDouble("latitude", this.latitude);
		bundle.putDouble("longitude", this.longitude);
		data.putExtras(bundle);
		setResult(0, data);
		mLocClient.stop();
		finish();
	}

	// Returns the same empty result as onBackPressed.
	public void return1(View v) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName", "");
		bundle.putDouble("latitude", 0.0);
		bundle.putDouble("longitude", 0.0);
		data.putExtras(bundle);
		setResult(0, data);
		mLocClient.stop();
		finish();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// The first pinyin character is upper-cased. For example, a result starting with "k"
			// becomes "K", while a non-letter becomes "#" below. getSelling must return a
			// non-empty string, or substring throws.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// A null city is stored as "", which keeps the equals and matches calls on
				// cityName from failing.
				cityName = location.getCity() == null ? "" : location.getCity();

				// Runs on every fix, so the shown city follows the device as it moves.
				nowcity.setText(cityName);

			}

		}

	}

	public MyLocationListenner myListener = new MyLocationListenner();
}
