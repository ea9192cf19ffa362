/*
 * Edits an existing cross-region record, whose data arrives as a serializable "map" in the launch
 * bundle. The region button opens SelectOrgActivity, and its choice comes back through
 * UIMessageHandler as the MESS_SELECT_ORG message, setting aab301. The date button fills aae030
 * from a DatePickerDialog. The update button schedules a delayed call to sentDataRequest1, which
 * sends both values with user fields from Constant.userInfMap. On success it unwinds the
 * navigation stack back to MineActivity1 or MainPageActivityGroup.
 */
package com.neusoft.sihelper.mine.record;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.MineActivity1;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseNavigationController;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

public class UpdateYDRecordActivity extends BaseActivity {
	private Button btn_update, // 变更按钮
			select_org; //选择地点

	private Button begintime; // 选择时间
	/**
	 * Filled only from the launch bundle. init reads its aab302 entry to label the region button.
	 */
	private HashMap<String, Object> map = null; //存放备案信息
	/**
	 * Stays "" until a region message arrives, and is sent as is.
	 */
	private String aab301 =""; //机构编号
	/**
	 * Stays "" until a date is picked, and is sent as is.
	 */
	private String aae030 =""; //生效时间

	/**
	 * Also used by SelectOrgActivity as the message name, so both sides share this one string.
	 */
	public static String MESS_SELECT_ORG = "MESS_SELECT_ORG";// 选择机构
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_yd_record);
		createTitle("异地备案变更");
		// Registers for the region message before any selection can be made, so UIMessageHandler
		// receives it.
		addMessage(MESS_SELECT_ORG); // 注册消息
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		if (bundle != null) {
			map = (HashMap<String, Object>) bundle.getSerializable("map");
		}
		btn_update = (Button) findViewById(R.id.btn_update);
		select_org = (Button) findViewById(R.id.select_org);
		btn_update.setOnClickListener(onClickListener);
		select_org.setOnClickListener(onClickListener);
		begintime = (Button) findViewById(R.id.begintime);
		begintime.setOnClickListener(onClickListener);
		select_org.setText(map.get("aab302").toString());
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.select_org:// 选择机构
			SimpleActivityLaunchManager.getInstance().lanunch(SelectOrgActivity.class, null);
			break;
		case R.id.begintime:
			Calendar c = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(
                    this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            // DatePicker months start at 0. For example, monthOfYear 8 becomes 9,
                            // which is padded to "09", and dayOfMonth 12 stays "12".
                            int monthOfYear1 = monthOfYear + 1;// 月份+1
                            String clinictime = year + "-"
                                    + (String.valueOf(monthOfYear1).length() == 1 ? "0" : "") + monthOfYear1 + "-"
                                    + (String.valueOf(dayOfMonth).length() == 1 ? "0" : "") + dayOfMonth;//开始时间选择日历，格式为XXXX-XX-XX
							// Same padding without separators: month 9 and day 12 give the year
							// followed by "0912". This compact form is what the request sends.
							aae030 = year + ""
									+ (String.valueOf(monthOfYear1).length() == 1 ? "0" : "") + monthOfYear1 + ""
									+ (String.valueOf(dayOfMonth).length() == 1 ? "0" : "") + dayOfMonth;//接口使用格式为XXXXXXXX

                            begintime.setText(clinictime); //要显示的格式
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
			break;
		case R.id.btn_update:
			showProgressIndicator(TAG, "数据加载中...");
			// The one-second delay lets the progress indicator show before delayRunAction runs the
			// request.
			startDelayLanuch(1000, "getData");
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * framework.utilBase.uiBase.BaseActivity#UIMessageHandler(android.os.Message
	 * )
	 */
	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		Bundle bundle = message.getData();
		String messageName = bundle.getString("name");
		// Only the region message is handled here; other names fall through after the base
		// handler.
		if (messageName.equals(MESS_SELECT_ORG)) {
			// The id arrives as a string made from the node's long id.
			aab301 = bundle.getString("tree_id");
			String select_orglName =bundle.getString("tree_label");
			select_org.setText(select_orglName);
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		 sentDataRequest1();
	}

	// 发送变更请求
	private void sentDataRequest1() {
		// Same envelope and error flow as the other record screens, with a different service id
		// and a filled input map.
		boolean hasError = false;
		String errorDesc = "";

		SharedPreferences read = getSharedPreferences("lock", 0);

		HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008020033");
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
		// This aab301 entry is replaced two lines below by the selected region, because
		// HashMap.put keeps the last value for a key.
		input.put("aab301", Constant.userInfMap.get("aab301") == null ? "" : Constant.userInfMap.get("aab301").toString());

		input.put("aab301",aab301);
		input.put("aae030",aae030);

		input.put("bae179", Constant.userInfMap.get("aae005") == null ? "" : Constant.userInfMap.get("aae005").toString());

		try {
			JSONObject json = HttpRequestService.sendHttpRequest(UpdateYDRecordActivity.this, httpPacketsObject1, input);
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
					// Read only so that a missing body throws and goes to the catch block; the
					// body itself is not used.
					packetsJson.getJSONObject("pspbody");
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
						//返回码为900000
						showToast("变更成功");
						//回到主界面记载备案信息
						Class<?> classType0 = MineActivity1.class;
						Class<?> classType1 = MainPageActivityGroup.class;
						Class<?> classType = null;
						// Looks at the top of the stack on each pass. A MineActivity1 or
						// MainPageActivityGroup entry stops the loop. Any other entry is popped
						// and its activity destroyed. This runs at most the original stack size
						// times.
						BaseNavigationController navigationController = this.navigationController.get();
						Stack<HashMap<String, Object>> navStack = navigationController.getNavStack();
						int navStackSize = navStack.size();
						for (int i = 0; i < navStackSize; i++) {
							HashMap<String, Object> map = navStack.peek();
							String activityId = (String) map.get("activityId");
							Class<?> classTypeTemp = (Class<?>) map.get("classType");
							if (classTypeTemp.equals(classType0)) {
								classType=classType0;
								break;
							} else if (classTypeTemp.equals(classType1)){
								classType=classType1;
								break;
							}else {
								navStack.pop();
								// 销毁已出栈的Activity
								this.navigationController.get().getLocalActivityManager().destroyActivity(activityId, true);
							}
						}
						// classType is still null when neither class was found in the stack.
						popToActivity(classType);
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
