/*
 * Shows the logged-in user's family members, each with a stack of electronic visiting cards, and
 * opens a detail screen when a member is tapped. Without user info in Constant.userInfMap, only
 * the login view is shown. Otherwise loading runs in two delayed steps. A family-member query
 * builds jsonnameandidno and schedules a card query. The card query fills listData and calls init
 * to attach the adapter. The adapter looks up each member's head image in familyMember_list by
 * idno and loads hospital logos with BitmapWorkerTask.
 */
package com.neusoft.hrssapp.myvisitingcard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.registration.FamilyMemberUtil;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *  电子就诊卡列表的界面
 *
 */
public class VisitingCardListActivity extends BaseActivity {

	/*定义控制变量*/

	private String jsonnameandidno = "";
	/**
	 * One map per person from the card query, with "idno", "outpatientname" and a
	 * "prescriptionorderlistinfo" list of card maps. It is replaced as a whole on success and read
	 * by both the adapter and the click listener.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Family members from the first query; the adapter finds each row's person here by idno to get
	 * the head image resource.
	 */
	private ArrayList<HashMap<String, Object>> familyMember_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Assigned only in init, which runs only after a successful card query.
	 */
	private ListView listview;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty user map counts as not logged in, so the login view is shown and no query is
		// scheduled.
		if(Constant.userInfMap.isEmpty()){
			this.setContentView(Constant.needLoginActivity.getView());
		}else{
			createTitle("我的就诊卡");
			this.setContentView(R.layout.activity_my_visiting_card);		
			showProgressIndicator(TAG, "数据加载中...");
			// Starts the chain handled in delayRunAction; the progress indicator stays up until
			// one of the two request methods dismisses it.
			startDelayLanuch(500, "querymember");
		}
		
	}

	/**
	 * Must run after listData is filled; each successful card query calls it again and attaches a
	 * new adapter.
	 */
	public void init() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new MyApapter());
		listview.setOnItemClickListener(new onItemClickListener());
	}

	
	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("queryVistingCard")) {
			// 查询就诊卡
			queryVistingCard();
		}
		if (tag.equals("querymember")) {
			sentDataRequest1();
		}
	}

	
	/**
	 * Family-member query keyed by aac002 and aac003 from the user map. Each failure path
	 * dismisses the indicator and records one message, shown as a single toast at the end. The
	 * success path leaves the indicator up for the next request.
	 */
	private void sentDataRequest1() {
		SharedPreferences read = getSharedPreferences("lock", 0);
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		String aac002;
		String aac003;
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008010001");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("0");
		// Falls back to an empty string when no key id is stored under "lock".
		String secretkeyid = read.getString("secretkeyid", "");// 秘钥
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");

		aac002 = (String) Constant.userInfMap.get("aac002");
		aac003 = (String) Constant.userInfMap.get("aac003");

		boolean errorFlag = false;
		String errorMessage = "";
		
		//9. 实体变量名与上面body中属性名对应
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("aac002", aac002);
		input.put("aac003", aac003);
				
		JSONObject json;
		try {
			//10. 编码：使用HttpPacketsObject对象，以及输入实体发送Http请求
			json = HttpRequestService.sendHttpRequest(this, httpPacketsObject,
					input);
			if (json == null) {
				dismissProgressIndicator(TAG);
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else {
				//11.提取解析pilot与body数据体
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					dismissProgressIndicator(TAG);
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else {
					//12. 提取解析pilot和body
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode") == null ? ""
							: pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage") == null ? ""
							: pilotJson.optString("statusmessage");
					
					//13. 通过http返回的数据来解析返回值
					HashMap<String, Object> returnData = HttpRequestService.decryptBodyDataForSelectVisitPeople(
									this,pilotJson,bodyJsonObject);
					//14.返回值判断
					if ("900000".equals(statuscode)) {
						errorFlag = false;
						
						// Converts the decrypted body into the member list that getView later
						// searches by idno.
						familyMember_list = FamilyMemberUtil.dealQueryFamilyMemberReturn(returnData);
						
						// This string is sent as "jsonnameandidno" by queryVistingCard; null or
						// empty counts as a failure, and then no card query runs.
						jsonnameandidno=FamilyMemberUtil.getIdnoOutpatientnameJSONArray(familyMember_list);
						if (jsonnameandidno == null || jsonnameandidno.equals("")) {
							dismissProgressIndicator(TAG);
							errorFlag = true;
							errorMessage = "获取家庭成员出错，请稍后重试！";
						}else{
							// The card query is scheduled rather than called directly; the
							// indicator is deliberately not dismissed here.
							startDelayLanuch(500, "queryVistingCard");
						}
						
					}else{
						dismissProgressIndicator(TAG);
						errorFlag = true;
						// On a non-success status, the server's own message becomes the toast
						// text.
						errorMessage = statusmessage;
					}
						
					
						
					}
				}
			
		}catch (Exception e) {
			// getJSONObject throws when a key is absent, so a missing "pspenv", "psppilot" or
			// "pspbody" lands here with the generic network message.
			dismissProgressIndicator(TAG);
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		if (errorFlag) {
			showToast(errorMessage);
		}
	}

	
	/**
	 * 查询
	 */
	public void queryVistingCard() {
		// Card query for the members in jsonnameandidno. On status "900000" the decrypted list
		// replaces listData and the list view is built; any other status shows the server message.
		// The indicator is dismissed on every path: null response, success, failure or exception.
		SharedPreferences read = getSharedPreferences("lock", 0);
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("1");
		read.getString("usertoken", "");// 鉴权信息标识
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");// 秘钥
		httpPacketsObject.setSecretkeyid(secretkeyid);
		read.getString("userid", "");
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020028");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("jsonnameandidno", jsonnameandidno);
		JSONObject json;
		try {

			json = HttpRequestService.sendHttpRequest(this, httpPacketsObject, input);
			if (json == null) {
				dismissProgressIndicator(TAG);
			} else {
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					dismissProgressIndicator(TAG);
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode") == null ? "" : pilotJson.get("statuscode").toString();
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyDataforchufang(
							this, pilotJson, bodyJsonObject);
					if ("900000".equals(statuscode)) {
                        // Assigned before init so the new adapter's getCount sees the fresh data.
                        listData = returnData;
						init();
					} else {
						String statusmessage = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
						Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

					}

					dismissProgressIndicator(TAG);
				}
			}

		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			String errorMessage = "网络异常，请稍后重试！";
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}

	}

	// 异步加载图片到ImageView控件中
	class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

		String imageUrl;

		private ImageView imgview = null;

		public BitmapWorkerTask(ImageView view) {
			imgview = view;
		}

		/**
		 * Runs off the UI thread and downloads the first parameter. It returns null when the
		 * download or the decode fails.
		 */
		@Override
		protected BitmapDrawable doInBackground(String... params) {
			imageUrl = params[0];
			Bitmap bitmap = downloadBitmap(imageUrl);
			BitmapDrawable db = null;
			if (bitmap != null) {
				db = new BitmapDrawable(getResources(), bitmap);
			}

			return db;
		}

		/**
		 * Runs on the UI thread: sets the downloaded drawable when present, otherwise falls back
		 * to the dochead background.
		 */
		@Override
		protected void onPostExecute(BitmapDrawable result) {
			if (imgview != null && result != null) {
				imgview.setImageDrawable(result);
			} else {
				imgview.setBackgroundResource(R.drawable.dochead);
			}
		}

		private Bitmap downloadBitmap(String url) {
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try {
				URL urls = new URL(url);
				con = (HttpURLConnection) urls.openConnection();
				// Connect timeout of 5 seconds and read timeout of 10 seconds; on any exception
				// the trace is printed and null is returned.
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				InputStream is = con.getInputStream();
				// decodeStream yields null when the bytes are not a decodable image, which
				// onPostExecute treats like a failed download.
				bitmap = BitmapFactory.decodeStream(is, null, null);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					// Runs in finally, so the connection is released whether or not decoding
					// succeeded.
					con.disconnect();
				}
			}
			return bitmap;
		}
	}

	/**
	 * 列表的适配器
	 */
	class MyApapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per person in listData.
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView, so the stacked card
		 * views are rebuilt on each bind. The "itemUnSelectedImage" value of the matched member is
		 * used as a drawable resource id.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view;
			view = View.inflate(VisitingCardListActivity.this,
					R.layout.vistingcardcell, null);
			String idno = (String) listData.get(position).get("idno");
			HashMap<String, Object> someOneMap = FamilyMemberUtil.getSomeOne(familyMember_list, idno);
			ImageView headImage = (ImageView) view.findViewById(R.id.memberhead);
			headImage.setImageResource((Integer) someOneMap.get("itemUnSelectedImage"));
			TextView nameText = (TextView) view.findViewById(R.id.membername);
			nameText.setText(listData.get(position).get("outpatientname") == null ? "" : listData.get(position).get("outpatientname").toString());
			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
			ArrayList<HashMap<String, Object>> cardlist = (ArrayList<HashMap<String, Object>>) listData.get(position).get("prescriptionorderlistinfo");
			// Each card is inflated into its own view and stacked in the row's FrameLayout, offset
			// downward by its index.
			for (int i = 0; i < cardlist.size(); i++) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				View view1 = View.inflate(VisitingCardListActivity.this,
						R.layout.visiting_card_view, null);
				RelativeLayout rl = (RelativeLayout) view1
						.findViewById(R.id.rl);
				RelativeLayout titleView = (RelativeLayout) view1
						.findViewById(R.id.titleLayout);
				// Cards alternate colours by index: 0, 2, 4 are blue and 1, 3 are yellow.
				if (i % 2 == 0) {
					titleView.setBackgroundResource(R.drawable.visitcardblue);
				} else {
					titleView.setBackgroundResource(R.drawable.visitcardyellow);
				}
				TextView hosptalname = (TextView) view1
						.findViewById(R.id.hosptalname);
				ImageView logo = (ImageView) view1.findViewById(R.id.logo);
				String logolink = cardlist.get(i).get("logolink") == null ? "" : cardlist.get(i).get("logolink").toString();
				if (logolink != null && !logolink.equals("")) {
					// Each card with a link starts its own background download; an empty link
					// leaves the layout's default logo.
					logo.setTag(logolink);
					new BitmapWorkerTask(logo).execute(logolink);
				}
				TextView outpatientid = (TextView) view1
						.findViewById(R.id.outpatientid);
				String outpatientIdText = cardlist.get(i).get("outpatientid") == null ? "" : cardlist.get(i).get("outpatientid").toString();
				outpatientid.setText("就诊卡号:" + outpatientIdText );
				hosptalname.setText(cardlist.get(i).get("hospname") == null ? "" : cardlist.get(i).get("hospname").toString());
				// 卡片较多时缩小层叠间距
				if (cardlist.size() > 3) {

					// With 5 cards the top margins are 0, 80, 160, 240, 320; with 3 cards the
					// branch below gives 0, 140, 280.
					lp.setMargins(0, i * 80, 0, 0);
				} else {
					lp.setMargins(0, i * 140, 0, 0);
				}
				// The margins go on the inner rl, so the offset applies inside each card view
				// added to the frame.
				rl.setLayoutParams(lp);
				frameLayout.addView(view1);
			}
			return view;
		}
	}

	/**
	 * 列表的点击的事件处理内部类
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sends the tapped member's card list as "detailData", along with the member's name,
			// to MyVisitingCardListActivity. A member with no cards gets a toast saying they have
			// no visiting card.
			if (position >= 0 && position <= listData.size()) {
				ArrayList<HashMap<String, Object>> cardlist = (ArrayList<HashMap<String, Object>>) listData
						.get(position).get("prescriptionorderlistinfo");
				if (cardlist.size() > 0) {
					Bundle bundle = new Bundle();
					// An ArrayList of HashMaps is Serializable, provided the values it holds are
					// serializable too.
					bundle.putSerializable("detailData",
							cardlist);// 把list放在bundle
					bundle.putString("outpatientname", listData
							.get(position).get("outpatientname") == null ? ""
							: listData.get(position).get("outpatientname")
									.toString());
					SimpleActivityLaunchManager.getInstance().lanunch(
							MyVisitingCardListActivity.class, bundle);
				} else {
					Toast.makeText(VisitingCardListActivity.this, "该成员没有就诊卡", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
