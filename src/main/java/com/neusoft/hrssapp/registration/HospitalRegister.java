/*
 * Lists hospitals for a city ten at a time, with more pages loaded on pull-up, and lets the user
 * tap one to go on to ChoiceDepartment. onCreate restores the last city from the "local"
 * preferences and queries at once if coordinates and name are all present, then starts the Baidu
 * location client whose listener either adopts the fix or asks before switching area.
 * queryhospital shows progress and schedules a delayed run; delayRunAction then calls call2system,
 * which sends the search, decrypts the reply, appends Hospital rows to listdate and posts a
 * handler code that refreshes the list. listdate, pageNum, onLoadMoreFlag, areaCode and showdiage
 * are shared across these paths, and every new search must clear listdate and reset pageNum to 1
 * before querying.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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

@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class HospitalRegister extends BaseActivity implements XListView.IXListViewListener {
    // Current coordinates and city, set by the city chooser or by a location fix; areaCode is
    // transformCode of that city and is sent in the request whenever showdiage is false.
    double latitude;
    double longitude;
    String cityName = "";
    String areaCode = "";
    // Registered on mLocClient in initBDMap and unregistered in onDestroy.
    public MyLocationListenner myListener = new MyLocationListenner();
    LocationClient mLocClient;
    Bundle bundle = null;
    TextView nowcity = null;
    EditText search = null;
    TextView queryhos = null;
    String searchTJ = "";
    private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
    // One-based page sent as "pageno"; reset to 1 for each new search and raised only by
    // onLoadMore.
    int pageNum = 1;
    // Rows from every page fetched so far; MyAdapter reads this list directly, so it must be
    // cleared and the adapter notified before a fresh search.
    ArrayList<Hospital> listdate = null;
    XListView hospitallist = null;
    MyAdapter ma = null;
    // True only after a page came back with exactly 10 rows; onLoadMore uses it to decide whether
    // another page is worth asking for.
    boolean onLoadMoreFlag = false;
    // Status message saved by call2system so handler code 4 can show it in a dialog.
    String message = "";
    // Background view shown in place of the list when a query returns no rows.
    RelativeLayout rl = null;
    // 定位相关
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private LocationClientOption option;
    // When true, call2system takes the location from the saved "local" preferences instead of the
    // fields above; the location listener sets it when the fix lies in a different area from the
    // saved one.
    private boolean showdiage;
    // Registration notes of the last tapped hospital.
    private String regnotes = "";
    // Area code of the city saved in preferences; stays empty when nothing is saved, and in that
    // case the listener never prompts to switch.
    private String local_ereacode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_hos);
        createTitle("医院列表");
        // Must run first: it creates listdate and looks up search and nowcity, which the next
        // lines use.
        initButton();
        search.setText("");
        listdate.clear();
        pageNum = 1;
        SharedPreferences read = getSharedPreferences("local", 0);
        String local_latitude = read.getString("local_latitude", "");
        String local_longitude = read.getString("local_longitude", "");
        String city_name = read.getString("local_cityname", "");
        // An empty or unmatched saved name gives "", because every pattern needs at least one
        // specific character.
        local_ereacode = transformCode(city_name);
        // All three values are needed to query straight away; otherwise the list waits for the
        // first location fix. Example: a saved "昆明市" gives areaCode "5301" and an immediate query.
        if ("".equals(local_latitude) || "".equals(local_longitude) || "".equals(city_name)) {
            showdiage = false;
        }
        else {
            latitude = Double.parseDouble(local_latitude);
            longitude = Double.parseDouble(local_longitude);
            areaCode = transformCode(city_name);
            nowcity.setText(city_name);
            queryhospital();
        }
        // Location starts in both branches; a later fix in the same area clears the list and
        // queries again with the fresh coordinates.
        initBDMap();
    }

    public void initBDMap() {
        // GPS is on, "all" address data is requested so getCity can be filled, coordinates are
        // bd09ll, and a fix is requested every 1000 ms until the listener stops the client.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public void initButton() {
        listdate = new ArrayList<Hospital>();
        nowcity = (TextView) findViewById(R.id.nowcity);
        search = (EditText) findViewById(R.id.filter_edit);
        queryhos = (TextView) findViewById(R.id.queryhos);
        hospitallist = (XListView)findViewById(R.id.hoslist);
        rl = (RelativeLayout)findViewById(R.id.bgpic);
        // Only load-more is enabled, so onRefresh is never driven by a pull-down.
        hospitallist.setPullLoadEnable(true);
        hospitallist.setPullRefreshEnable(false);
        ma = new MyAdapter();
        hospitallist.setAdapter(ma);
        hospitallist.setXListViewListener(this);
        hospitallist.setOnItemClickListener(new onItemClickListener());
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
    }

    @Override
    public void onLoadMore() {
        // 上拉加载更多
        if (onLoadMoreFlag) {
            // The next page is appended to listdate, since only new searches clear it.
            pageNum++;
            queryhospital();
        }
        else {
            // Reached when the last page had fewer than 10 rows, so the load-more footer is
            // stopped without a request.
            showToast("已加载全部数据");
            onLoad();
        }
    }

    private void onLoad() {
        // Clears the flag and stops both the refresh and load-more indicators so the list is not
        // left spinning.
        onLoadMoreFlag = false;
        hospitallist.stopRefresh();
        hospitallist.stopLoadMore();
        hospitallist.setRefreshTime(CommonConstant.getFormatedTimeString("HH:mm:ss"));
    }

    public void queryhospital() {
        // The request itself runs later through delayRunAction, 500 ms after scheduling.
        showProgressIndicator(TAG, "数据加载中...");
        startDelayLanuch(500, "queryhospital");
    }

    @Override
    protected void delayRunAction(String tag) {
        // The tag is ignored, and pageNum is read at run time, so any change made before the delay
        // ends is what gets sent.
        call2system(pageNum);
    }

    // Starts a fresh search with whatever text is in search, clearing the shown rows first so the
    // old results disappear while loading.
    public void queryhosp(View v) {
        listdate.clear();
        pageNum = 1;
        ma.notifyDataSetChanged();
        queryhospital();
    }

    public void chosecity(View v) {
        Intent intt = new Intent(HospitalRegister.this, ChoiceCity.class);
        // The result comes back in onActivityResult, which does not check this request code or the
        // result code.
        startActivityForResult(intt, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        bundle = data.getExtras();
        String cN = bundle.getString("cityName");
        // An empty city from the chooser means "use my location": the list is emptied and the
        // location client restarted, and with showdiage cleared the next fix is adopted without a
        // prompt unless its area differs from local_ereacode.
        if (cN == null || "".equals(cN)) {
            listdate.clear();
            pageNum = 1;
            ma.notifyDataSetChanged();
            showdiage = false;
            mLocClient.start();
        }
        else {
            cityName = cN;
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");

            // The chosen city is saved so the next onCreate restores it and skips waiting for a
            // fix.
            SharedPreferences read=getSharedPreferences("local", 0);
            SharedPreferences.Editor editor = read.edit();
            editor.putString("local_latitude", latitude + "");
            editor.putString("local_longitude", longitude + "");
            editor.putString("local_cityname", cityName);
            editor.commit();

            nowcity.setText(cityName);
            areaCode = transformCode(cityName);
            listdate.clear();
            pageNum = 1;
            ma.notifyDataSetChanged();
            queryhospital();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard from staying open over whatever screen comes next.
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    protected void onDestroy() {
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press starts the check; the event is always passed on, so taps still reach their
        // views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            if (isHideInput(v, ev)) {
                hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // True when the focused view is an EditText and the touch falls outside it. The bounds are
    // strict, so with left 20 and width 300 a touch at x 320 counts as outside and hides the
    // keyboard.
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            }
            else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    private void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly by the user in place.
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void call2system(int pageNum) {
        // "lock" supplies the secretkeyid for the request header; "local" holds the saved city
        // used when showdiage is true.
        SharedPreferences read = getSharedPreferences("lock", 0);
        SharedPreferences localRead = getSharedPreferences("local", 0);
        httpPacketsObject.setSrcsysauthtype("1");
        httpPacketsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
        httpPacketsObject.setUserauthtype("0");
        httpPacketsObject.setUsertoken("");
        httpPacketsObject.setBatchno("x");
        httpPacketsObject.setSrcmsgid("x");
        httpPacketsObject.setDesmsgid("x");
        String secretkeyid = read.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);
        httpPacketsObject.setUserid("");
        httpPacketsObject.setServiceid("8008020001");
        httpPacketsObject.setEncryptkeymode("2");
        httpPacketsObject.setBodyencryptedflag("1");
        httpPacketsObject.setHeaderencryptedflag("1");
        HashMap<String, String> input = new HashMap<String, String>();
        input.clear();
        // Both branches send the same search text and page; they differ only in where area code
        // and coordinates come from, and this branch also refreshes local_ereacode from the saved
        // city.
        if (showdiage) {
            String local_latitude = localRead.getString("local_latitude", "");
            String local_longitude = localRead.getString("local_longitude", "");
            String city_name = localRead.getString("local_cityname", "");
            local_ereacode = transformCode(city_name);
            input.put("areacode", local_ereacode);
            input.put("hospname", search.getText().toString());
            input.put("pageno", String.valueOf(pageNum));
            input.put("lng", local_longitude + "");
            input.put("lat", local_latitude + "");
        }
        else {
            input.put("areacode", areaCode);
            input.put("hospname", search.getText().toString());
            input.put("pageno", String.valueOf(pageNum));
            input.put("lng", longitude + "");
            input.put("lat", latitude + "");
        }
        // A null reply only dismisses progress; nothing is posted to the handler, so the list
        // keeps its previous rows.
        JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject, input);
        try {
            if (json == null) {
                dismissProgressIndicator(TAG);
            }
            else {
                // getJSONObject and get throw JSONException for a missing key rather than
                // returning null, so a reply without these parts lands in the catch block.
                JSONObject packetsJson = json.getJSONObject("pspenv");
                if (packetsJson == null) {
                    dismissProgressIndicator(TAG);
                }
                else {
                    JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
                    JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
                    String statuscode = "";
                    if (pilotJson.get("statuscode") == null) {
                        statuscode = "";
                    }
                    else {
                        statuscode = pilotJson.get("statuscode").toString();
                    }
                    // The decrypted body yields one map per hospital; "900000" is the only status
                    // treated as success.
                    ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
                    if ("900000".equals(statuscode)) {
                        for (HashMap<String, Object> h1 : returnData) {
                            Hospital hos = new Hospital();
                            hos.setHos_hospname((String) h1.get("hospname"));        // 医院名称
                            hos.setHos_description((String) h1.get("description"));   // 医院描述
                            hos.setHos_piclink((String) h1.get("piclink"));          // 海报图片
                            hos.setHos_abbrname((String) h1.get("abbrname"));        // 医院简称
                            hos.setHos_districtcode((String) h1.get("districtcode"));// 区域代码
                            hos.setHos_grade((String) h1.get("grade"));              // 医院等级
                            hos.setHos_deptDesc((String) h1.get("deptDesc"));        // 所属部门
                            hos.setHos_hospid((String) h1.get("hospid"));            // 医院id
                            hos.setHos_designcode((String) h1.get("designcode"));    // 医院设计代码
                            hos.setHos_level((String) h1.get("level"));              // 级别
                            hos.setHos_address((String) h1.get("address"));          // 医院地址
                            hos.setHos_ismobilereg((String) h1.get("ismobilereg"));          //是否支持手机预约
                            hos.setHos_isapplysitpay((String) h1.get("isapplysitpay"));          //是否支持现场支付
                            // The "distance" value is kept in the field named latitude; MyAdapter
                            // shows it with a "km" suffix.
                            hos.setLatitude((String) h1.get("distance"));            // 距离
                            // Only regnotes is turned into "" when absent; the other setters store
                            // whatever the map holds, null included.
                            hos.setRegnotes(h1.get("regnotes")==null?"":h1.get("regnotes").toString());          // 挂号须知
                            if (hos.getHos_piclink() != null && !hos.getHos_piclink().equals("")) {
                                // Each poster is downloaded here, one after another, before the
                                // row is added; a failed download leaves the bitmap null.
                                Bitmap bitmap = getHttpBitmap(hos.getHos_piclink());
                                hos.setBitmap(bitmap);
                            }
                            listdate.add(hos);
                        }
                        // 满页（10条）时可能还有更多数据
                        if (returnData.size() == 10) {
                            onLoadMoreFlag = true;
                            handler.sendEmptyMessage(1);
                        }
                        else {
                            onLoadMoreFlag = false;
                            handler.sendEmptyMessage(2);
                            // An empty page posts both 2 and 3, so load-more is disabled and then
                            // the list is hidden behind the background with a toast.
                            if (returnData.size() == 0) {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }
                    else {
                        // optString returns "" for a missing key, so the dialog may show an empty
                        // message.
                        this.message = (pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage"));
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any JSON or cast error only dismisses progress; rows appended before the error stay
            // in listdate without an adapter refresh.
            dismissProgressIndicator(TAG);
            e.printStackTrace();
        }
    }

    // Created during activity construction, so its messages are handled on the main thread. Codes:
    // 1 full page with load-more kept on, 2 last page with load-more off, 3 no rows, 4 status
    // error; each one dismisses the progress indicator.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hospitallist.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                hospitallist.setPullLoadEnable(true);
                ma.notifyDataSetChanged();
                dismissProgressIndicator(TAG);
            }
            if (msg.what == 2) {
                hospitallist.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                hospitallist.setPullLoadEnable(false);
                ma.notifyDataSetChanged();
                dismissProgressIndicator(TAG);
            }
            if (msg.what == 3) {
                hospitallist.setVisibility(View.GONE);
                rl.setVisibility(View.VISIBLE);
                showToast("查询无数据");
                ma.notifyDataSetChanged();
                dismissProgressIndicator(TAG);
            }
            if (msg.what == 4) {
                showErrorDialog(message);
                dismissProgressIndicator(TAG);
            }
        };
    };

    // Holds one hospital row from the reply plus its downloaded poster; every text field starts as
    // "" until a setter replaces it.
    class Hospital {

        String hos_hospname = "";// 医院名称
        String hos_description = "";// 医院描述
        String hos_piclink = "";// 海报图片
        String hos_abbrname = "";// 医院简称
        String hos_districtcode = "";// 区域代码
        String hos_grade = "";// 医院等级
        String hos_deptDesc = "";// 所属部门
        String hos_hospid = "";// 医院id
        String hos_designcode = "";// 医院设计代码
        String hos_level = "";// 级别
        String hos_address = "";// 医院地址
        Bitmap bitmap = null;
        String hos_ismobilereg="";
        String hos_isapplysitpay="";
        /**
         * Holds the distance string from the reply, not a coordinate.
         */
        String latitude = "";// 距离
        String regnotes = "";// 挂号须知

        public String getRegnotes() {
            return regnotes;
        }

        public void setRegnotes(String regnotes) {
            this.regnotes = regnotes;
        }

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

    // getItem and getItemId carry no data; clicks read listdate by position instead.
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            View v;
            // Reuses a recycled cell when the list offers one, so every field below must be set
            // each time to overwrite the old row's values.
            if (convertView == null) {
                v = View.inflate(HospitalRegister.this, R.layout.cell_hospital, null);
            }
            else {
                v = convertView;
            }
            if (listdate.size() > 0) {
                Hospital hs1 = listdate.get(position);
                String hos_hospname = hs1.getHos_hospname();
                String hos_description = hs1.getHos_description();
                String hos_piclink = hs1.getHos_piclink();
                String hos_abbrname = hs1.getHos_abbrname();
                String hos_grade = hs1.getHos_grade();
                String Latitude = hs1.getLatitude()+"km";
                String hos_address = hs1.getHos_address();
                Bitmap b1 = hs1.getBitmap();
                if (!hos_abbrname.equals("")) {
                    // Name and short name are joined, e.g. "A" and "B" give "A(B)".
                    hos_hospname = hos_hospname + "(" + hos_abbrname + ")";
                }
                hos_address = "地址"+":"+hos_address;
                hos_description = "简介"+":"+hos_description;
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
                // With a poster link, the bitmap fetched in call2system is shown, possibly null if
                // the download failed; without one, a placeholder is shown, replaced by a fixed
                // image for the hospital whose id equals CommonConstant.HOSPITALID_YUNDA.
                if (hos_piclink != null && !hos_piclink.equals("")) {
                    hospic.setImageBitmap(b1);
                }
                else {
                    hospic.setImageResource(R.drawable.kong);
                    if(hs1.getHos_hospid().equals(CommonConstant.HOSPITALID_YUNDA)){
                        hospic.setImageResource(R.drawable.hospital_000001);
                    }
                }
            }
            return v;
        }
    }

    public void showErrorDialog(String msg) {
        // Built on getParent(), the activity's parent, rather than on this activity; the button
        // only closes the dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
        builer.setTitle("提示信息");
        builer.setMessage(msg);
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog errorDialog = builer.create();
        errorDialog.show();
    }

    // Blocks until the image is read; any failure, such as a malformed URL, a connection error
    // past the 6 s connect timeout or undecodable data, yields null.
    public Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public String transformCode(String cityname) {
        String code = "";
        String[][] comparison = {
                { ".*省直.*", "5300" },
                { ".*昆明.*", "5301" },
                { ".*曲靖.*", "5303" },
                { ".*玉溪.*", "5304" },
                { ".*保山.*", "5305" },
                { ".*昭通.*", "5306" },
                { ".*丽江.*", "5307" },
                { ".*普洱.*", "5308" },
                { ".*临沧.*", "5309" },
                { ".*楚雄.*", "5323" },
                { ".*红河.*", "5325" },
                { ".*文山.*", "5326" },
                { ".*西双版纳.*", "5328" },
                { ".*大理.*", "5329" },
                { ".*德宏.*", "5331" },
                { ".*怒江.*", "5333" },
                { ".*迪庆.*", "5334" } };
        // Returns the code of the first pattern found anywhere in the name, e.g. "大理白族自治州" gives
        // "5329"; a name matching nothing gives "". A null name would throw, which is why the
        // listener returns early when getCity is null.
        for (int i = 0; i < comparison.length; i++) {
            if (cityname.matches(comparison[i][0])) {
                code = comparison[i][1];
                break;
            }
        }
        return code;
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || location.getCity() == null)
                return;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            cityName = location.getCity();
            areaCode = transformCode(cityName);
            // The scan span is 1000 ms, so without this stop every later fix would prompt or query
            // again. A null location, or one without a city, returns before this point and leaves
            // the client running.
            mLocClient.stop();
            // Prompts only when a city was saved and its code differs from the fix, e.g. saved 昆明
            // ("5301") and a fix in 大理 ("5329").
            if (!local_ereacode.equals(areaCode) && !local_ereacode.equals("")) {
                showdiage = true;
            }
            if (showdiage) {
                AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
                builer.setTitle("提示信息");
                builer.setMessage("系统定位到您在\"" + cityName + "\"，是否切换？");
                builer.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nowcity.setText(cityName);
                        listdate.clear();
                        pageNum = 1;
                        ma.notifyDataSetChanged();
                        // queryhospital only schedules the request; while showdiage is true
                        // call2system reads the location from these preferences, which this click
                        // also writes.
                        queryhospital();
                        SharedPreferences read = getSharedPreferences("local", 0);
                        SharedPreferences.Editor editor = read.edit();
                        editor.putString("local_latitude", latitude + "");
                        editor.putString("local_longitude", longitude + "");
                        editor.putString("local_cityname", cityName);
                        editor.commit();
                    }
                });
                builer.setNegativeButton("否", new DialogInterface.OnClickListener() {

                    // Declining changes nothing, and since showdiage stays true, later queries
                    // keep using the saved city from preferences.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog errorDialog = builer.create();
                errorDialog.show();
            }
            else {
                // No saved city, or the same area as saved: the fix is adopted silently, saved,
                // and the list refetched from page 1.
                if (!showdiage) {
                    nowcity.setText(cityName);
                    SharedPreferences read = getSharedPreferences("local", 0);
                    SharedPreferences.Editor editor = read.edit();
                    editor.putString("local_latitude", latitude + "");
                    editor.putString("local_longitude", longitude + "");
                    editor.putString("local_cityname", cityName);
                    editor.commit();
                    listdate.clear();
                    pageNum = 1;
                    ma.notifyDataSetChanged();
                    queryhospital();
                }
            }
        }

    }

    // Tapping a hospital goes straight to ChoiceDepartment with its id and name, or first shows
    // its registration notes when it has any.
    class onItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            // position 含列表头，需减一
            regnotes = listdate.get(position - 1).getRegnotes();
            if(regnotes.equals("")){
                String hospid = listdate.get(position - 1).getHos_hospid();
                Bundle bundle = new Bundle();
                bundle.putString("hospid", hospid);
                bundle.putString("hospname", listdate.get(position - 1).getHos_hospname());
                SimpleActivityLaunchManager.getInstance().lanunch(ChoiceDepartment.class, bundle);
            }else{
                AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
                builer.setTitle("挂号须知");
                View view=LayoutInflater.from(HospitalRegister.this).inflate(R.layout.regnotesview, null);
                WebView webview = (WebView)view.findViewById(R.id.webview);
                // loadData treats the text as URL-encoded, so "%" and "#" are escaped; "%" is
                // replaced first so the "%" inside "%23" is not escaped again.
                webview.loadData(regnotes.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
                builer.setView(view);
                builer.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String hospid = listdate.get(position - 1).getHos_hospid();
                        Bundle bundle = new Bundle();
                        bundle.putString("hospid", hospid);
                        bundle.putString("hospname", listdate.get(position - 1).getHos_hospname());
                        SimpleActivityLaunchManager.getInstance().lanunch(ChoiceDepartment.class, bundle);
                    }
                });
                // The notes dialog cannot be dismissed without pressing the button, and pressing
                // it always opens ChoiceDepartment for the row tapped, using the position captured
                // by the final parameter.
                builer.setCancelable(false);
                builer.show();
            }
            

        }
    }
}
