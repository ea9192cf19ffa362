/*
 * Collects a person's basic details (date, address, name, age and sex) and posts them to the
 * server as the first step of a physical record. The save button checks that name and age are
 * filled in and then calls sendRequestCmd, which queues the request and shows a progress
 * indicator. The reply comes back in receivedResponse or dataRequestError. On success, the id that
 * the server returns is stored in Constant.physical_id, and PhysicalOneActivity is launched to
 * continue the record with that id.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.annotation.SuppressLint;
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
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class AddPhysicalActivity extends BaseActivity
{

	private Spinner xingbie;
	private EditText dateTime;
	private EditText xingming;
	private EditText dizhi;
	private EditText nianling;
	private ArrayAdapter arr_adapter;
	/**
	 * The two sex labels bound to the spinner; the label text itself is what gets sent.
	 */
	private List<String> list = new ArrayList<String>();
	String time = "";
	String address = "";
	String fullname = "";
	String age = "";
	String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_physical);
		createTitle("基本信息");
		init();
	}

	private void setSystemUiVisibility(int uiOptions){
	}
	

	public void init()
	{

		String[] s = new String[] { "男", "女" };

		for (int i = 0; i < s.length; i++)
		{
			list.add(s[i]);
		}
		xingbie = (Spinner) findViewById(R.id.sex);
		// 建立Adapter并且绑定数据源
		arr_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
		// 加载样式
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定Adapter
		xingbie.setAdapter(arr_adapter);
		dateTime = (EditText) findViewById(R.id.time);
		dizhi = (EditText) findViewById(R.id.address);
		xingming = (EditText) findViewById(R.id.xingming);
		nianling = (EditText) findViewById(R.id.age);
		Date date = new Date();
		// 指定格式化格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(date);
		dateTime.setText(time); // 时间写上
		// Not focusable, so tapping the field goes to the click listener and opens the picker
		// instead of the keyboard.
		dateTime.setFocusable(false);

		Button save = (Button) findViewById(R.id.bt_save);
		save.setOnClickListener(onClickListener);
		dateTime.setOnClickListener(onClickListener);
	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.time:
			// This uses the date-only picker rather than the date-time one, to keep the field's
			// yyyy-MM-dd format.
			DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(AddPhysicalActivity.this, "");
			dateTimePicKDialog.dateTimePicKDialog(dateTime);
			break;
		case R.id.bt_save:
			time = dateTime.getText().toString();
			address = dizhi.getText().toString();
			fullname = xingming.getText().toString();
			age = nianling.getText().toString();
			// Unlike a position-based value, this sends the visible text: choosing the second
			// entry sends "女".
			sex = xingbie.getSelectedItem() + "";
			// Only name and age are required; the address may be empty and the date always has an
			// initial value.
			if (fullname.equals("") || age.equals(""))
			{
				showToast("姓名和年龄不能为空");
			} else
			{
				sendRequestCmd(time, address, fullname, age, sex);
			}
			break;

		}
	}

	/**
	 * Posts saveBasicInfo to /PhysicalAction.do with the user's aac001 (empty if the shared map
	 * lacks it) and returns 1 whatever happens.
	 */
	private int sendRequestCmd(String time, String address, String fullname, String age, String sex)
	{

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PhysicalAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aac001 = "";
		if (Constant.userInfMap.get("aac001") != null)
		{
			aac001 = Constant.userInfMap.get("aac001").toString();
		}
		reqParMap.put("method", "saveBasicInfo");
		reqParMap.put("aac001", aac001);
		reqParMap.put("time", time);
		reqParMap.put("address", address);
		reqParMap.put("fullname", fullname);
		reqParMap.put("age", age);
		reqParMap.put("sex", sex);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse matches on this tag before it parses the reply.
		reqPackage.tagString = "pressureList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;

	}

	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage)
	{
		super.dataRequestError(bundle, reqPackage);
		// Closes the indicator that sendRequestCmd opened, then shows the error text from the
		// bundle.
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage)
	{
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("pressureList"))
		{
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = "";
			if (appCode != 0)
			{
				messageStr = errMessage;
			} else
			{

				messageStr = "数据获取成功";
			}
			// A non-zero app code shows the server's message and stays on this screen.
			if (appCode != 0)
			{

				showToast(messageStr);
			} else
			{
				// The new record's id comes from the reply parameters. It is kept in the shared
				// Constant so the next screen can attach its data to the same record.
				String id=String.valueOf(parser.getParameters().get("id"));
				Constant.physical_id=id;
				// The next screen is launched with no extras; it gets the id only through
				// Constant.physical_id.
				SimpleActivityLaunchManager.getInstance().lanunch(PhysicalOneActivity.class, null);
			}
		}
		return true;
	}

}
