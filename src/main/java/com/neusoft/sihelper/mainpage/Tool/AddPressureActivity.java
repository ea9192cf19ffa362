/*
 * Records one blood-pressure reading: time, high and low pressure, and heart rate. The time field
 * starts at the current minute and can only be changed through the date-time picker. Save reads
 * all four fields and posts them with the user's aac001. The reply comes back in receivedResponse
 * or dataRequestError, and both close the progress indicator that sendRequestCmd opened. On
 * success, the measurement fields are cleared and the time is reset so the next reading can be
 * entered.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AddPressureActivity extends BaseActivity {
	private EditText dateTime;
	private EditText gaoya;
	private EditText diya;
	private EditText xinlv;
	String time = "";
	String highpressure = "";
	String lowpressure = "";
	String heartrate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pressure);
		init();
	}

	public void init() {
		createTitle("添加血压记录");
		dateTime = (EditText) findViewById(R.id.time);
		gaoya = (EditText) findViewById(R.id.gaoya);
		diya = (EditText) findViewById(R.id.diya);
		xinlv = (EditText) findViewById(R.id.xinlv);
		Date date = new Date();
		// 指定格式化格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = sdf.format(date);
		dateTime.setText(time); // 时间写上
		// Together with the null key listener below, this leaves the picker as the only way to
		// change the time.
		dateTime.setFocusable(false);
		Button save = (Button) findViewById(R.id.bt_save);
		dateTime.setOnClickListener(onClickListener);
		// With no key listener the field cannot be edited from any keyboard, even though it still
		// shows and holds text.
		dateTime.setKeyListener(null);
		save.setOnClickListener(onClickListener);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.time:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					AddPressureActivity.this, "");
			dateTimePicKDialog.dateTimePicKDialog(dateTime);
			break;
		case R.id.bt_save:
			// All four values are read as typed and passed on without checks, so empty fields are
			// sent as empty strings.
			time = dateTime.getText().toString();
			highpressure = gaoya.getText().toString();
			lowpressure = diya.getText().toString();
			heartrate = xinlv.getText().toString();
			sendRequestCmd(time, highpressure, lowpressure, heartrate);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts saveBloodPressure to /PressureAction.do with an empty remarks entry, uses aac001 from
	 * the shared user map (empty if absent) and returns 1 in every case.
	 */
	private int sendRequestCmd(String time, String highpressure,
			String lowpressure, String heartrate) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PressureAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aac001 = "";
		if (Constant.userInfMap.get("aac001") != null) {
			aac001 = Constant.userInfMap.get("aac001").toString();
		} 
		reqParMap.put("method", "saveBloodPressure");
		reqParMap.put("aac001", aac001);
		reqParMap.put("time", time);
		reqParMap.put("highpressure", highpressure);
		reqParMap.put("lowpressure", lowpressure);
		reqParMap.put("heartrate", heartrate);
		reqParMap.put("remarks", "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse compares against this tag, so the two strings have to stay the same.
		reqPackage.tagString = "pressureList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;

	}

	public void dataRequestError(Bundle bundle,
			dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		// Closes the indicator first, then shows the error text carried in the bundle.
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// A reply with another tag only closes the indicator, and the method still returns true.
		if (reqPackage.tagString.equals("pressureList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = "";
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				
				messageStr = "数据获取成功";
			}
			// A non-zero app code shows the server's detail message and keeps the typed values for
			// another try.
			if (appCode != 0){

				showToast(messageStr);
			}else{
				// On success the time resets to now and the three measurement fields are cleared,
				// ready for the next reading.
				Date date = new Date();  
		        // 指定格式化格式  
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		        String time = sdf.format(date);  
		        dateTime.setText(time); //时间写上  
		        
		        gaoya.setText("");
		        diya.setText("");
		        xinlv.setText("");
		        showToast("成功");												
			}
		}
		return true;
	}

	

}
