/*
 * Shows the signed-in user's cross-region record: region, start date and end date. Without a
 * logged-in user, Constant.userInfMap is empty and only the login view from
 * Constant.needLoginActivity is shown. Otherwise init schedules a delayed call to
 * sentDataRequest1. That call shows the first returned row and keeps it in map. It also sets flag,
 * which lets a click open UpdateYDRecordActivity with that row.
 */
package com.neusoft.sihelper.mine.record;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class YDRecordActivity extends BaseActivity {
	private TextView area, 				// 地区
			begintime, 					//开始时间
			endtime;					//结束时间

	private Button btn_goupdate; 		// 变更按钮
	/**
	 * Replaced by the first returned row. It is passed to the update screen under the key "map".
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>(); //存放备案信息

	/**
	 * Set only after a non-empty reply, so clicks before the load finishes are ignored.
	 */
	private boolean flag = false;		// 判断是否有数据，默认为false

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user data, init is skipped, so no request is sent and the view fields stay
		// unset.
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_yd_record);
			createTitle("异地备案信息");
			init();
		}
	}

	private void init() {
		btn_goupdate = (Button) findViewById(R.id.btn_goupdate);
		btn_goupdate.setOnClickListener(onClickListener);
		area = (TextView) findViewById(R.id.area);
		begintime = (TextView) findViewById(R.id.begintime);
		endtime = (TextView) findViewById(R.id.endtime);
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "getData");
	}

	// 转化时间格式：由2000XXXX转为2000年XX月XX日的形式
	private String todata(String ss) {
		String year = ss.substring(0, 4);
		String mouth = ss.substring(4, 6);
		String day = ss.substring(6);
		return year + "年" + mouth + "月" + day + "日";
	}

	@Override
	protected void onClickEvent(View v) {
		// Handles every click routed here; only btn_goupdate is registered in init.
		if (flag) { //判断数据是否加载完成
			//新增一个Bundle，传入信息
			Bundle bundle = new Bundle();
			bundle.putSerializable("map",map);
			SimpleActivityLaunchManager.getInstance().lanunch(UpdateYDRecordActivity.class,bundle);
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		sentDataRequest1();
	}

	/**
	 * User fields come from Constant.userInfMap, and a missing entry is sent as "". Failures end
	 * in a single toast after the progress indicator is dismissed.
	 */
	private void sentDataRequest1() {
		boolean hasError = false;
		String errorDesc = "";

		SharedPreferences read = getSharedPreferences("lock", 0);

		HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008020032");
		httpPacketsObject1.setEncryptkeymode("2");
		httpPacketsObject1.setBodyencryptedflag("1");
		httpPacketsObject1.setHeaderencryptedflag("1");
		httpPacketsObject1.setSrcsysauthtype("1");
		httpPacketsObject1.setSrcsystoken("1233333321");
		httpPacketsObject1.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkeyid);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("aac003", Constant.userInfMap.get("aac003") == null ? "" : Constant.userInfMap.get("aac003").toString());
		input.put("aac002", Constant.userInfMap.get("aac002") == null ? "" : Constant.userInfMap.get("aac002").toString());
		input.put("bac001", Constant.userInfMap.get("aac001") == null ? "" : Constant.userInfMap.get("aac001").toString());
		input.put("bae179", Constant.userInfMap.get("aae005") == null ? "" : Constant.userInfMap.get("aae005").toString());
		// 动态查询备案
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(YDRecordActivity.this, httpPacketsObject1, input);
			if (json == null) {
				hasError = true;
				errorDesc = "服务异常，请稍后重试！";
			} else {
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					hasError = true;
					errorDesc = "服务异常，请稍后重试！";
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode, statusmessage = null;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					if (pilotJson.optString("statusmessage") == null) {
						statusmessage = "";
					} else {
						statusmessage = pilotJson.optString("statusmessage");
					}

					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> returnlist = new ArrayList<HashMap<String, Object>>();
						returnlist = HttpRequestService.decryptBodyData(YDRecordActivity.this, pilotJson, bodyJsonObject);
						// Only the first row is shown and kept; further rows are ignored.
						if (returnlist.size() > 0) {
							String begin = returnlist.get(0).get("aae030") == null ? "" : returnlist.get(0).get("aae030").toString() ;
							String end = returnlist.get(0).get("aae031") == null ? "" : returnlist.get(0).get("aae031").toString();
							// 去除空格,（不然下面判断为false）
							begin = begin.replace(" ", "");
							end = end.replace(" ", "");

							area.setText(returnlist.get(0).get("aab302") == null ? "" : returnlist.get(0).get("aab302").toString());
							// Only an eight-character value is reformatted by todata; any other
							// value is shown unchanged, including "".
							if (begin.length() == 8) {
								begintime.setText(todata(begin));
							} else {
								begintime.setText(begin);
							}
							if (end.length() == 8) {
								endtime.setText(todata(end));
							} else {
								endtime.setText(end);
							}
							// Set last, so flag becomes true only after all fields are filled.
							map=returnlist.get(0);
							flag = true;
						}
					} else {
						hasError = true;
						errorDesc = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			hasError = true;
			errorDesc = "网络异常，请稍后重试！";
		}
		// 结束http请求提示框
		dismissProgressIndicator(TAG);

		if (hasError) {
			showToast(errorDesc);
		}
	}

}
