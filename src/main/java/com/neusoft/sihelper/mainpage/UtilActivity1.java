/*
 * Tools screen with three buttons: health management, the physical-exam report and the internet
 * medical-insurance entry, each launching its activity with a Bundle from bundleNext. initButton
 * also registers MESSAGE_UTILACTIVITY1 through addMessage. A delayed action named
 * "verifyCurrentUserIsInWhiteList" runs sentDataRequest1, which sends the user's aac002 and aac003
 * to a remote service. The medical-insurance screen opens only when the reply status is "900000";
 * any other outcome is reported in an alert dialog built on the parent activity.
 */
package com.neusoft.sihelper.mainpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.Tool.PhysicalActivity;
import com.neusoft.sihelper.mainpage.Tool.PressureGlucoseActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class UtilActivity1 extends BaseActivity {
	public static String MESSAGE_UTILACTIVITY1 = "MESSAGE_UTILACTIVITY1";
	private HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();

	Button jkgl, tjbg, Btn_ydhjy;// 健康管理，体检报告，互联网＋医保

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_util_activity1);

		initButton();
	}

	/**
	 * Packs listType and listTitle for the launched activity; every caller here passes listType 1
	 * and the screen title.
	 */
	public Bundle bundleNext(int listType, String listTitle) {

		Bundle bundle = new Bundle();
		bundle.putInt("listType", listType);
		bundle.putString("listTitle", listTitle);
		return bundle;
	}

	public void initButton() {
		// 健康管理
		jkgl = (Button) findViewById(R.id.jkgli);
		jkgl.setOnClickListener(new jkglBtnOnClickListener());

		// 体检报告
		tjbg = (Button) findViewById(R.id.tjbg);
		tjbg.setOnClickListener(new jkglBtnOnClickListener());

		// 互联网＋医保
		Btn_ydhjy = (Button) findViewById(R.id.Btn_ydhjy);
		Btn_ydhjy.setOnClickListener(new jkglBtnOnClickListener());

		addMessage(MESSAGE_UTILACTIVITY1);
	}

	@Override
	protected void delayRunAction(String name) {

		// 校验当前用户是否在白名单中
		if (name.equals("verifyCurrentUserIsInWhiteList")) {
			sentDataRequest1();
		}

	}

	// 互联网＋医保
	private void sentDataRequest1() {
		SharedPreferences read = getSharedPreferences("lock", 0); // 数据文件名为“lock”
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008020030");
		httpPacketsObject1.setEncryptkeymode("2");
		httpPacketsObject1.setBodyencryptedflag("1");
		httpPacketsObject1.setHeaderencryptedflag("1");
		httpPacketsObject1.setSrcsysauthtype("1");
		httpPacketsObject1.setSrcsystoken("YOUR_SRC_SYS_TOKEN");
		httpPacketsObject1.setUserauthtype("0");
		// Key id saved in the "lock" preferences; empty when none was stored.
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkeyid);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");

		String aac002 = (String) Constant.userInfMap.get("aac002");
		String aac003 = (String) Constant.userInfMap.get("aac003");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("aac002", aac002);
		input.put("aac003", aac003);
		JSONObject json;
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			// Any exception from the call or from reading the JSON lands in the catch and is
			// reported as a network error.
			json = HttpRequestService.sendHttpRequest(this, httpPacketsObject1,
					input);
			if (json == null) {
				errorMessage = "服务异常，请稍后重试！";
				errorFlag = true;
			} else {
				// getJSONObject throws when the key is missing, so an absent "pspenv" or
				// "psppilot" ends with the network message from the catch rather than the service
				// message.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					errorMessage = "服务异常，请稍后重试！";
					errorFlag = true;
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					String statuscode = pilotJson.get("statuscode") == null ? ""
							: pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson
							.optString("statusmessage") == null ? ""
							: pilotJson.optString("statusmessage");
					// Only "900000" counts as success: it opens MobilizeHospitalizeMain titled
					// 互联网＋医保, while any other code shows the returned statusmessage.
					if ("900000".equals(statuscode)) {
						Bundle bundle = bundleNext(1, "互联网＋医保"); // 数据传递
						SimpleActivityLaunchManager.getInstance().lanunch(MobilizeHospitalizeMain.class, bundle);
						errorFlag = false;
					} else {
						errorMessage = statusmessage;
						errorFlag = true;
					}
				}
			}
		} catch (Exception e) {
			errorMessage = "网络异常，请稍后重试！";
			errorFlag = true;
		}
		// Runs on every path, so the progress indicator for TAG is dismissed before any error
		// dialog appears.
		dismissProgressIndicator(TAG);
		if (errorFlag) {
			showErrorDialog(errorMessage);
		}
	}

	public void showErrorDialog(String msg) {
		// The dialog uses the parent activity as its context; the OK button only closes it.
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

	
	// 按钮点击跳转
	class jkglBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle;

			switch (v.getId()) {
			case R.id.jkgli:
				bundle = bundleNext(1, "健康管理"); // 数据传递
				SimpleActivityLaunchManager.getInstance().lanunch(PressureGlucoseActivity.class, bundle);
				break;

			case R.id.tjbg:
				bundle = bundleNext(1, "体检报告"); // 数据传递
				SimpleActivityLaunchManager.getInstance().lanunch(PhysicalActivity.class, bundle);
				break;

			// 互联网＋医保
			case R.id.Btn_ydhjy:
				bundle = bundleNext(1, "互联网＋医保"); // 数据传递
				SimpleActivityLaunchManager.getInstance().lanunch(MobilizeHospitalizeMain.class, bundle);
				break;
			}
		}
	}
}
