/*
 * Shows a patient's outpatient visit records at one hospital, filtered by a time range and a
 * payment status. onCreate reads the hospital and patient from the launch bundle, and initButton
 * wires seven filter views and the list. Every filter change goes through showTimeAndPayment,
 * which restyles the filter views and calls queryOrderList. That schedules delayRunAction, whose
 * sentDataRequest1 posts the request and refills listdate for MyAdapter to render. Tapping a row
 * opens PrescriptionList with that record plus the patient context, and a RETURN message reloads
 * the list.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The filter state lives in clinicdaytype and ispay, and each request reads both, so the two
 * groups of views act as one combined filter.
 */
@SuppressLint({"WorldReadableFiles", "NewApi"})
public class OutpatientList extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * 标识该Activity的名称，用于发送消息使用
	 */
	public static String RETURN = "RETURN"
			+ OutpatientList.class.toString();
	// One packet object is reused for every request, and sentDataRequest1 sets its header fields
	// each time before sending.
	private HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
	// These four values stay empty strings unless the launch bundle supplies them; they go into
	// the request and into the record passed on a row tap.
	String hospid = "";
	String hospname = "";
	String patientid = "";
	String patientname = "";
	// Supplies the row head icon through its "itemUnSelectedImage" entry; it becomes null if the
	// bundle lacks the key, which getView checks.
	HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();
	// Time-range filter: one of "recentWeek", "recentMonth", "recentThreeMonth" or
	// "recentHalfYear", set by the seven, month, month3 and month6 views.
	String clinicdaytype = "recentWeek";
	// Payment filter: "2" for the isdefault view, "1" for payment and "0" for nopayment.
	String ispay = "2";

	TextView seven = null;
	TextView month = null;
	TextView month3 = null;
	TextView month6 = null;
	TextView isdefault = null;
	TextView payment = null;
	TextView nopayment = null;
	
	XListView orderlist = null;
	MyAdapter ma = null;
	RelativeLayout rl = null;

	// Holds the rows of the last successful response; sentDataRequest1 replaces it with the
	// returned list.
	List<HashMap<String, Object>> listdate = new ArrayList<HashMap<String, Object>>();

	// While true, onClickEvent ignores filter taps; the handler below sets it back to false.
	boolean isreadonly = false;
	// On message 1 it shows the list, hides the background layout, re-enables filter taps,
	// refreshes the adapter and dismisses the progress indicator.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				isreadonly = false;
				orderlist.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				orderlist.setPullLoadEnable(false);
				ma.notifyDataSetChanged();
				dismissProgressIndicator(TAG);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_order);
		createTitle("门诊记录");

		// Keys read from the "parameterBundle" extra; without it, the fields keep their defaults.
		Bundle bundle=this.getIntent().getBundleExtra("parameterBundle");
		if (bundle != null) {
			hospid = bundle.getString("hospid");
			hospname = bundle.getString("hospname");
			patientid = bundle.getString("outpatientid");
			patientname = bundle.getString("outpatientname");
			selected_familyMemberMap = (HashMap<String, Object>)bundle.get("selected_familyMemberMap");
		}

		initButton();

		// Registers for RETURN so UIMessageHandler can reload the list when that message arrives.
		addMessage(RETURN);
	}

	public void initButton() {
		seven = (TextView) findViewById(R.id.seven);
		seven.setOnClickListener(onClickListener);
		month = (TextView) findViewById(R.id.month);
		month.setOnClickListener(onClickListener);
		month3 = (TextView) findViewById(R.id.month3);
		month3.setOnClickListener(onClickListener);
		month6 = (TextView) findViewById(R.id.month6);
		month6.setOnClickListener(onClickListener);
		isdefault = (TextView) findViewById(R.id.isdefault);
		isdefault.setOnClickListener(onClickListener);
		payment = (TextView) findViewById(R.id.payment);
		payment.setOnClickListener(onClickListener);
		nopayment = (TextView) findViewById(R.id.nopayment);
		nopayment.setOnClickListener(onClickListener);
		
		orderlist = (XListView) findViewById(R.id.paymentlist);
		rl = (RelativeLayout) findViewById(R.id.bgpic);

		// Both pull gestures are disabled, which is why onRefresh and onLoadMore do nothing.
		orderlist.setPullLoadEnable(false);
		orderlist.setPullRefreshEnable(false);
		ma = new MyAdapter();
		orderlist.setAdapter(ma);
		orderlist.setXListViewListener(this);
		orderlist.setOnItemClickListener(new onItemClickListener());
		
		// Triggers the first load with the defaults, recent week and ispay "2".
		showTimeAndPayment(clinicdaytype, ispay);
	}

	/**
	 * 按钮的可以实现事件
	 */
	@Override
	protected void onClickEvent(View v) {

		// Only one of the two filter fields changes per tap, but the call below re-sends both, so
		// a tap on "month" keeps the current payment filter.
		if (!isreadonly) {
			switch (v.getId()) {
			case R.id.seven:
				clinicdaytype = "recentWeek";
				break;
			case R.id.month:
				clinicdaytype = "recentMonth";
				break;
			case R.id.month3:
				clinicdaytype = "recentThreeMonth";
				break;
			case R.id.month6:
				clinicdaytype = "recentHalfYear";
				break;
			case R.id.isdefault:
				ispay = "2";
				break;
			case R.id.payment:
				ispay = "1";
				break;
			case R.id.nopayment:
				ispay = "0";
				break;
			default:
				break;
			}
			showTimeAndPayment(clinicdaytype, ispay);
		}
	}

	public void showTimeAndPayment(String timename, String paymentname) {
		// Every filter view is first reset to the unselected style, then one view per group gets
		// the selected style. For example, "recentMonth" with "0" highlights month and nopayment.
		seven.setBackgroundColor(Color.parseColor("#51b664"));
		seven.setTextColor(Color.parseColor("#ffffff"));
		month.setBackgroundColor(Color.parseColor("#51b664"));
		month.setTextColor(Color.parseColor("#ffffff"));
		month3.setBackgroundColor(Color.parseColor("#51b664"));
		month3.setTextColor(Color.parseColor("#ffffff"));
		month6.setBackgroundColor(Color.parseColor("#51b664"));
		month6.setTextColor(Color.parseColor("#ffffff"));
		isdefault.setBackgroundColor(Color.parseColor("#51b664"));
		isdefault.setTextColor(Color.parseColor("#ffffff"));
		payment.setBackgroundColor(Color.parseColor("#51b664"));
		payment.setTextColor(Color.parseColor("#ffffff"));
		nopayment.setBackgroundColor(Color.parseColor("#51b664"));
		nopayment.setTextColor(Color.parseColor("#ffffff"));

		// Any unrecognized time value falls through to highlighting seven, and any payment value
		// other than "1" or "0" highlights isdefault.
		if (timename.equals("recentHalfYear")) {
			month6.setBackgroundResource(R.drawable.textview_radius);
			month6.setTextColor(Color.parseColor("#51b664"));
		} else if (timename.equals("recentMonth")) {
			month.setBackgroundResource(R.drawable.textview_radius);
			month.setTextColor(Color.parseColor("#51b664"));
		} else if (timename.equals("recentThreeMonth")) {
			month3.setBackgroundResource(R.drawable.textview_radius);
			month3.setTextColor(Color.parseColor("#51b664"));
		} else {
			seven.setBackgroundResource(R.drawable.textview_radius);
			seven.setTextColor(Color.parseColor("#51b664"));
		}
		if (paymentname.equals("1")) {
			payment.setBackgroundResource(R.drawable.textview_radius);
			payment.setTextColor(Color.parseColor("#51b664"));
		} else if (paymentname.equals("0")) {
			nopayment.setBackgroundResource(R.drawable.textview_radius);
			nopayment.setTextColor(Color.parseColor("#51b664"));
		} else {
			isdefault.setBackgroundResource(R.drawable.textview_radius);
			isdefault.setTextColor(Color.parseColor("#51b664"));
		}

		// Restyling always ends in a reload, so both the initial display and every filter tap
		// fetch fresh data.
		queryOrderList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void delayRunAction(String tag) {
		// Reached 1000 ms after queryOrderList; the tag is not checked, so any delayed launch
		// sends this request.
		sentDataRequest1();
	}
	// Reads listdate directly; getItem and getItemId return placeholders, and the click listener
	// looks rows up in listdate itself.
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
			View v = convertView;
			if (convertView == null) {
				v = View.inflate(OutpatientList.this,
						R.layout.cell_paymentorder, null);
			}
			if (listdate.size() > 0) {

				// Each missing field below becomes an empty string rather than the text "null".
				HashMap<String, Object> po1 = listdate.get(position);

				String HospName = "";
				if (po1.get("hospname") == null) {
					HospName = "";
				} else {
					HospName = po1.get("hospname").toString();
				}
				
				String deptName = "";
				if (po1.get("deptname") == null) {
					deptName = "";
				} else {
					deptName = po1.get("deptname").toString();
				}
				
				String clinicTime = "";
				if (po1.get("clinictime") == null) {
					clinicTime = "";
				} else {
					clinicTime = po1.get("clinictime").toString();
				}
				String patientName = "";

				if (po1.get("patientname") == null) {
					patientName = "";
				} else {
					patientName = po1.get("patientname").toString();
				}
				String clinicpayStatus = "";

				if (po1.get("clinicpaystatus") == null) {
					clinicpayStatus = "";
				} else {
					clinicpayStatus = po1.get("clinicpaystatus").toString();
				}
				// Status "0"–"3" map to unpaid, paid, refunded and cancelled labels; any other
				// value leaves the label blank.
				String clinicpay_str = "";
				if (clinicpayStatus.equals("0")) {
					clinicpay_str = "未缴费";
				} else if (clinicpayStatus.equals("1")) {
					clinicpay_str = "已缴费";
				} else if (clinicpayStatus.equals("2")) {
					clinicpay_str = "已退费";
				} else if (clinicpayStatus.equals("3")) {
					clinicpay_str = "已取消";
				}

				ImageView headImage = (ImageView) v.findViewById(R.id.icon_patienthead);
				// The head icon is an Integer resource id taken from the family member map;
				// without it the view keeps whatever image it already shows.
				if(selected_familyMemberMap != null && selected_familyMemberMap.get("itemUnSelectedImage") != null){
					headImage.setImageResource((Integer)selected_familyMemberMap.get("itemUnSelectedImage"));
				}
				
				TextView hosname = (TextView) v.findViewById(R.id.HospName);
				hosname.setText(HospName);

				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText(patientName);
				
				TextView time = (TextView) v.findViewById(R.id.time);
				time.setText(clinicTime);

				TextView clinicPayStatus = (TextView) v
						.findViewById(R.id.clinicPayStatus);
				clinicPayStatus.setText(clinicpay_str);
				
				TextView DeptName = (TextView) v
						.findViewById(R.id.DeptName);
				DeptName.setText(deptName);
			}
			return v;
		}
	}

	public void queryOrderList() {
		showProgressIndicator(TAG, "数据加载中...");
		// Shows a progress indicator, then has the framework call delayRunAction after 1000 ms
		// with this tag.
		startDelayLanuch(1000, "queryOutpatientList");
	}

	public void showErrorDialog(String msg) {
		// The parent activity is the dialog's context, so the dialog appears in the hosting
		// activity.
		AlertDialog.Builder builer = new AlertDialog.Builder(this
				.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.create().show();
	}

	private void onLoad() {
	}

	private void sentDataRequest1() {
		// The "lock" preferences supply secretkeyid, which is an empty string if it was never
		// stored.
		SharedPreferences read = getSharedPreferences("lock", 0);

		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008020020");
		httpPacketsObject1.setEncryptkeymode("2");
		httpPacketsObject1.setBodyencryptedflag("1");
		httpPacketsObject1.setHeaderencryptedflag("1");
		httpPacketsObject1.setSrcsysauthtype("1");
		httpPacketsObject1.setSrcsystoken("YOUR_SRCSYS_TOKEN");
		httpPacketsObject1.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkeyid);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");

		// Request body: the hospital, the patient and both current filter values.
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("hospid", hospid);
		input.put("patientid", patientid);
		input.put("clinicdaytype", clinicdaytype);
		input.put("ispay", ispay);
		
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject1, input);

			if (null == json) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else {
				// The response is wrapped in "pspenv", with a "psppilot" header carrying the
				// status and a "pspbody" carrying encrypted data.
				JSONObject packetsJson = json.getJSONObject("pspenv");

				if (null == packetsJson) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					String statuscode = "";
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}

					String statusmessage = "";
					if (pilotJson.optString("statusmessage") == null) {
						statusmessage = "";
					} else {
						statusmessage = pilotJson.optString("statusmessage");
					}

					// "900000" is the only status treated as success; any other code shows the
					// status message in the error dialog.
					if ("900000".equals(statuscode)) {
						JSONObject bodyJsonObject = packetsJson
								.getJSONObject("pspbody");

						// HttpRequestService decrypts the body using the pilot header and returns
						// one map per record.
						ArrayList<HashMap<String, Object>> returnData = HttpRequestService
								.decryptBodyData(this, pilotJson,
										bodyJsonObject);

						dismissProgressIndicator(TAG);

						listdate.clear();

						// An empty result leaves the list empty and shows the server's status
						// message as a toast.
						if (returnData.isEmpty())
							showToast(statusmessage);
						else
							listdate = returnData;

						ma.notifyDataSetChanged();
					} else {
						dismissProgressIndicator(TAG);
						errorFlag = true;
						errorMessage= statusmessage;
					}
				}
			}

		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			errorFlag = true;
			errorMessage= "网络异常，请稍后重试！";
		}
		// Every failure path converges here, so exactly one dialog shows the collected message.
		if(errorFlag){
			dismissProgressIndicator(TAG);
			showErrorDialog(errorMessage);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		// Framework messages carry their name in the "name" entry; only RETURN triggers a reload.
		String messageName = message.getData().getString("name");
		if(messageName.equals(RETURN)){
			queryOrderList();
		}
	}
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The click position is one ahead of the listdate index, so position 1 maps to the
			// first record.
			HashMap<String, Object> map = listdate.get(arg2 - 1);
			// The clicked record map itself is extended with the patient context, so the entry in
			// listdate keeps these keys; it is then passed to PrescriptionList as
			// "outpatientRecord".
			map.put("hospid", hospid);
			map.put("hospname", hospname);
			map.put("patientid", patientid);
			map.put("patientname", patientname);
			map.put("selected_familyMemberMap", selected_familyMemberMap);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("outpatientRecord", map);
			SimpleActivityLaunchManager.getInstance().lanunch(
					PrescriptionList.class, mBundle);
		}
		
	}
}
