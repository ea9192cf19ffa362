/*
 * Runs the booking screen for one doctor's time slot: it picks the patient, reserves the slot,
 * then pays for it on a separate payment screen. onCreate copies the launch map's order fields
 * into this activity's string fields. Unless fromflag is "RegisterHistoryPeopleInfo", the flow
 * then starts with a patient-list query; in that case it goes straight to the payment stage. Every
 * server step is queued through startDelayLanuch with a string tag, which delayRunAction turns
 * into one of seven sentDataRequest calls. Each call writes the shared fields that the next one
 * reads: patients, hospital card (or binding one), holding the number, creating the pay order. A
 * payment-result broadcast then triggers a success notice, a cancel notice or a status refresh.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约单
 */
public class ReservationList extends BaseActivity{
	/**
	 * Registered through addMessage at the end of onCreate.
	 */
	public static String MESSAGE_RESERVATIONLIST = "MESSAGE_RESERVATIONLIST"; 
	private ImageView ImageView_visitPeople;
	/**
	 * Set in initView from the launch fields. TextView_visitPeople and TextView_visitPeopleID
	 * change again after the patient is picked and after the hospital card id is known.
	 */
	private TextView TextView_visitPeople,TextView_visitPeopleID,TextView_hospital,TextView_outpatient,
	                 TextView_doctor,TextView_visitTime,TextView_registerFee,TextView_changeVisitPeople;
	/**
	 * RelativeLayout1_1 is the tappable change-patient row, RelativeLayout4 holds the pay-type
	 * grid, RelativeLayout5 holds the hold-number button and RelativeLayout6 the pay button. Their
	 * visibility marks whether the screen is in the reserve stage or the pay stage.
	 */
	private RelativeLayout RelativeLayout1_1,RelativeLayout4,RelativeLayout5,RelativeLayout6;
	private Button Btn_changeVisitPeople,Btn_holdNum,Btn_pay;
	/**
	 * Used only by showDialog; the other two dialog methods build their own local builder.
	 */
	private AlertDialog.Builder builer;
	/**
	 * Data of the pay-type grid, rebuilt each time the grid is filled; it holds the same map
	 * objects as payTypeDataList.
	 */
	private List<Map<String,Object>> payType_list;
	private GridView GridView_payType;
	/**
	 * paymenttypecode is set only by PayTypeOnItemClickListener, and Btn_pay stops with a prompt
	 * while it is null or empty.
	 */
	private String check_error_msg,hospid,hospname,deptid,drid,drname,reglevelid,scheduletype,
	               scheduledate,begintime,endtime,noonid,noonname,scheduleid,scheduletime,schemaid,schemaseq,
	               totalfee,paymenttypecode;
	/**
	 * Copied from selected_familyMemberMap when Btn_holdNum is tapped, then read by
	 * sentDataRequest2 and sentDataRequest3; in the history path some come from the launch map
	 * instead.
	 */
	private String srcsysid,userid,outpatientname,sipersonno,sicardno,birthdate,phone,idno,gender;
	/**
	 * Order and payment values start as empty strings and are overwritten from the replies of
	 * sentDataRequest3 and sentDataRequest4; orderid, sipayorderid and payordersecuritycode are
	 * sent back by later requests, and refreshMsg keeps the last status message from requests 6
	 * and 7.
	 */
	private String outpatientid = "",orderid = "",regno = "",patientno = "",hospcode = "",doctorname = "",
	               deptname = "",regdate = "",diagnosefee = "",regfee = "",inspectfee = "",spclfee = "",
	               couponinfo = "",rmngnum = "",paystatus = "",isapplysitpay = "",akc087 = "",payphone = "",
	               sipayorderid = "",akc190 = "",akc264 = "",akc260 = "",akc255 = "",akc261 = "",
	               payordersecuritycode = "",busicycleno = "",operatorid = "",refreshMsg = "";
	/**
	 * One packet object per service call; each request method sets the header fields of its own
	 * object before sending, so no header value carries from one call to another.
	 */
	private HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject3 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject4 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject5 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject6 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject7 = new HttpPacketsObject();
	/**
	 * Filled by sentDataRequest1 and handed to SelectVisitPeople so the user can choose among
	 * these members.
	 */
	private ArrayList<HashMap<String, Object>> familyMember_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set only by sentDataRequest1; sentDataRequest3 reads its idnumber, so holding a number needs
	 * the patient query to have succeeded first.
	 */
	private HashMap<String, Object> appUserMap;
	/**
	 * Starts empty, then replaced by the default member from sentDataRequest1, by the
	 * SelectVisitPeople result, or by the launch map in the history path; an empty map blocks
	 * Btn_holdNum.
	 */
	private HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();
	/**
	 * Each entry carries a paymenttypecode; image resource ids are added to the same maps when the
	 * grid is built, and the click listener reads them back.
	 */
	private ArrayList<HashMap<String, Object>> payTypeDataList = new ArrayList<HashMap<String, Object>>();
	//判断来自哪个页面
	private String fromflag = "";
	/**
	 * Composed in onCreate from the schedule fields and shown as the visit time.
	 */
	private String visittime = "";
	/**
	 * Reads the slot from the launch intent, chooses between the reserve flow and the history pay
	 * flow, registers the payment-result receiver and then builds the views; initView must come
	 * last because it reads the fields set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_reservationlist);
		createTitle("预约单");
		Intent intent = getIntent();
		// The launcher must put a "parameterBundle" bundle holding a serializable "putnext" map;
		// without them the next lines throw a NullPointerException.
		Bundle bundle = intent.getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		HashMap<String,Object> bundleMap = (HashMap<String, Object>) bundle.getSerializable("putnext");
		// A missing fromflag becomes "" so the equals checks below and in initView never run on
		// null.
		fromflag = bundleMap.get("fromflag")==null?"":(String) bundleMap.get("fromflag");
		hospid = (String) bundleMap.get("hospid");//医院id
		hospname = (String) bundleMap.get("hospname");//医院名称
		deptid = (String) bundleMap.get("deptid");//科室ID
		deptname = (String) bundleMap.get("deptname");//科室名称
		drid = (String) bundleMap.get("drid");//医生ID
		drname = (String) bundleMap.get("drname");//医生名称
		reglevelid = (String) bundleMap.get("reglevelid");//医生预约级别
		scheduletype = (String) bundleMap.get("scheduletype");//排班类型（1班次，2时间）
		scheduledate = (String) bundleMap.get("scheduledate");//出诊日期
		noonid = (String) bundleMap.get("noonid");//预约时段编号
		noonname = (String) bundleMap.get("noonname");//预约时段名称
		begintime = (String) bundleMap.get("begintime");//有效预约开始时间
		endtime = (String) bundleMap.get("endtime");//有效预约结束时间
		scheduleid = (String) bundleMap.get("scheduleid");//当前预约单号
		scheduletime = (String) bundleMap.get("scheduletime");//有效预约时间
		totalfee = (String) bundleMap.get("totalfee");//预约挂号费
		// scheduletype must be present, and when it matches neither constant visittime stays "".
		// For type 1 substring(11, 16) needs a scheduletime of at least 16 characters; for a value
		// shaped yyyy-MM-dd HH:mm:ss it keeps only HH:mm.
		if(scheduletype.equals(CommonConstant.SCHEDULETYPE_1)){
			visittime = scheduledate + "  " + noonname + "  " + scheduletime.substring(11, 16);
		}else if(scheduletype.equals(CommonConstant.SCHEDULETYPE_2)){
			// Type 2 shows a time range, for example the date, two spaces, then begintime, " 至 "
			// and endtime.
			visittime = scheduledate + "  " + begintime + " 至 " + endtime;
		}
		// Optional ids that default to ""; sentDataRequest3 sends them only for the hospital
		// CommonConstant.HOSPITALID_YUNDA.
		schemaid = bundleMap.get("schemaid")==null?"":(String) bundleMap.get("schemaid");//预约行Id
		schemaseq = bundleMap.get("schemaseq")==null?"":(String) bundleMap.get("schemaseq");//预约序列号
		// Lifts all StrictMode thread checks for this thread, so the blocking HTTP calls made
		// inside the sentDataRequest methods are not flagged by the policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Reserve flow: show a loading indicator and queue the patient query 1000 ms later;
		// sentDataRequest1 dismisses the indicator.
		if(!fromflag.equals("RegisterHistoryPeopleInfo")){
			showProgressIndicator(TAG, "数据加载中...");
			startDelayLanuch(1000, "queryVisitPeoples");
		} else if(fromflag.equals("RegisterHistoryPeopleInfo")){
			orderid = (String) bundleMap.get("orderid");//订单号
			patientno = (String) bundleMap.get("patientno");//就诊卡号
			outpatientid = (String) bundleMap.get("outpatientid");// 就诊卡标识
			outpatientname = (String) bundleMap.get("outpatientname");//就诊人
			// The map must contain selected_familyMemberMap, since the next line reads sextype
			// from it.
			selected_familyMemberMap = (HashMap<String, Object>) bundleMap.get("selected_familyMemberMap");
			gender = (String) selected_familyMemberMap.get("sextype");//性别
			sipersonno = (String) bundleMap.get("sipersonno");// 社保卡
			drname = (String) bundleMap.get("doctorname");// 医生
			// Must be present: initView calls equals on it in this flow.
			isapplysitpay = (String) bundleMap.get("isapplysitpay");//1得到账户支付授权
		}
		//为广播接收器设置过滤器
		PAYWITHOUTCARDRESULTBACK = PAYWITHOUTCARDRESULTBACK + ReservationList.class.toString();
		// The action is the base string followed by ReservationList.class.toString(), that is
		// "class " plus the full class name; sentDataRequest4 sends that same class string as
		// "frompage" so the result broadcast matches this filter.
		IntentFilter filter = new IntentFilter(PAYWITHOUTCARDRESULTBACK);
		// Only senders holding CommonConstant.PAY_RESULT_PERMISSION can reach the receiver;
		// onDestroy unregisters it.
		registerReceiver(broadcastReceiver, filter, CommonConstant.PAY_RESULT_PERMISSION, null);
		addMessage(MESSAGE_RESERVATIONLIST);
		initView();
	}

	/**初始化页面元素*/
	private void initView() {
		// Binds the views and fills the fixed order details, then sets up one of two layouts: the
		// history flow goes straight to pay-type choice, the reserve flow waits for the patient
		// query and the hold step.
		ImageView_visitPeople = (ImageView) findViewById(R.id.ImageView_visitPeople);
		TextView_visitPeople = (TextView) findViewById(R.id.TextView_visitPeople);
		TextView_visitPeopleID = (TextView) findViewById(R.id.TextView_visitPeopleID);
		TextView_hospital = (TextView) findViewById(R.id.TextView_hospital);
		TextView_hospital.setText(hospname);
		TextView_outpatient = (TextView) findViewById(R.id.TextView_outpatient);
		TextView_outpatient.setText(deptname);
		TextView_doctor = (TextView) findViewById(R.id.TextView_doctor);
		TextView_doctor.setText(drname);
		TextView_visitTime = (TextView) findViewById(R.id.TextView_visitTime);
		TextView_visitTime.setText(visittime);
		TextView_registerFee = (TextView) findViewById(R.id.TextView_registerFee);
		TextView_registerFee.setText(totalfee + "元");
		// History flow: the change-patient row is disabled and grayed, the hold row hidden, and
		// the pay row and pay-type grid shown; the early return skips the reserve-flow wiring
		// below.
		if(fromflag.equals("RegisterHistoryPeopleInfo")){
			RelativeLayout1_1 = (RelativeLayout) findViewById(R.id.RelativeLayout1_1);
			TextView_changeVisitPeople = (TextView) findViewById(R.id.TextView_changeVisitPeople);
			Btn_changeVisitPeople = (Button) findViewById(R.id.Btn_changeVisitPeople);
			RelativeLayout1_1.setEnabled(false);
			TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
			Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
			RelativeLayout4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
			GridView_payType = (GridView) findViewById(R.id.GridView_payType);
			RelativeLayout4.setVisibility(RelativeLayout.VISIBLE);
			RelativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
			Btn_holdNum = (Button) findViewById(R.id.Btn_holdNum);
			RelativeLayout5.setVisibility(RelativeLayout.INVISIBLE);
			RelativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout6);
			Btn_pay = (Button) findViewById(R.id.Btn_pay);
			Btn_pay.setOnClickListener(onClickListener);
			RelativeLayout6.setVisibility(RelativeLayout.VISIBLE);
			TextView_visitPeople.setText(outpatientname);
			TextView_visitPeopleID.setText(outpatientid);
			//如果已选就诊人map不为空更新就诊人头像
			if((selected_familyMemberMap!=null)&(selected_familyMemberMap.get("itemUnSelectedImage")!=null)){
				ImageView_visitPeople.setImageResource((Integer) selected_familyMemberMap.get("itemUnSelectedImage"));
			}
			//是否可用账户里的钱进行支付 1是 0否
			if(isapplysitpay.equals(CommonConstant.ISAPPLYSITPAY_1)){
				HashMap<String, Object> payTypeMap = new HashMap<String, Object>();
				payTypeMap.put("paymenttypecode", CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01);
				payTypeDataList.add(payTypeMap);
			}
			// ImageAdapter reads only the itemUnSelectedImage entry of each map when drawing a
			// cell.
			payType_list = new ArrayList<Map<String,Object>>();
			String[] from = {"itemUnSelectedImage"};
			int[] to = {R.id.paytype_item_image};
			// For each pay type the unselected and selected drawable ids are written into its map,
			// and the same map object goes into the grid data, so the click listener finds both
			// ids there.
			for(int i=0;i<payTypeDataList.size();i++){
				HashMap<String, Object> payTypeHashMap = payTypeDataList.get(i);
				String paymenttypecode = (String) payTypeHashMap.get("paymenttypecode");
				if(paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01)){
					payTypeHashMap.put("itemUnSelectedImage", R.drawable.paywithoutmicard1);
					payTypeHashMap.put("itemSelectedImage", R.drawable.paywithoutmicard2);
				}
				payType_list.add(payTypeHashMap);
			}
			GridView_payType.setAdapter(new ImageAdapter(this,payType_list,R.layout.activity_registration_selectpaytype_item,from,to));
			GridView_payType.setOnItemClickListener(new PayTypeOnItemClickListener());
			return;
		}
		// Reserve flow: the change-patient row gets its listener but stays disabled and gray until
		// sentDataRequest1 succeeds; the grid and pay row stay invisible until sentDataRequest3
		// succeeds.
		RelativeLayout1_1 = (RelativeLayout) findViewById(R.id.RelativeLayout1_1);
		TextView_changeVisitPeople = (TextView) findViewById(R.id.TextView_changeVisitPeople);
		Btn_changeVisitPeople = (Button) findViewById(R.id.Btn_changeVisitPeople);
		RelativeLayout1_1.setOnClickListener(onClickListener);
		RelativeLayout1_1.setEnabled(false);
		TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
		Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
		RelativeLayout4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		GridView_payType = (GridView) findViewById(R.id.GridView_payType);
		RelativeLayout4.setVisibility(RelativeLayout.INVISIBLE);
		RelativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		Btn_holdNum = (Button) findViewById(R.id.Btn_holdNum);
		Btn_holdNum.setOnClickListener(onClickListener);
		RelativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		Btn_pay = (Button) findViewById(R.id.Btn_pay);
		Btn_pay.setOnClickListener(onClickListener);
		RelativeLayout6.setVisibility(RelativeLayout.INVISIBLE);
	}

	/**
	 * Handles the three clickable controls: opening patient selection, starting the hold step and
	 * starting payment.
	 */
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// Request code 1 makes the chosen member come back through onActivityResult case 1.
		case R.id.RelativeLayout1_1:
			Intent intent = new Intent(ReservationList.this,SelectVisitPeople.class);
			Bundle b = new Bundle();
			b.putSerializable("familyMember_list", familyMember_list);
			b.putSerializable("selected_familyMemberMap", selected_familyMemberMap);
			intent.putExtras(b);
			startActivityForResult(intent,1);
			break;
		case R.id.Btn_holdNum:
			// The hold step needs a chosen member, since its fields feed the card lookup and the
			// order.
			if(selected_familyMemberMap == null || selected_familyMemberMap.isEmpty()){
				check_error_msg = "请选择就诊人！";
				showCheckErrorDialog(check_error_msg);
				return;
			}
			// Locks the patient row while the card lookup and hold run; onActivityResult case 2
			// unlocks it when binding a card is abandoned or fails.
			RelativeLayout1_1.setEnabled(false);
			TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
			Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
			// userid and idno both take the member's idnumber, and sicardno is always sent empty.
			userid = (String) selected_familyMemberMap.get("idnumber");//证件号码
			outpatientname = (String) selected_familyMemberMap.get("membername");//就诊人
			birthdate = (String) selected_familyMemberMap.get("birthday");//出生日期
			idno = (String) selected_familyMemberMap.get("idnumber");//证件号码
			sicardno = "";//社保卡号
			sipersonno = (String) selected_familyMemberMap.get("minumber");//个人编号
			phone = (String) selected_familyMemberMap.get("phonenumber");//电话
			gender = (String) selected_familyMemberMap.get("sextype");//性别
			showProgressIndicator(TAG, "处理中...");
			startDelayLanuch(1000, "queryVisitPeopleInfo");
			break;
		case R.id.Btn_pay:
			// paymenttypecode stays null until a grid item is tapped.
			if((paymenttypecode==null) || (paymenttypecode.equals(""))){
				check_error_msg = "请选择支付方式！";
				showCheckErrorDialog(check_error_msg);
				return;
			}
			// Disabling the button stops a second pay order being created while one is pending;
			// sentDataRequest4 enables it again when it fails.
			Btn_pay.setEnabled(false);
			Btn_pay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));
			if(paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01)){//使用账户余额支付
				showProgressIndicator(TAG, "处理中...");
				startDelayLanuch(1000, "createPayOrder");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called with the tag given to startDelayLanuch and runs the matching request; a tag not
	 * listed here does nothing.
	 */
	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("queryVisitPeoples")) {
			sentDataRequest1();//查询就诊人信息
		}else if(tag.equals("queryVisitPeopleInfo")){
			sentDataRequest2();//根据建档卡查询综合卡信息
		}else if(tag.equals("holdNum")){
			sentDataRequest3();//创建预约订单
		}else if(tag.equals("createPayOrder")){
			sentDataRequest4();//创建支付订单
		}else if(tag.equals("cancelNotice")){
			sentDataRequest5();//取消支付
		}else if(tag.equals("successNotice")){
			sentDataRequest6();//支付成功
		}else if(tag.equals("queryOrderStatus")){
			sentDataRequest7();//刷新
		}
		
	}
	
	/**
	 * Receives the chosen patient (request code 1) and the result of the card-binding screen
	 * (request code 2).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Coming back without data keeps the earlier selection and avatar.
			if((data!=null)&&((HashMap<String,Object>)data.getExtras().get("selected_familyMemberMap")!=null)){
				selected_familyMemberMap = (HashMap<String,Object>) data.getExtras().get("selected_familyMemberMap");
				TextView_visitPeople.setText((String) selected_familyMemberMap.get("relationAndName"));
				ImageView_visitPeople.setImageResource((Integer) selected_familyMemberMap.get("itemUnSelectedImage"));
			}
			break;
		// The binding screen returns a "dataList" whose first map carries the new outpatientid; a
		// non-empty id continues straight to the hold step.
		case 2:
			boolean errorFlag = false;
			String errorMessage = "";
			if(data!=null){
				if(data.getExtras()!=null){
					@SuppressWarnings("unchecked")
					HashMap<String, Object> returnMap = ((ArrayList<HashMap<String, Object>>)data.getExtras().getSerializable("dataList")).get(0);
					outpatientid = returnMap.get("outpatientid")==null?"":(String) returnMap.get("outpatientid");
					if(!outpatientid.equals("")){
						TextView_visitPeopleID.setText(outpatientid);
						showProgressIndicator(TAG, "处理中...");
						startDelayLanuch(1000, "holdNum");
					}else{
						errorFlag = true;
						errorMessage = "服务异常，请稍后重试！";
					}
				}else{
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}
			}else{
				// Leaving the binding screen without a result only unlocks the patient row, with
				// no message.
				RelativeLayout1_1.setEnabled(true);
				TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
				Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
			}
			// An empty id or missing extras unlocks the patient row and shows the service error.
			if(errorFlag){
				RelativeLayout1_1.setEnabled(true);
				TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
				Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
				showErrorDialog(errorMessage);
			}
			break;
		default:
			break;
		}
	}

	
	/**请求服务1-查询就诊人信息*/
	@SuppressWarnings("unchecked")
	private void sentDataRequest1() {
		// Header values are set on this call's own packet; secretkeyid comes from the "lock"
		// preferences and is "" when never stored.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008010001");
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
		// The query is keyed by the logged-in user's aac002 and aac003 from Constant.userInfMap.
		String aac002 = (String) Constant.userInfMap.get("aac002");//证件号
		String aac003 = (String) Constant.userInfMap.get("aac003");//证件名称
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("aac002", aac002);//证件号码
		input.put("aac003", aac003);//证件名称
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			// The reply is an envelope: pspenv holds psppilot (statuscode, statusmessage) and
			// pspbody, whose data is decrypted using the pilot. A missing key makes getJSONObject
			// throw, and the catch reports it as the network message.
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject1, input);
			if(json==null){
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson==null){
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}else{
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					// optString returns "" for an absent key, so statusmessage is at worst empty.
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
					// Only status 900000 counts as success; any other code shows the server's
					// statusmessage.
					if("900000".equals(statuscode)){
						errorFlag = false;
						JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
						//解密数据
						HashMap<String,Object> returnData = HttpRequestService.decryptBodyDataForSelectVisitPeople(this, pilotJson, bodyJsonObject);
						// The decrypted data becomes the member list, a default member is picked
						// and shown, and the change-patient row is enabled.
						familyMember_list = FamilyMemberUtil.dealQueryFamilyMemberReturn(returnData);
						selected_familyMemberMap = FamilyMemberUtil.getDefaultVisitPeople(familyMember_list);
						TextView_visitPeople.setText((String) selected_familyMemberMap.get("relationAndName"));
						ImageView_visitPeople.setImageResource((Integer) selected_familyMemberMap.get("itemUnSelectedImage"));
						//请求成功后允许切换就诊人
						appUserMap = FamilyMemberUtil.getPeopleInfo(familyMember_list);
						RelativeLayout1_1.setEnabled(true);
						TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
						Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
					}else{
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// The indicator is dismissed on every path before any error dialog appears.
		dismissProgressIndicator(TAG);
		if(errorFlag){
			showErrorDialog(errorMessage);
		}
	}
	
	/**
	 * 请求服务2-根据建档卡查询综合卡信息
	 */
	private void sentDataRequest2() {
		// Asks whether the chosen patient already has a card at hospid; the reply either leads to
		// card binding or straight to the hold step.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject2.setUserid("");
		httpPacketsObject2.setServiceid("8008020005");
		httpPacketsObject2.setEncryptkeymode("2");
		httpPacketsObject2.setBodyencryptedflag("1");
		httpPacketsObject2.setHeaderencryptedflag("1");
		httpPacketsObject2.setSrcsysauthtype("1");
		httpPacketsObject2.setSrcsystoken("1233333321");
		httpPacketsObject2.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject2.setSecretkeyid(secretkeyid);
		httpPacketsObject2.setUsertoken("");
		httpPacketsObject2.setBatchno("x");
		httpPacketsObject2.setSrcmsgid("x");
		httpPacketsObject2.setDesmsgid("x");
		httpPacketsObject2.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("hospid", hospid);//医院id
		input.put("outpatientname", outpatientname);//就诊人姓名
		input.put("idno", idno);//证件号码 id
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject2, input);
			if(json==null){
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson==null){
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}else{
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
					//解密数据key,array
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)){
						// An empty result means no card at this hospital, so BindingTreatmentCard
						// opens with request code 2 and the flow continues in onActivityResult
						// case 2.
						if(returnData.isEmpty()){//无就诊人
							Intent intent = new Intent(this,BindingTreatmentCard.class);
							Bundle b = new Bundle();
							b.putString("hospid", hospid);//医院id
							b.putString("outpatientid", outpatientid);//就诊卡标识
							b.putString("outpatientname", outpatientname);//就诊人
							b.putString("idno", idno);//证件号码
							b.putString("sex", gender);//性别
							b.putString("nation", "");//民族
							b.putString("nationality", "");//国籍
							b.putString("address", "");//地址
							b.putString("phone", phone);//电话
							b.putString("birthdate", birthdate);//出生日期
							b.putString("hospname", hospname);//医院名称
							intent.putExtras(b);
							startActivityForResult(intent, 2);
							dismissProgressIndicator(TAG);
						}else{
							// The first row's outpatientid is kept; the indicator stays up through
							// the queued hold step, which sentDataRequest3 dismisses.
							HashMap<String, Object> returnDataMap = returnData.get(0);
							outpatientid = returnDataMap.get("outpatientid")==null?"":(String) returnDataMap.get("outpatientid");
							TextView_visitPeopleID.setText(outpatientid);
							showProgressIndicator(TAG, "处理中...");
							startDelayLanuch(1000, "holdNum");
						}
						errorFlag = false;
					}else{
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// The success branches manage the indicator themselves, so it is dismissed here only on
		// error.
		if(errorFlag){
			dismissProgressIndicator(TAG);
			showErrorDialog(errorMessage);
		}
	}
	
	/**
	 * Reserves the slot: sends the schedule fields and the patient, stores the returned order
	 * data, builds the pay-type grid and switches the screen to the pay stage.
	 */
	private void sentDataRequest3() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject3.setUserid("");
		httpPacketsObject3.setServiceid("8008020006");
		httpPacketsObject3.setEncryptkeymode("2");
		httpPacketsObject3.setBodyencryptedflag("1");
		httpPacketsObject3.setHeaderencryptedflag("1");
		httpPacketsObject3.setSrcsysauthtype("1");
		httpPacketsObject3.setSrcsystoken("1233333321");
		httpPacketsObject3.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject3.setSecretkeyid(secretkeyid);
		httpPacketsObject3.setUsertoken("");
		httpPacketsObject3.setBatchno("x");
		httpPacketsObject3.setSrcmsgid("x");
		httpPacketsObject3.setDesmsgid("x");
		httpPacketsObject3.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		// appUserMap must be set by sentDataRequest1 before this runs; an absent idnumber is sent
		// as "".
		input.put("userid", appUserMap.get("idnumber")==null?"":(String) appUserMap.get("idnumber"));//预约用户证件号码
		input.put("srcsysid", CommonConstant.SRCSYSID);//设备标识
		input.put("hospid", hospid);//医院id
		input.put("deptid", deptid);//科室ID
		input.put("drid", drid);//医生ID
		input.put("drname", drname);//医生名称
		input.put("reglevelid", reglevelid);//医生预约级别
		input.put("scheduletype", scheduletype);//排班类型（1班次，2时间）
		input.put("scheduledate", scheduledate);//出诊日期
		input.put("noonid", noonid);//预约时段编号
		input.put("noonname", noonname);//预约时段名称
		input.put("begintime", begintime);//有效预约开始时间
		input.put("endtime", endtime);//有效预约结束时间
		input.put("scheduletime", scheduletime);//有效预约时间
		input.put("outpatientid", outpatientid);//就诊卡标识
		input.put("outpatientname", outpatientname);//就诊人（selected_familyMemberMap）
		input.put("birthdate", birthdate);//出生日期
		input.put("idno", idno);//证件号码 id
		input.put("sicardno", sicardno);//社保卡号
		input.put("sipersonno", sipersonno);//人员编号
		input.put("phone", phone);//电话
		input.put("gender", gender);//性别
		// A null Constant.aae005 is sent as "".
		input.put("operatorphone", Constant.aae005==null?"":Constant.aae005);//当前操作人
		// Slot ids depend on the hospital: for HOSPITALID_YUNDA schemaid and schemaseq are sent
		// and scheduleid is left out; for any other hospid only scheduleid is sent.
		if(hospid.equals(CommonConstant.HOSPITALID_YUNDA)){
			input.put("schemaid", schemaid);//预约行Id
			input.put("schemaseq", schemaseq);//预约序列号
		}else{
			input.put("scheduleid", scheduleid);//当前预约单号
		}
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject3, input);
			if(json==null){
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson==null){
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}else{
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
					//解密数据key,array
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)){
						errorFlag = false;
						// Only the first returned row is read; an empty list throws and is
						// reported as the network message.
						HashMap<String, Object> returnDataMap = returnData.get(0);
						orderid = returnDataMap.get("orderid")==null?"":(String) returnDataMap.get("orderid");//订单号
						regno = returnDataMap.get("regno")==null?"":(String) returnDataMap.get("regno");//就诊流水号
						patientno = returnDataMap.get("patientno")==null?"":(String) returnDataMap.get("patientno");//就诊卡号
						hospcode = returnDataMap.get("hospcode")==null?"":(String) returnDataMap.get("hospcode");//医院代码
						hospname = returnDataMap.get("hospname")==null?"":(String) returnDataMap.get("hospname");//医院名称
						doctorname = returnDataMap.get("doctorname")==null?"":(String) returnDataMap.get("doctorname");//医生姓名
						deptname = returnDataMap.get("deptname")==null?"":(String) returnDataMap.get("deptname");//科室名称
						scheduletime = returnDataMap.get("scheduletime")==null?"":(String) returnDataMap.get("scheduletime");//有效预约时间
						reglevelid = returnDataMap.get("reglevelid")==null?"":(String) returnDataMap.get("reglevelid");//医生级别
						regdate = returnDataMap.get("regdate")==null?"":(String) returnDataMap.get("regdate");//就诊日期
						totalfee = returnDataMap.get("totalfee")==null?"":(String) returnDataMap.get("totalfee");//费用总额
						diagnosefee = returnDataMap.get("diagnosefee")==null?"":(String) returnDataMap.get("diagnosefee");//诊察费
						regfee = returnDataMap.get("regfee")==null?"":(String) returnDataMap.get("regfee");//挂号费
						inspectfee = returnDataMap.get("inspectfee")==null?"":(String) returnDataMap.get("inspectfee");//化验检查费
						spclfee = returnDataMap.get("spclfee")==null?"":(String) returnDataMap.get("spclfee");//治疗费
						couponinfo = returnDataMap.get("couponinfo")==null?"":(String) returnDataMap.get("couponinfo");//优惠信息
						rmngnum = returnDataMap.get("rmngnum")==null?"":(String) returnDataMap.get("rmngnum");//剩余号源
						paystatus = returnDataMap.get("paystatus")==null?"":(String) returnDataMap.get("paystatus");//缴费状态
						isapplysitpay = returnDataMap.get("isapplysitpay")==null?"":(String) returnDataMap.get("isapplysitpay");//是否可用账户里的钱进行支付 1是0否
						akc087 = returnDataMap.get("akc087")==null?"":(String) returnDataMap.get("akc087");//预约流水号
						payphone = returnDataMap.get("payphone")==null?"":(String) returnDataMap.get("payphone");//电话号
						// Same pay-type construction as the history flow in initView.
						if(isapplysitpay.equals(CommonConstant.ISAPPLYSITPAY_1)){
							HashMap<String, Object> payTypeMap = new HashMap<String, Object>();
							payTypeMap.put("paymenttypecode", CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01);
							payTypeDataList.add(payTypeMap);
						}
						payType_list = new ArrayList<Map<String,Object>>();
						String[] from = {"itemUnSelectedImage"};
						int[] to = {R.id.paytype_item_image};
						for(int i=0;i<payTypeDataList.size();i++){
							HashMap<String, Object> payTypeHashMap = payTypeDataList.get(i);
							String paymenttypecode = (String) payTypeHashMap.get("paymenttypecode");
							if(paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01)){
								payTypeHashMap.put("itemUnSelectedImage", R.drawable.paywithoutmicard1);
								payTypeHashMap.put("itemSelectedImage", R.drawable.paywithoutmicard2);
							}
							payType_list.add(payTypeHashMap);
						}
						GridView_payType.setAdapter(new ImageAdapter(this,payType_list,R.layout.activity_registration_selectpaytype_item,from,to));
						GridView_payType.setOnItemClickListener(new PayTypeOnItemClickListener());
						// Hides the hold button and shows the pay button and grid, moving the
						// screen to the pay stage.
						RelativeLayout5.setVisibility(RelativeLayout.INVISIBLE);
						RelativeLayout6.setVisibility(RelativeLayout.VISIBLE);
						RelativeLayout4.setVisibility(RelativeLayout.VISIBLE);
					}else{
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		dismissProgressIndicator(TAG);
		if(errorFlag){
			showErrorDialog(errorMessage);
		}
	}
	
	/**
	 * Creates the payment order for orderid and patientno, keeps the returned payment fields, and
	 * opens PayWithoutCardCommon; the payment outcome comes back later as a broadcast, not as an
	 * activity result.
	 */
	private void sentDataRequest4() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject4.setUserid("");
		httpPacketsObject4.setServiceid("8008020015");
		httpPacketsObject4.setEncryptkeymode("2");
		httpPacketsObject4.setBodyencryptedflag("1");
		httpPacketsObject4.setHeaderencryptedflag("1");
		httpPacketsObject4.setSrcsysauthtype("1");
		httpPacketsObject4.setSrcsystoken("1233333321");
		httpPacketsObject4.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject4.setSecretkeyid(secretkeyid);
		httpPacketsObject4.setUsertoken("");
		httpPacketsObject4.setBatchno("x");
		httpPacketsObject4.setSrcmsgid("x");
		httpPacketsObject4.setDesmsgid("x");
		httpPacketsObject4.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);//订单号
		input.put("outpatientname", outpatientname);//就诊人
		input.put("outpatientcardno", patientno);//就诊卡号
		boolean errorFlag = false;
		String errorMessage = "";
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject4, input);
			if(json==null){
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson==null){
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}else{
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
					//解密数据key,array
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)){
						errorFlag = false;
						HashMap<String, Object> returnDataMap = returnData.get(0);
						sipayorderid = returnDataMap.get("sipayorderid")==null?"":(String) returnDataMap.get("sipayorderid");//支付订单号
						akc190 = returnDataMap.get("akc190")==null?"":(String) returnDataMap.get("akc190");
						akc264 = returnDataMap.get("akc264")==null?"":(String) returnDataMap.get("akc264");
						akc260 = returnDataMap.get("akc260")==null?"":(String) returnDataMap.get("akc260");
						akc255 = returnDataMap.get("akc255")==null?"":(String) returnDataMap.get("akc255");
						akc261 = returnDataMap.get("akc261")==null?"":(String) returnDataMap.get("akc261");
						akc087 = returnDataMap.get("akc087")==null?"":(String) returnDataMap.get("akc087");//预约流水号
						payphone = returnDataMap.get("payphone")==null?"":(String) returnDataMap.get("payphone");//电话号
						payordersecuritycode = returnDataMap.get("payordersecuritycode")==null?"":(String) returnDataMap.get("payordersecuritycode");//支付安全码
						busicycleno = returnDataMap.get("busicycleno")==null?"":(String) returnDataMap.get("busicycleno");//交易流水号
						operatorid = returnDataMap.get("operatorid")==null?"":(String) returnDataMap.get("operatorid");//操作人标识
						// The payment screen gets sipayorderid as "orderid", payordersecuritycode
						// as "ordervalidcode" and this class name as "frompage".
						Bundle bundle = new Bundle();
						bundle.putString("orderid", sipayorderid);//调用不带卡账户支付
						bundle.putString("ordervalidcode", payordersecuritycode);
						bundle.putString("frompage", ReservationList.class.toString());//为广播返回通知码设置参考值
						SimpleActivityLaunchManager.getInstance().lanunch(PayWithoutCardCommon.class, bundle);
					}else{
						errorFlag = true;
						errorMessage = statusmessage;
						Btn_pay.setEnabled(true);
						Btn_pay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// On any failure the pay button is enabled and colored again so the user can retry.
		dismissProgressIndicator(TAG);
		if(errorFlag){
			Btn_pay.setEnabled(true);
			Btn_pay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
			showErrorDialog(errorMessage);
		}
	}
	
	/**
	 * Sends the cancel notice for the current order and payment order; whatever the reply, it
	 * changes no field and shows no dialog, and only dismisses the indicator.
	 */
	private void sentDataRequest5() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject5.setUserid("");
		httpPacketsObject5.setServiceid("8008020017");
		httpPacketsObject5.setEncryptkeymode("2");
		httpPacketsObject5.setBodyencryptedflag("1");
		httpPacketsObject5.setHeaderencryptedflag("1");
		httpPacketsObject5.setSrcsysauthtype("1");
		httpPacketsObject5.setSrcsystoken("1233333321");
		httpPacketsObject5.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject5.setSecretkeyid(secretkeyid);
		httpPacketsObject5.setUsertoken("");
		httpPacketsObject5.setBatchno("x");
		httpPacketsObject5.setSrcmsgid("x");
		httpPacketsObject5.setDesmsgid("x");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);//订单号
		input.put("sipayorderid", sipayorderid);//支付订单号
		input.put("payordersecuritycode", payordersecuritycode);//支付安全码
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject5, input);
			if(json!=null){
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson!=null){
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					if(pilotJson.optString("statusmessage")!=null){
						pilotJson.optString("statusmessage");
					}
					//解密数据key,array
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)){
						HashMap<String, Object> map = returnData.get(0);
					}
				}
			}
		} catch (Exception e) {
		}
		dismissProgressIndicator(TAG);
	}
	
	/**支付成功通知*/
	private void sentDataRequest6() {
		// The request body is payResultHashMap as set by the receiver, without its resultcode and
		// resultmsg entries.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject6.setUserid("");
		httpPacketsObject6.setServiceid("8008020009");
		httpPacketsObject6.setEncryptkeymode("2");
		httpPacketsObject6.setBodyencryptedflag("1");
		httpPacketsObject6.setHeaderencryptedflag("1");
		httpPacketsObject6.setSrcsysauthtype("1");
		httpPacketsObject6.setSrcsystoken("1233333321");
		httpPacketsObject6.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject6.setSecretkeyid(secretkeyid);
		httpPacketsObject6.setUsertoken("");
		httpPacketsObject6.setBatchno("x");
		httpPacketsObject6.setSrcmsgid("x");
		httpPacketsObject6.setDesmsgid("x");
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject6, payResultHashMap);
			if(json!=null){
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson!=null){
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					//判断是否成功
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
					//解密数据key,array
					HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					refreshMsg = statusmessage;
					// Both 900000 and 980080 lead to the history list; any other code opens
					// showDialog with cancel and refresh choices.
					if("900000".equals(statuscode)||("980080").equals(statuscode)){//支付成功
						gotoRegisterHistoryListsShow();
					}else{//支付失败
						showDialog(refreshMsg);
					}
				}
			}
		} catch (Exception e) {
			// On an exception refreshMsg may still be "" or hold the previous status message.
			showDialog(refreshMsg);
		}
		dismissProgressIndicator(TAG);
		
	}
	
	/***订单查询*/
	@SuppressLint("ShowToast")
	private void sentDataRequest7() {
		// Queries the order status by orderid; it runs from the refresh button of showDialog, and
		// since a failing status reopens that dialog, the user can refresh again and again until
		// success or cancel.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject7.setUserid("");
		httpPacketsObject7.setServiceid("8008020019");
		httpPacketsObject7.setEncryptkeymode("2");
		httpPacketsObject7.setBodyencryptedflag("1");
		httpPacketsObject7.setHeaderencryptedflag("1");
		httpPacketsObject7.setSrcsysauthtype("1");
		httpPacketsObject7.setSrcsystoken("1233333321");
		httpPacketsObject7.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject7.setSecretkeyid(secretkeyid);
		httpPacketsObject7.setUsertoken("");
		httpPacketsObject7.setBatchno("x");
		httpPacketsObject7.setSrcmsgid("x");
		httpPacketsObject7.setDesmsgid("x");
		httpPacketsObject7.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject7, input);
			if(json!=null){
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson!=null){
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					//判断是否成功
					String statuscode = pilotJson.get("statuscode")==null?"":pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
					//解密数据key,array
					HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					refreshMsg = statusmessage;
					// Same two success codes as sentDataRequest6, with a toast of the status
					// message before leaving.
					if("900000".equals(statuscode)||("980080").equals(statuscode)){//支付成功
						showToast(refreshMsg);
						gotoRegisterHistoryListsShow();
					}else{//支付失败
						showDialog(refreshMsg);
					}
				}
			}
		} catch (Exception e) {
			showDialog(refreshMsg);
		}
		dismissProgressIndicator(TAG);
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, hides the soft keyboard when the touch lands outside the focused
		// EditText.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isHideInput(view, ev)) {
				hideSoftInput(view);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	private boolean isHideInput(View v, MotionEvent ev) {
		// Compares the touch point with the view's window box. Example: a view at left 10, top
		// 100, width 200, height 50 covers x 10..210 and y 100..150; a touch at (50, 120) returns
		// false and keeps the keyboard, while (50, 300) returns true. Points on the edge count as
		// outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right
			&& ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// A null or non-EditText focus never hides the keyboard.
		return false;
	}
	private void hideSoftInput(View view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			// HIDE_NOT_ALWAYS skips hiding when the keyboard was forced open explicitly.
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/***弹出校验错误提示框*/
	public void showCheckErrorDialog(String msg){
		// Built on getParent() rather than this, so this activity must have a parent activity
		// whenever the dialog is shown.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The OK button only closes the dialog.
				return;
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**弹出错误提示框*/
	public void showErrorDialog(String msg){
		// Same dialog as showCheckErrorDialog, used for server and network errors.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * Payment-result dialog: "取消" goes to the history list, "刷新" shows loading and queues the
	 * order-status query.
	 */
	public void showDialog(String message) {
		builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(message);
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				gotoRegisterHistoryListsShow();
			}
		});
		builer.setNegativeButton("刷新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(1000, "queryOrderStatus");
			}
		});
		builer.create();
		builer.show();
	}
	
	/**
	 * Unregisters the receiver registered in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		//取消注册
		unregisterReceiver(broadcastReceiver);
		Log.i(TAG, "通知摧毁");
		super.onDestroy();
	}
	
	/**
	 * Launches RegisterHistoryListsShow with no extras; reached after payment success, failure,
	 * cancel and the dialog's cancel button.
	 */
	public void gotoRegisterHistoryListsShow(){
		SimpleActivityLaunchManager.getInstance().lanunch(RegisterHistoryListsShow.class, null);
	}
	
	/**
	 * Supplies one ImageView per pay type, drawn from its itemUnSelectedImage id.
	 */
	public class ImageAdapter extends BaseAdapter{
		private Context mContext;
		List<? extends Map<String, ?>> mData;
		
		public ImageAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
			mContext = context;
			mData = data;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh ImageView is made on every call instead of reusing convertView, and each
			// starts in the unselected image until PayTypeOnItemClickListener swaps it.
			ImageView imageView = new ImageView(mContext);
			//为当前位置设置未选中图片
			for(int j=0;j<mData.size();j++){
				if(j==position){
					HashMap<String, Object> map = (HashMap<String, Object>) mData.get(j);
					int itemUnSelectedImageId = (Integer) map.get("itemUnSelectedImage");
					imageView.setImageResource(itemUnSelectedImageId);
					imageView.setAdjustViewBounds(true);
				}
			}
			return imageView;
		}
	}
	
	/**
	 * Records the tapped pay type in paymenttypecode, shows its selected image, and puts every
	 * item with a different code back to its unselected image.
	 */
	private class PayTypeOnItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
			HashMap<String, Object> selectedItem = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
			paymenttypecode = (String) selectedItem.get("paymenttypecode");
			int itemSelectedImageId = (Integer) selectedItem.get("itemSelectedImage");
			ImageView selectedImageView = (ImageView) view;
			selectedImageView.setImageResource(itemSelectedImageId);
			for(int i=0;i<payType_list.size();i++){
				HashMap<String, Object> stringObject = payTypeDataList.get(i);
				String paymenttypecodeTemp = (String) stringObject.get("paymenttypecode");
				if(!paymenttypecode.equals(paymenttypecodeTemp)){
					int itemUnSelectedImageId = (Integer) ((HashMap<String, Object>) adapterView.getItemAtPosition(i)).get("itemUnSelectedImage");
					// getChildAt counts visible children, so i matches the item position when the
					// first visible item is position 0.
					ImageView unSelectedImageView = (ImageView) adapterView.getChildAt(i);
					unSelectedImageView.setImageResource(itemUnSelectedImageId);
				}
			}
		}
	}
	
	/**
	 * Set by the receiver on a successful payment and sent as the body of sentDataRequest6.
	 */
	private HashMap<String , String> payResultHashMap;
	/**
	 * 用于接收订单支付结果的广播通知
	 */
	private String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";
	/**
	 * Reads "finalPayStatus" from the "finalPayStatusBundle" extra and handles four outcomes:
	 * success queues the success notice, failure and not-sure go to the history list, and cancel
	 * queues the cancel notice and then leaves.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action built in onCreate from the class name is handled.
			if(intent.getAction().equals(PAYWITHOUTCARDRESULTBACK)){
				//通知中携带数据
				Bundle bundle = intent.getBundleExtra("finalPayStatusBundle");
				String finalPayStatus = bundle.getString("finalPayStatus");
				if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_SUCCESS)){
					String showMessage = "支付成功！";
					showToast(showMessage);
					payResultHashMap = (HashMap<String, String>) bundle.get("payResultHashMap");
					// resultcode and resultmsg are removed so they are not sent with the success
					// notice.
					payResultHashMap.remove("resultcode");
					payResultHashMap.remove("resultmsg");
					showProgressIndicator(TAG, "处理中...");
					startDelayLanuch(1000, "successNotice");
				}else if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_FAIL)){
					String showMessage = "支付失败！";
					showToast(showMessage);
					gotoRegisterHistoryListsShow();
				}else if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_NOTSURE)){
					String showMessage = "您取消了本次支付！";
					showToast(showMessage);
					gotoRegisterHistoryListsShow();
				}else if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_CANCEL)){
					String showMessage = "您取消了本次支付！";
					showProgressIndicator(TAG, "处理中...");
					// The history screen is launched right after this, so the cancel notice runs
					// after that launch has been started.
					startDelayLanuch(1000, "cancelNotice");
					showToast(showMessage);
					gotoRegisterHistoryListsShow();
				}
			}
		}
	};
}
