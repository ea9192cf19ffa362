/*
 * Records one blood-glucose reading. The form starts with the current time, the user picks a time
 * slot and types a value, and the save button posts these with the user's aac001 to the server.
 * The request goes out through dataRequestInterface, and its outcome arrives later in
 * receivedResponse or dataRequestError. Both of those close the progress indicator that
 * sendRequestCmd opened. A successful save resets the form so another reading can be entered at
 * once.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddGlucoseActivity extends BaseActivity {
	private Spinner spinner;
	private EditText dateTime;
	private EditText xuetang;
	private ArrayAdapter arr_adapter;
	/**
	 * Holds the eight slot labels, filled once in init and bound to the spinner; the order of this
	 * list fixes the slot numbers sent to the server.
	 */
	private List<String> list = new ArrayList<String>();
	String time="";
	String blood="";
	String timeslot="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_glucose);
		createTitle("数据输入");
		init();
	}

	public void init() {
		String[] s = new String[] { "凌晨", "早餐前", "早餐后", "午餐前", "午餐后",
				"晚餐前","晚餐后","睡觉前"};

		for (int i = 0; i < s.length; i++) {
			list.add(s[i]);
		}
		spinner = (Spinner) findViewById(R.id.shijianduan);
		// 建立Adapter并且绑定数据源
		arr_adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, list);
		// 加载样式
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定Adapter
		spinner.setAdapter(arr_adapter);
		dateTime=(EditText)findViewById(R.id.time);
		xuetang=(EditText)findViewById(R.id.xuetang);
		Date date = new Date();  
        // 指定格式化格式  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        String time = sdf.format(date);  
        dateTime.setText(time); //时间写上  
        // Not focusable, so a tap goes to the click listener and opens the picker instead of the
        // keyboard.
        dateTime.setFocusable(false);
		
		Button save = (Button) findViewById(R.id.bt_save);
		save.setOnClickListener(onClickListener);
		// Clicks on both the save button and the time field are handled in onClickEvent, which
		// switches on the view id.
		dateTime.setOnClickListener(onClickListener);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.time:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					AddGlucoseActivity.this, "");
			dateTimePicKDialog.dateTimePicKDialog(dateTime);
			break;
		case R.id.bt_save:
			// The slot is sent as its position, not its label: picking 早餐后, the third entry, sends
			// "2".
			timeslot=spinner.getSelectedItemPosition()+"";
			blood=xuetang.getText().toString();
			time=dateTime.getText().toString();
			// Nothing is sent unless both the value and the time are non-empty.
			if(blood.equals("")||time.equals(""))
			{
				showToast("时间和血糖不能为空");
			}
			else
			{
			sendRequestCmd(time,blood,timeslot);}
			break;

		}
	}
	/**
	 * Builds a POST to /GlucoseAction.do with method saveGlucose and an empty remarks entry. It
	 * returns 1 every time, so the return value carries no status; the result comes back through
	 * receivedResponse.
	 */
	private int sendRequestCmd(String time,String blood,String timeslot) 
	{

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/GlucoseAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		// If the shared user map has no aac001, the request still goes out with an empty string
		// for it.
		String aac001 = "";
		if (Constant.userInfMap.get("aac001") != null) {
			aac001 = Constant.userInfMap.get("aac001").toString();
		} 
		reqParMap.put("method", "saveGlucose");
		reqParMap.put("aac001", aac001);
		reqParMap.put("time", time);
		reqParMap.put("blood", blood);
		reqParMap.put("timeslot", timeslot);
		reqParMap.put("remarks", "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse checks this tag to pick out this reply, so the two strings must match.
		reqPackage.tagString = "pressureList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// Shown after the request is queued; each callback below dismisses it under the same TAG.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;

	}

	public void dataRequestError(Bundle bundle,
			dataRequestPackage reqPackage)
	{
		super.dataRequestError(bundle, reqPackage);
		// The indicator is closed before the error text from the bundle is shown.
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// A reply with any other tag only closes the indicator, and the method returns true either
		// way.
		if (reqPackage.tagString.equals("pressureList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = "";
			// A non-zero app code means the server refused the save. Its detail message is shown,
			// and the inputs are left as they were so the user can retry.
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				
				messageStr = "数据获取成功";
			}
			if (appCode != 0){

				showToast(messageStr);
			}else{
				// On success the form resets: the time goes back to now, the value is cleared and
				// the slot returns to the first entry.
				Date date = new Date();  
		        // 指定格式化格式  
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		        String time = sdf.format(date);  
		        dateTime.setText(time); //时间写上  
		        
		        xuetang.setText("");
		        
		        spinner.setSelection(0);
		        
		        showToast("保存成功");												
			}
		}
		return true;
	}

	

}
