/*
 * Shows a doctor's bookable time slots for one hospital, department and doctor, grouped by
 * schedule date. onCreate reads the ids and the preselected date from the launching intent, and
 * after a short delay sendrequest fetches and decrypts every schedule row into listData.
 * initlistdata then collects the doctor's distinct dates into datelist, and clicklist filters the
 * rows for one date into list, which Myadpter renders. init builds one date button per datelist
 * entry and sets the arrows from its size, so it must run only after that data is ready. Tapping a
 * date refilters list; tapping an open slot hands its row to the reservation screen, while a
 * background task loads the doctor's photo and crops it to a circle.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PointInfo extends BaseActivity {
	/**
	 * Every schedule row from the last successful response, replaced as a whole; the filters
	 * compare each row's scheduledate and drid keys.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows for the selected date and this doctor. The adapter reads this list directly, so it must
	 * be refilled before notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Distinct dates for this doctor, kept in the order they first appear in listData.
	 */
	private ArrayList<String> datelist = new ArrayList<String>();
	/**
	 * Copied from the intent; onCreate closes the screen if hospid, deptid, drid or clickdate is
	 * still empty.
	 */
	private String hospid = "";
	private String deptid = "";
	private String drid = "";
	/**
	 * Date shown first; clicklist replaces it with the first available date when the server
	 * returned none for it.
	 */
	private String clickdate = "";
	private TextView drnameview;
	

	private String drname = "";

	private String hospname = "";

	/**
	 * Taken from the response status message and forwarded as regnotes with the chosen slot.
	 */
	private String regnotes = "";

	private ExtendedHorizontalScrollView hsv;
	private ListView listview;
	private Myadpter mAdapter;
	private ImageView rightArrow;
	private ImageView leftArrow;
	private LinearLayout croin;
	private LayoutInflater inflater;
	private RelativeLayout infoheader;
	ImageView pointDocPhoto;
	String docBase64Photo="";

	/**
	 * When empty the default head image is shown; otherwise it is downloaded in the background.
	 */
	String pic_url="";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_info);
		createTitle("预约时间");

		int freeMb = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024; // 获取可用的内存大小
		Intent intent = getIntent();
		// Each key is copied only when present, so a missing key keeps its empty default.
		Bundle bundle = intent.getBundleExtra("parameterBundle");
		HashMap<String, Object> par = (HashMap<String, Object>) bundle
				.getSerializable("parmap");
		if (par.get("hospid") != null) {
			hospid = (String) par.get("hospid");
		}
		if (par.get("deptid") != null) {
			deptid = (String) par.get("deptid");
		}
		if (par.get("drid") != null) {
			drid = (String) par.get("drid");
		}
		if (par.get("scheduledate") != null) {
			clickdate = (String) par.get("scheduledate");
		}
		if (par.get("drname") != null) {
			drname = (String) par.get("drname");
		}
		if (par.get("hospname") != null) {
			hospname = (String) par.get("hospname");
		}
		if (par.get("photo") != null) {
			docBase64Photo = (String) par.get("photo");
		}
		if (par.get("pic_url") != null) {
			pic_url=(String) par.get("pic_url");
		}
		// The schedule query needs all four values, so without them the screen shows an error
		// toast and closes.
		if (clickdate.equals("") || drid.equals("") || hospid.equals("")
				|| deptid.equals("")) {
			showToast("网络错误，请稍后再试！");
			pop();
		} else {
			showProgressIndicator(TAG, "数据加载中...");
			// The request runs 500 ms later through delayRunAction, with the progress indicator
			// already showing.
			startDelayLanuch(500, "initGetData");
		}
		
	}

	@Override
	protected void delayRunAction(String tag) {
		super.delayRunAction(tag);
		// The tag is ignored, so any delayed launch sends the schedule request.
		sendrequest();
	}

	/**
	 * Builds the screen from loaded data: header, photo, slot list, and one date button per
	 * datelist entry; calling it before initlistdata would leave the date strip empty.
	 */
	@SuppressLint("ResourceAsColor")
	public void init() {
		
		drnameview = (TextView) findViewById(R.id.drname);
		drnameview.setText(drname);
		pointDocPhoto=(ImageView) findViewById(R.id.pointDocPhoto);
			
		if (pic_url == null
				|| pic_url.equals("")) {
			pointDocPhoto.setBackgroundResource(R.drawable.dochead);
		} else {
			BitmapWorkerTask bwt = new BitmapWorkerTask(pointDocPhoto);
			bwt.execute(new String[] { pic_url});

		}
		rightArrow = (ImageView) findViewById(R.id.r);
		leftArrow = (ImageView) findViewById(R.id.l);
		// The arrows are only managed when there are more than five dates; the left arrow starts
		// hidden because the strip starts at its left edge.
		if (datelist.size() > 5) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		hsv = (ExtendedHorizontalScrollView) findViewById(R.id.scroll);

		listview = (ListView) findViewById(R.id.doclist);
		mAdapter = new Myadpter();
		listview.setAdapter(mAdapter);
		infoheader = (RelativeLayout) findViewById(R.id.infoheader);
		// Tapping the header opens the doctor details with the same three ids.
		infoheader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("HospId", hospid);
				bundle.putString("DeptId", deptid);
				bundle.putString("doctorId", drid);
				it.putExtra("doc_info", bundle);
				it.setClass(PointInfo.this, DoctorInfo.class);
				startActivity(it);
			}
		});

		listview.setOnItemClickListener(new myonItemClickListener());

		// Each callback hides the arrow pointing toward an edge that has been reached and shows it
		// again once the strip leaves that edge.
		hsv.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() { // 事件处理
					@Override
					public void onScrollMostLeft() {
						if (datelist.size() > 5) {
							leftArrow.setVisibility(View.INVISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onScrollFromMostLeft() {
						if (datelist.size() > 5) {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onScrollMostRight() {
						if (datelist.size() > 5) {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onScrollFromMostRight() {
						if (datelist.size() > 5) {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
						}
					}
				});

		croin = (LinearLayout) findViewById(R.id.scroin);
		inflater = LayoutInflater.from(this);
		for (int i = 0; i < datelist.size(); i++) {
			final int dateIndex = i;
			View v = inflater.inflate(R.layout.datelist_item, null);
			Button dateno = (Button) v.findViewById(R.id.dateno);
			TextView zhou = (TextView) v.findViewById(R.id.zhou);
			TextView yue = (TextView) v.findViewById(R.id.yue);

			// Parts are parsed as integers, so leading zeros drop: a day part "05" is shown as 5.
			String[] date = SplitDate(datelist.get(i));
			if (date.length == 3) {
				// The date passed in from the previous screen starts out marked with the circle.
				if (datelist.get(i).equals(clickdate)) {
					dateno.setBackgroundResource(R.drawable.circle);
				}
				dateno.setText(Integer.parseInt(date[2]) + "");
				yue.setText(Integer.parseInt(date[1]) + "月");
				zhou.setText(getWeekOfDate(datelist.get(i)));
				croin.addView(v);
			}

			dateno.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View arg0) {
					// Removes the circle from the third child of every other date view; views are
					// matched to datelist entries by position.
					for (int j = 0; j < croin.getChildCount(); j++) {
						if (dateIndex != j) {
							RelativeLayout rl = (RelativeLayout) croin
									.getChildAt(j);
							rl.getChildAt(2).setBackgroundResource(0);
						}
					}
					// list is refiltered for the tapped date before the adapter refreshes, and
					// only then is the tapped button marked.
					clicklist(datelist.get(dateIndex));
					mAdapter.notifyDataSetChanged();
					arg0.setBackgroundResource(R.drawable.circle);
				}
			});
		}

	}

	/**
	 * Crops to a circle whose diameter is the shorter side. An opaque circle is drawn first, then
	 * SRC_IN keeps source pixels only where that circle is. The source is drawn at 0,0, so a
	 * 300x200 bitmap yields its top-left 200x200 area cut to a circle.
	 */
	public static Bitmap createCircleImage(Bitmap source) {
		final Paint paint = new Paint();
		// 以较短的边作为圆形图片的边长
		int width = (source.getWidth()) < (source.getHeight()) ? (source
				.getWidth()) : (source.getHeight());
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return target;

	}

	/**
	 * Click handlers taking the pressed view; each moves the date strip one arrow-scroll step.
	 */
	public void left(View v) {
		hsv.arrowScroll(View.FOCUS_LEFT);
	}

	public void right(View v) {
		hsv.arrowScroll(View.FOCUS_RIGHT);
	}

	public void initlistdata() {
		for (int j = 0; j < listData.size(); j++) {
			HashMap<String, Object> dateMap = listData.get(j);
			// The contains check keeps each date once, and only rows for this doctor contribute
			// dates.
			if (!datelist.contains(dateMap.get("scheduledate"))) {
				if (listData.get(j).get("drid").equals(drid)) {
					datelist.add((String) dateMap.get("scheduledate"));
				}
			}
		}
		// Selects the preselected date, or the first date if it is absent.
		clicklist(clickdate);
	}

	/**
	 * Rebuilds list with rows that match both the date and drid. If the date is not in datelist,
	 * the first date is used and stored in clickdate, so a date missing from the server's schedule
	 * still shows slots.
	 */
	public void clicklist(String date) {
		list.clear();
		if (datelist.indexOf(date) >= 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).get("scheduledate").equals(date)) {
					if (listData.get(i).get("drid").equals(drid)) {
						list.add(listData.get(i));
					}
				}
			}
		} else {
			// datelist must hold at least one entry here.
			String date1 = datelist.get(0);
			clickdate = datelist.get(0);
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).get("scheduledate").equals(date1)) {
					if (listData.get(i).get("drid").equals(drid)) {
						list.add(listData.get(i));
					}
				}
			}
		}
	}

	/**
	 * 查询医生的排班信息
	 */

	public void sendrequest() {
		// The secret key id comes from the "lock" preferences, empty when none was stored.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// Header values are fixed; only the secret key id varies between calls.
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid("");
		packetsObject.setServiceid("8008020004");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		packetsObject.setUsertoken("");

		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		// The body carries the three ids but no date, so all of the doctor's dates come back and
		// are filtered locally.
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("hospid", hospid);
		bodyMap.put("deptid", deptid);
		bodyMap.put("drid", drid);

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyMap);

		try {

			// A null result only dismisses the indicator and leaves the screen empty.
			if (returnJson == null) {
				dismissProgressIndicator(TAG);
			} else {
				// getJSONObject throws for a missing key, which lands in the catch and dismisses
				// the indicator.
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson == null) {
					dismissProgressIndicator(TAG);
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");

					String statuscode = pilotJson.optString("statuscode");
					// Only this status code leads to decrypting the body; its status message is
					// kept as regnotes.
					if ("900000".equals(statuscode)) {
						regnotes = pilotJson.optString("statusmessage");
						listData = HttpRequestService.decryptBodyData(this,
								pilotJson, bodyJson);
						dismissProgressIndicator(TAG);
						// With no rows nothing is built and the screen stays blank.
						if (listData != null && listData.size() > 0) {
							if (listData.size() > 0) {
								initlistdata(); // 整理数据
								init(); // 显示内容
							} else {
								showToast("网络异常");
								pop();
							}
						}
						return;
					} else {
						// Any other status code shows the server's message and closes the screen.
						dismissProgressIndicator(TAG);
						showToast(pilotJson.optString("statusmessage") == null ? ""
								: pilotJson.optString("statusmessage"));
						pop();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressIndicator(TAG);
		}
	}

	/**
	 * 将列表item中的内容切分存放
	 * 
	 * @param date
	 */
	private String[] SplitDate(String date) {
		String[] datea;
		String[] returnstr = new String[3];
		// Splits on dashes; the caller only uses the result when it has exactly three parts.
		if (date.contains("-")) {
			datea = date.split("-");
			returnstr = datea;
		}
		return returnstr;
	}

	/**
	 * Parses yyyy-MM-dd and maps Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
	 * Saturday, onto the names array by subtracting one: Sunday gives index 0, Saturday index 6.
	 */
	public static String getWeekOfDate(String string) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		return weekDaysName[intWeek];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Renders rows of list as time, fee and state, indexing list by position.
	 */
	class Myadpter extends BaseAdapter {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;
			ViewHolder holder;
			if (v == null) {
				v = View.inflate(PointInfo.this, R.layout.doctor_info_item,
						null);
				holder = new ViewHolder();
				holder.jiuzhengdate = (TextView) v
						.findViewById(R.id.jiuzhengdate);

				holder.fee = (TextView) v.findViewById(R.id.fee);

				holder.regstate = (TextView) v.findViewById(R.id.regstate);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			if (list.size() > 0) {
				String regstatecode = list.get(position).get("regstatecode") == null ? ""
						: list.get(position).get("regstatecode").toString();
				// Codes 1 and 2 gray out the time and fee; the click listener also ignores these
				// rows.
				if (regstatecode.equals("1") || regstatecode.equals("2")) {
					holder.jiuzhengdate.setTextColor(getResources().getColor(
							R.color.gray_bfbfbf));
					holder.fee.setTextColor(getResources().getColor(
							R.color.gray_bfbfbf));
				} else {
					holder.jiuzhengdate.setTextColor(getResources().getColor(
							R.color.black));
					holder.fee.setTextColor(getResources().getColor(
							R.color.black));
				}
				String regstate = list.get(position).get("regstate") == null ? ""
						: list.get(position).get("regstate").toString();
				holder.regstate.setText(regstate.equals("") ? "" : "(" + regstate
						+ ")");
				// Type 1 shows the noon name plus characters 11 to 16 of scheduletime, which is
				// HH:mm when the value is yyyy-MM-dd HH:mm:ss: a time part 08:30:00 gives 08:30.
				if (list.get(position).get("scheduletype").equals("1")) {
					String noonname = (String) list.get(position).get(
							"noonname");
					// 上午下午
					String scheduletime = (String) list.get(position).get(
							"scheduletime");
					String jiuzhengdate_show = noonname + " "
							+ scheduletime.substring(11, 16);
					holder.jiuzhengdate.setText(jiuzhengdate_show);
					holder.fee.setText(list.get(position).get("totalfee") + "元");
				}
				// Type 2 shows begintime, cut to HH:mm only when it has the full 19-character
				// form.
				if (list.get(position).get("scheduletype").equals("2")) {
					String begintime = (String) list.get(position).get(
							"begintime");
					// 开始时间
					if (begintime.length() == 19) {
						begintime = begintime.substring(11, 16);
					}
					holder.jiuzhengdate.setText(begintime);
					holder.fee.setText(list.get(position).get("totalfee") + "元");
				}
			}
			v.setTag(holder);
			return v;

		}

		class ViewHolder {
			TextView jiuzhengdate;
			TextView fee;
			TextView regstate;
		}

		/**
		 * Counting from list means notifyDataSetChanged after clicklist shows the new date's rows.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

	}

	/**
	 * Rows with state code 1 or 2 do nothing; any other row gets the hospital, department and
	 * notes added and is passed to ReservationList.
	 */
	class myonItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg2 >= 0 && arg2 <= list.size()) {
				String regstatecode = list.get(arg2).get("regstatecode") == null ? ""
						: list.get(arg2).get("regstatecode").toString();
				if (regstatecode.equals("1") || regstatecode.equals("2")) {

				} else {
					// The row map is changed in place, so the added keys also appear in list and
					// listData.
					HashMap<String, Object> putnext = list.get(arg2);
					putnext.put("hospid", hospid);
					putnext.put("hospname", hospname);
					putnext.put("deptid", deptid);
					putnext.put("regnotes", regnotes);
					Bundle bundle = new Bundle();
					bundle.putSerializable("putnext", putnext);
					SimpleActivityLaunchManager.getInstance().lanunch(
							ReservationList.class, bundle);
				}
			}
		}
	}

/**
 * Downloads on a background thread, crops the image to a circle, then sets it on the view on the
 * UI thread; getResources and createCircleImage come from the enclosing activity.
 */
class BitmapWorkerTask extends
AsyncTask<String, Void, BitmapDrawable> {
	private ImageView imgview=null;
	String imageUrl;
	public BitmapWorkerTask(ImageView view) {
		this.imgview=view;
	}

	@Override
	protected BitmapDrawable doInBackground(String... params) {
		BitmapDrawable drawable = null;
		imageUrl = params[0];
		Bitmap bitmap = downloadBitmap(imageUrl);
		if (bitmap!=null) {
			drawable = new BitmapDrawable(getResources(),
					createCircleImage(bitmap));
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable bitmap) {
		if (imgview!=null && bitmap!=null) {
			imgview.setImageDrawable(bitmap);
		} else {
			// Without a bitmap the default head image is used.
			imgview.setBackgroundResource(R.drawable.dochead);
		}

	}

	/**
	 * Any exception yields null, and the connection is always disconnected in finally.
	 */
	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(10 * 1000);
			InputStream is = con.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Requests downsampling by 5 so a large photo is decoded much smaller for the small
			// circular view.
			options.inSampleSize = 5;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}
}

}
