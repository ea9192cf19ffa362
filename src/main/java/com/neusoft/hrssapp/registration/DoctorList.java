/*
 * Shows one department's doctor schedule. After a short delay it sends one encrypted request with
 * the hospital and department ids from the launching bundle and keeps the decrypted rows in
 * listData. From those rows it builds a strip of distinct schedule dates and a doctor list with no
 * repeated drid values. Tapping a date refilters the shared list field in place and tells the
 * adapter to redraw; tapping a doctor forwards that row, with hospital and department data, to
 * PointInfo. init may only run after listData, datelist and list are filled, since it reads
 * datelist and binds the adapter to list.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.LruCache;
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
import android.widget.Toast;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DoctorList extends BaseActivity {

	private LayoutInflater inflater;
	private TextView deptnameview;
	private String hospname = "";
	private ImageView r;
	private ImageView l;
	// 日期滚动控件
	private ExtendedHorizontalScrollView hsv;
	private LinearLayout croin;
	private int childAT;
	public DisplayImageOptions options;
	// 医生列表
	private ListView listview;
	private int pos = 0;
	/**
	 * Every row decoded from the response, read by field names such as drid, scheduledate and
	 * pic_url; replaced as a whole by sendrequest.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows the adapter shows; it is cleared and refilled in place and never reassigned, so the
	 * adapter built in init keeps seeing its changes.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Distinct scheduledate strings in order of first appearance in listData; init builds one date
	 * tile per entry.
	 */
	private ArrayList<String> datelist = new ArrayList<String>();
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private BaseAdapter mAdapter;
	// 从上一页面传来的参数
	private String hospid = "";
	private String deptid = "";
	private String deptname = "";
	private String dateStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		this.createTitle("医生列表");
		Bundle b = getIntent().getBundleExtra("parameterBundle");
		hospid = b.getString("hospid");
		deptid = b.getString("deptid");
		deptname = b.getString("deptname");
		hospname = b.getString("hospname");
		// The caller must put all these keys in the bundle, since equals is called on each value;
		// any empty id shows a toast and no data is loaded.
		if (hospid.equals("") || deptid.equals("") || deptname.equals("")) {
			showToast("网络错误，请稍后重试!");
		} else {
			// Photos with an empty URI or a failed load fall back to the dochead drawable, are
			// cached in memory and on disk, and are drawn by Displayer as circles.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.dochead) // resource or
																// drawable
					.showImageOnFail(R.drawable.dochead) // resource or drawable
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new Displayer(0)).build();
			showProgressIndicator(TAG, "数据加载中...");
			// Loading continues in delayRunAction after 500 ms; that method ignores the id, so any
			// delayed action sends the request.
			startDelayLanuch(500, "initGetData");
		}

	}

	@Override
	protected void delayRunAction(String id) {
		sendrequest();
	}

	public void init() {
		r = (ImageView) findViewById(R.id.r);
		l = (ImageView) findViewById(R.id.l);
		// Arrows are only managed when there are more than five dates: with seven, the strip
		// starts at its left end, so left is hidden and right shown. With five or fewer, the
		// layout's own visibility stays.
		if (datelist.size() > 5) {
			l.setVisibility(View.INVISIBLE);
			r.setVisibility(View.VISIBLE);
		}
		deptnameview = (TextView) findViewById(R.id.deptname);
		deptnameview.setText(deptname);
		hsv = (ExtendedHorizontalScrollView) findViewById(R.id.scroll);
		// 根据滚动位置显示或隐藏左右箭头
		hsv.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() {
			@Override
			public void onScrollMostLeft() {
				if (datelist.size() > 5) {
					l.setVisibility(View.INVISIBLE);
					r.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollMostRight() {
				if (datelist.size() > 5) {
					l.setVisibility(View.VISIBLE);
					r.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollFromMostLeft() {
				if (datelist.size() > 5) {
					l.setVisibility(View.VISIBLE);
					r.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollFromMostRight() {
				if (datelist.size() > 5) {
					l.setVisibility(View.VISIBLE);
					r.setVisibility(View.VISIBLE);
				}
			}
		});
		// 动态添加日期列表
		croin = (LinearLayout) findViewById(R.id.scroin);
		inflater = LayoutInflater.from(this);
		// Each date gets one inflated tile labelled with day, month and weekday; for example month
		// part 03 and day part 07 become 3月 and 7, since parseInt drops the leading zero.
		for (int i = 0; i < this.datelist.size(); i++) {
			View tview = inflater.inflate(R.layout.datelist_item, null);
			TextView tap = (Button) tview.findViewById(R.id.dateno);
			TextView zhou = (TextView) tview.findViewById(R.id.zhou);
			TextView yue = (TextView) tview.findViewById(R.id.yue);
			String[] date = SplitDate(datelist.get(i));
			if (date.length == 3) {
				tap.setText(Integer.parseInt(date[2].trim()) + "");
				yue.setText(Integer.parseInt(date[1].trim()) + "月");
				zhou.setText(getWeekOfDate(datelist.get(i)));
				croin.addView(tview);
			}

			// 初始化列表 当前日期的医生列表
			final int index = i;
			tap.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					// Clears the highlight on child 2 of every other tile, treating croin child i
					// as the tile for datelist entry i; the tapped button then gets the circle
					// background.
					for (int i = 0; i < croin.getChildCount(); i++) {
						if (index != i) {
							((RelativeLayout) croin.getChildAt(i))
									.getChildAt(2).setBackgroundResource(0);
						}

					}
					childAT = index;
					dateStr = datelist.get(index);
					// clicklist must run before notifyDataSetChanged so the adapter redraws from
					// the refiltered list.
					clicklist(datelist.get(index));
					mAdapter.notifyDataSetChanged();
					v.setBackgroundResource(R.drawable.circle);

				}
			});
		}
		listview = (ListView) findViewById(R.id.doclist);

		mAdapter = new MySimpleAdapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new myonItemClickListener());
	}

	public void clicklist(String date) {
		// Keeps only rows on the given date and takes the first row per drid, so a doctor with two
		// entries that day appears once; the list is emptied first, so a date with no rows leaves
		// it empty.
		list.clear();
		ArrayList<String> drid = new ArrayList<String>();
		for (int i = 0; i < listData.size(); i++) {
			listData.get(i).get("scheduledate").equals(date);
			if (listData.get(i).get("scheduledate").equals(date)
					&& drid.contains((String) listData.get(i).get("drid")) == false) {
				drid.add((String) listData.get(i).get("drid"));
				list.add(listData.get(i));
			}
		}
	}

	// 医生列表点击事件
	class myonItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if ((position >= 0) && (position <= list.size())) {
				// The row's drid and the hospital and department ids must be non-empty; otherwise
				// a toast is shown and nothing is launched.
				if (!(((String) list.get(position).get("drid")).equals(""))
						&& !(hospid.equals(""))
						&& !(deptid.equals("")) ) {
					// map is the same HashMap held in list and listData, so the puts below also
					// change that stored row; a missing photo or pic_url becomes an empty string,
					// so PointInfo receives strings rather than null.
					HashMap<String, Object> map = list.get(position);
					map.put("hospid", hospid);
					map.put("deptid", deptid);
					map.put("hospname",hospname);
					map.put("scheduledate", list.get(position).get("scheduledate").toString());
					map.put("photo", list.get(position).get("photo")==null?"":list.get(position).get("photo").toString());
					map.put("pic_url", list.get(position).get("pic_url")==null?"":list.get(position).get("pic_url").toString());
					Bundle b = new Bundle();
					// The whole row is passed as one Serializable under parmap.
					b.putSerializable("parmap", map);
					SimpleActivityLaunchManager.getInstance().lanunch(
							PointInfo.class, b);
				} else {
					showToast("网络错误，请返回重试!");
				}

			}
		}
	}

	// 向左滚动
	public void left(View view) {
		hsv.arrowScroll(View.FOCUS_LEFT);
	}

	// 向右滚动
	public void right(View view) {
		hsv.arrowScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Collects distinct scheduledate values in listData order and skips any value already present,
	 * so three rows spread over two dates give two tiles.
	 */
	public void initDateList() {
		HashMap<String, Object> mapinfo;
		for (int j = 0; j < listData.size(); j++) {
			mapinfo = listData.get(j);
			if (datelist.contains(mapinfo.get("scheduledate")) == false) {
				datelist.add((String) mapinfo.get("scheduledate"));
			}
		}
		System.out.println("----");
	}

	/**
	 * Before any date is tapped, fills list with the first row of every distinct drid across all
	 * dates; list is not cleared here, so it is expected to run once, after a fresh load.
	 */
	public void initList() {
		ArrayList<String> drid = new ArrayList<String>();
		for (int i = 0; i < listData.size(); i++) {
			if (drid.contains((String) listData.get(i).get("drid")) == false) {
				list.add(listData.get(i));
				drid.add((String) listData.get(i).get("drid"));
			}
		}
	}

	/**
	 * Builds the header packet with fixed flags and the secretkeyid saved in the lock preferences,
	 * asks for the department's schedule with drid left empty, and on success fills the date strip
	 * and list. Every exit path dismisses the progress indicator shown in onCreate.
	 */
	public void sendrequest() {
		// 获取密钥
		SharedPreferences sp = this.getSharedPreferences("lock",
				this.MODE_PRIVATE);
		// 请求信息头
		com.neusoft.hrssapp.util.HttpPacketsObject p = new HttpPacketsObject();
		p.setUserid("");
		p.setServiceid("8008020004");
		p.setEncryptkeymode("2");
		p.setBodyencryptedflag("1");
		p.setHeaderencryptedflag("1");
		p.setSrcsysauthtype("1");
		p.setSrcsystoken("1233333321");
		p.setUserauthtype("1");
		p.setUsertoken("");
		p.setBatchno("x");
		p.setSrcmsgid("x");
		p.setDesmsgid("x");
		// Falls back to an empty id when no key id has been stored.
		String secretkeyid = sp.getString("secretkeyid", "");
		p.setSecretkeyid(secretkeyid);

		// 请求信息体
		HashMap<String, String> params = new HashMap<String, String>();// 封装请求参数
		params.put("hospid", hospid);
		params.put("deptid", deptid);
		params.put("drid", "");
		// 发送请求并接收返回数据
		JSONObject jsonobject = com.neusoft.hrssapp.util.HttpRequestService
				.sendHttpRequest(this, p, params);
		JSONObject pspenv;
		try {
			// A null result ends loading with no message shown.
			if (jsonobject == null) {
				dismissProgressIndicator(TAG);
			} else {
				// getJSONObject throws on a missing key instead of returning null, so a missing
				// pspenv, psppilot or pspbody ends in the catch block.
				pspenv = jsonobject.getJSONObject("pspenv");
				if (pspenv == null) {
					dismissProgressIndicator(TAG);
				} else {
					JSONObject psppilot = pspenv.getJSONObject("psppilot");
					JSONObject pspbody = pspenv.getJSONObject("pspbody");
					String statuscode = psppilot.optString("statuscode");
					// The body is decrypted before the status is checked, so a decryption failure
					// also ends in the catch block.
					listData = HttpRequestService.decryptBodyData(this,
							psppilot, pspbody);
					// Only this status code builds the UI, in a fixed order: dates, then the
					// doctor list, then init, which reads both.
					if ("900000".equals(statuscode)) {
						dismissProgressIndicator(TAG);
						if (listData != null && listData.size() > 0) {
							initDateList();
							initList();
							init();
						} else {
							Toast.makeText(this, "查无数据!", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						dismissProgressIndicator(TAG);
						// Shows the server's statusmessage, or an empty string when it has none.
						showToast(("".equals(psppilot
								.optString("statusmessage"))) ? ""
								: psppilot.optString("statusmessage"));
					}

				}
			}

		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			e.printStackTrace();
		}

	}

	// 分割日期
	private String[] SplitDate(String date) {
		// Returns the parts of a dash-separated date; text without a dash returns a fresh
		// three-element array of nulls.
		String[] returnstr = new String[3];
		if (date.contains("-")) {
			String[] datea = date.split("-");
			returnstr = datea;
		}
		return returnstr;

	}

	// 获取具体日期的星期几
	@SuppressLint("SimpleDateFormat")
	public static String getWeekOfDate(String datestr) {
		// Parses yyyy-MM-dd text and maps DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
		// Saturday, onto the array by subtracting one, so a Wednesday gives 4 - 1 = 3, 周三.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(datestr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDaysName[intWeek];

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every listener instance for the life of the process; each URI
		 * is recorded once, so later displays of it skip the fade.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms, only the first time a URI completes.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Keeps the rounded displayer's margin but ignores its corner radius: every bitmap is wrapped
	 * in a CircleDrawable.
	 */
	public class Displayer extends RoundedBitmapDisplayer {

		public Displayer(int cornerRadiusPixels) {
			super(cornerRadiusPixels);
		}

		@Override
		public void display(Bitmap bitmap, ImageAware imageAware,
				LoadedFrom loadedFrom) {
			imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
		}

		public class CircleDrawable extends Drawable {
			private final BitmapShader bitmapShader;
			private final Paint paint;
			private final RectF mRect = new RectF();
			private RectF mBitmapRect;
			private final int margin;

			public CircleDrawable(Bitmap bitmap, int margin) {
				super();
				// The field margin is always 0, so mRect covers the full bounds, while mBitmapRect
				// is inset by the constructor argument.
				this.margin = 0;
				bitmapShader = new BitmapShader(bitmap,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				mBitmapRect = new RectF(margin, margin, bitmap.getWidth()
						- margin, bitmap.getHeight() - margin);

				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(bitmapShader);
			}

			@Override
			protected void onBoundsChange(Rect bounds) {
				super.onBoundsChange(bounds);
				mRect.set(margin, margin, bounds.width() - margin,
						bounds.height() - margin);

				final Matrix shaderMatrix = new Matrix();
				// FILL stretches the bitmap rect onto the bounds without keeping aspect ratio, so
				// a wide photo in square bounds is squeezed rather than cropped.
				shaderMatrix.setRectToRect(mBitmapRect, mRect,
						Matrix.ScaleToFit.FILL);
				bitmapShader.setLocalMatrix(shaderMatrix);
			}

			@Override
			public void draw(Canvas canvas) {
				// Radii of half the width and height give a circle in square bounds and an ellipse
				// otherwise; for example 80x60 bounds draw an 80 by 60 oval.
				canvas.drawRoundRect(mRect, mRect.width() / 2,
						mRect.height() / 2, paint);
			}

			@Override
			public int getOpacity() {
				// Pixels outside the circle stay transparent, so the drawable reports TRANSLUCENT.
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				paint.setColorFilter(cf);
			}

		}
	}

	public class MySimpleAdapter extends BaseAdapter {
		private LruCache<String, BitmapDrawable> mMemoryCache;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// Row count follows the shared list, so refiltering followed by notifyDataSetChanged
			// changes the number of rows.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; code that needs the row reads list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views kept in a ViewHolder tag; recycled rows reuse
			// them, so every field below is set on each call to overwrite the previous row's
			// values.
			if (convertView == null) {
				convertView = View.inflate(DoctorList.this,
						R.layout.doctor_listitme, null);
				holder = new ViewHolder();
				holder.docnameTxt = (TextView) convertView
						.findViewById(R.id.docname);
				holder.levelTxt = (TextView) convertView
						.findViewById(R.id.levelname);
				holder.skillTxt = (TextView) convertView
						.findViewById(R.id.skillcontent);
				holder.docphotoImg = (ImageView) convertView
						.findViewById(R.id.touimg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> appInfo = (HashMap<String, Object>) list
					.get(position);
			if (appInfo != null) {
				String docname;
				if (appInfo.get("drname") == null) {
					docname = "";
				} else {
					docname = (String) appInfo.get("drname");
				}
				String levelname;
				if (appInfo.get("levelname") == null) {
					levelname = "";
				} else {
					levelname = (String) appInfo.get("levelname");
				}
				String skillcontent;
				if (appInfo.get("adept") == null) {
					skillcontent = "";
				} else {
					skillcontent = (String) appInfo.get("adept");
				}
				String pic_url;
				if (appInfo.get("pic_url") == null) {
					pic_url = "";
				} else {
					pic_url = (String) appInfo.get("pic_url");
				}
				// Adds the 擅长： prefix only when there is content, so an empty adept leaves the
				// line blank.
				if (skillcontent == null || skillcontent.equals("")) {
					skillcontent = "";
				} else {
					skillcontent = "擅长：" + skillcontent;
				}
				holder.docnameTxt.setText(docname);
				holder.levelTxt.setText(levelname);
				holder.skillTxt.setText(skillcontent);
				// An empty pic_url makes the loader show dochead from options; the listener fades
				// each URI in on its first load.
				ImageLoader.getInstance().displayImage(pic_url,
						holder.docphotoImg, options, animateFirstListener);

			}
			return convertView;
		}

		public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
			// Keeps the first drawable stored for a key; later puts for that key are ignored.
			if (getBitmapFromMemoryCache(key) == null) {
				mMemoryCache.put(key, drawable);
			}
		}

		public BitmapDrawable getBitmapFromMemoryCache(String key) {
			return mMemoryCache.get(key);
		}

		/**
		 * Returns null on any IOException while connecting or reading; BitmapFactory also returns
		 * null for data it cannot decode.
		 */
		public Bitmap getRemoteImage(final URL aURL) {
			Bitmap bitmap = null;
			try {
				final URLConnection conn = aURL.openConnection();
				conn.connect();
				final BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream());

				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (IOException e) {
				bitmap = null;
			}
			return bitmap;
		}

		public Bitmap stringtoBitmap(String string) {
			Bitmap bitmap = null;
			try {
				byte[] bitmapArray;
				// Base64 text that cannot be decoded throws and is caught, so the result is null,
				// as it is for undecodable bytes.
				bitmapArray = Base64.decode(string, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		public Bitmap createCircleImage(Bitmap source) {
			int min;
			// The shorter side sets the size of the square output.
			if (source.getWidth() < source.getHeight()) {
				min = source.getWidth();
			} else {
				min = source.getHeight();
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// Draws a filled circle of radius min/2 on a transparent min-by-min bitmap, then draws
			// the source with SRC_IN so only pixels inside the circle are kept. The source is
			// drawn unscaled at 0,0, so a 100x80 source gives an 80x80 result cut from its left 80
			// columns.
			Bitmap target = Bitmap.createBitmap(min, min,
					Bitmap.Config.ARGB_8888);

			/**
			 * 产生一个同样大小的画布
			 */
			Canvas canvas = new Canvas(target);
			/**
			 * 首先绘制圆形
			 */
			canvas.drawCircle(min / 2, min / 2, min / 2, paint);
			/**
			 * 使用SRC_IN
			 */
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			/**
			 * 绘制原始指定大小的图片
			 */
			canvas.drawBitmap(source, 0, 0, paint);
			/**
			 * 返回绘制好的圆形图片
			 */

			return target;
		}

		/**
		 * Downloads an image off the UI thread, crops it to a circle, caches it under its URL and
		 * sets it on the given view in onPostExecute; when the result is null, the view's
		 * background becomes dochead.
		 */
		class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
			String imageUrl;

			private ImageView imgview = null;

			public BitmapWorkerTask(ImageView imgview) {
				this.imgview = imgview;
			}

			@Override
			protected BitmapDrawable doInBackground(String... params) {
				imageUrl = params[0];
				Bitmap r = downloadBitmap(imageUrl);
				if (r != null) {
					BitmapDrawable drawable = new BitmapDrawable(
							getResources(), createCircleImage(r));
					addBitmapToMemoryCache(imageUrl, drawable);

					return drawable;
				}
				return null;
			}

			@Override
			protected void onPostExecute(BitmapDrawable drawable) {

				if (imgview != null && drawable != null) {
					imgview.setImageDrawable(drawable);

				} else {
					imgview.setBackgroundResource(R.drawable.dochead);
				}
			}

			private Bitmap downloadBitmap(String imageUrl) {
				Bitmap bitmap = null;
				HttpURLConnection con = null;
				try {
					URL url = new URL(imageUrl);
					con = (HttpURLConnection) url.openConnection();
					// Connecting waits at most 5 s and reading at most 10 s; timeouts and other
					// errors are caught and yield a null bitmap.
					con.setConnectTimeout(5 * 1000);
					con.setReadTimeout(10 * 1000);
					InputStream is = con.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// The decoder uses the largest power of two not above the sample size, so 5
					// acts as 4: a 400x400 image decodes to 100x100.
					options.inSampleSize = 5;
					bitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						// Disconnects in finally, so the connection closes even when decoding
						// failed.
						con.disconnect();
					}
				}
				return bitmap;

			}
		}

	}

	// 头像属性值集合
	class ViewHolder {
		/**
		 * Views found once per inflated row and stored as that row's tag.
		 */
		TextView docnameTxt;
		TextView levelTxt;
		TextView skillTxt;
		ImageView docphotoImg;
	}

	/**
	 * These lifecycle overrides only delegate to BaseActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
