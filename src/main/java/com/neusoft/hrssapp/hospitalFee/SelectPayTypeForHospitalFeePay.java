/*
 * Screen for paying an outpatient prescription: it shows the visit and fee details passed in by
 * the caller, lets the user pick a payment method from a grid, and asks the server to create a pay
 * order. onCreate reads the "putnext" map, registers the result receiver and builds the grid. A
 * grid tap records paymenttypecode, and the pay button checks it and schedules "createPayOrder"
 * after 1000 ms. delayRunAction then runs sentDataRequest1, which on success opens
 * PayWithoutCardCommon. When that screen's result broadcast arrives, broadcastReceiver reshapes
 * the result, and goBackCallActivity rebroadcasts it to the entry page named by frompage and pops
 * this screen.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.hrssapp.registration.PayWithoutCardCommon;
import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectPayTypeForHospitalFeePay extends BaseActivity {

	/**
	 * Message name registered through addMessage in onCreate; it is public, static and not final.
	 */
	public static String MESSAGE_PAYHOSPITALFEE = "MESSAGE_PAYHOSPITALFEE";
	
	private String patientid = null;							//就诊人id
	private String patientname = null;							//就诊人姓名
	private HashMap<String, Object> selected_familyMemberMap;	//就诊人信息
	private String clinictime = null;							//就诊日期
	private String hospid = null;								//医院id
	private String hospname = null;								//医院名称
	private String outpatientno = null;							//门诊号
	private String deptid = null;								//科室编码
	private String deptname = null;								//科室名称
	private String prescriptionno = null;						//处方号
	private String prescriptiontotalfee = null;					//处方总费用
	/**
	 * Comma-separated codes from the caller. initView turns only the "sipay" entries into grid
	 * items, so "sipay,alipay" yields one item.
	 */
	private String paytype = null;								//支付类型（逗号分隔）
	private String frompage = null;								//入口界面
	
	private String check_error_msg;								//错误信息
	/**
	 * Set only by a grid tap; it stays null until the user picks an item, which the pay button
	 * checks first.
	 */
	private String paymenttypecode;								//支付方式
	private List<Map<String, Object>> payType_list;				//支付方式列表
	/**
	 * Holds server status "900018" or "900019" once sentDataRequest1 gets one. Nothing in this
	 * class clears it, so every later pay press stops at the matching dialog without a new
	 * request.
	 */
	private String pay_error_special = "";
	
	/**
	 * One packet object is reused for every request; sentDataRequest1 overwrites its header fields
	 * each time.
	 */
	private HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
	
	private ImageView ImageView_visitPeople;
	private TextView TextView_visitPeople = null;				// 就诊人
	private TextView TextView_patientId = null;					// 就诊人id
	private TextView TextView_visitDate = null;					// 就诊日期
	private TextView TextView_hospital = null;					// 医院
	private TextView TextView_outpatientNo = null;				// 门诊号
	private TextView TextView_hospitalDepartment = null;		// 就诊科室
	private TextView TextView_feeItem = null;					// 费用条目
	private TextView TextView_totalFee = null;					// 费用合计
	private GridView GridView_payType = null;

	private ArrayList<HashMap<String, Object>> payTypeDataList = new ArrayList<>();
	private Button Btn_pay = null;								// 缴费
	
	/**
	 * Text form of paymenttypecode sent as "paytype"; it is cleared to "" after a 900018 or 900019
	 * reply.
	 */
	private String selectedPayType = null;
	
	/**
	 * These three are filled from a successful order reply and are echoed back to the entry page
	 * when the final status is not success.
	 */
	private String cporderid = "";
	private String sipayorderid = "";
	private String payordersecuritycode = "";
	
	/**
	 * On success this is replaced by the map from the result broadcast. Otherwise the receiver
	 * adds this screen's own order fields to it.
	 */
	private HashMap<String, String> payResultHashMap = new HashMap<>();
	
	/**
	 * Both action names start out equal; onCreate appends this class's toString to the first (the
	 * action listened for) and frompage to the second (the action sent back).
	 */
	private String PAYWITHOUTCARDRESULTBACK1 = "PAYWITHOUTCARDRESULTBACK";
	private String PAYWITHOUTCARDRESULTBACK2 = "PAYWITHOUTCARDRESULTBACK";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载xml视图声明
		setContentView(R.layout.activity_pay_hospital_fee);
		// 添加标题栏
		createTitle("选择支付方式");

		// 接收由上一个Activity传递过来的参数
		Bundle parameterBundle = getIntent().getBundleExtra("parameterBundle");

		// The caller must put a serializable HashMap under "putnext" inside "parameterBundle";
		// every field below is read from it by key.
		HashMap<String, Object> bundleMap = (HashMap<String, Object>) parameterBundle.getSerializable("putnext");

		clinictime = (String) bundleMap.get("clinictime");
		patientid = (String) bundleMap.get("patientid");
		patientname = (String) bundleMap.get("patientname");
		selected_familyMemberMap = (HashMap<String, Object>) bundleMap.get("selected_familyMemberMap");
		hospid = (String) bundleMap.get("hospid");
		hospname = (String) bundleMap.get("hospname");
		outpatientno = (String) bundleMap.get("outpatientno");
		deptid = (String) bundleMap.get("deptid");
		deptname = (String) bundleMap.get("deptname");
		prescriptionno = (String) bundleMap.get("prescriptionno");
		prescriptiontotalfee = (String) bundleMap.get("prescriptiontotalfee");
		paytype = (String) bundleMap.get("paytype");
		frompage = (String) bundleMap.get("frompage");

		addMessage(MESSAGE_PAYHOSPITALFEE);
		
		// Class.toString gives "class " plus the full class name. The same string is passed as
		// "frompage" to PayWithoutCardCommon, so the listened action and that screen's entry point
		// match.
		PAYWITHOUTCARDRESULTBACK1 = PAYWITHOUTCARDRESULTBACK1 + SelectPayTypeForHospitalFeePay.class.toString();
		PAYWITHOUTCARDRESULTBACK2 = PAYWITHOUTCARDRESULTBACK2 + frompage;
		
		IntentFilter filter=new IntentFilter(PAYWITHOUTCARDRESULTBACK1);  
		// From API 33, registering a receiver needs an export flag; RECEIVER_NOT_EXPORTED limits
		// it to broadcasts from this app. Earlier versions instead require senders to hold
		// CommonConstant.PAY_RESULT_PERMISSION.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter, CommonConstant.PAY_RESULT_PERMISSION, null);
		}
		
		// 初始化界面数据
		initView();
	}
	
	private void initView() {
		TextView_visitPeople = (TextView) findViewById(R.id.TextView_visitPeople);
		TextView_patientId = (TextView) findViewById(R.id.TextView_patientId);
		ImageView_visitPeople = (ImageView) findViewById(R.id.ImageView_visitPeople);
		TextView_visitDate = (TextView) findViewById(R.id.TextView_visitDate);
		TextView_hospital = (TextView) findViewById(R.id.TextView_hospital);
		TextView_outpatientNo = (TextView) findViewById(R.id.TextView_outpatientNo);
		TextView_hospitalDepartment = (TextView) findViewById(R.id.TextView_hospitalDepartment);
		TextView_feeItem = (TextView) findViewById(R.id.TextView_feeItem);
		TextView_totalFee = (TextView) findViewById(R.id.TextView_totalFee);
		GridView_payType = (GridView) findViewById(R.id.GridView_payType);
		Btn_pay = (Button) findViewById(R.id.Btn_pay);
		
		Btn_pay.setOnClickListener(onClickListener);
		
		TextView_visitPeople.setText(patientname);
		TextView_patientId.setText(patientid);
		TextView_visitDate.setText(clinictime);
		TextView_hospital.setText(hospname);
		TextView_outpatientNo.setText(outpatientno);
		TextView_hospitalDepartment.setText(deptname);
		TextView_feeItem.setText(prescriptionno);
		TextView_totalFee.setText(prescriptiontotalfee + "元");
		
		// The avatar is set only when a member map was passed, using that map's unselected image
		// id.
		if( selected_familyMemberMap != null ){
			ImageView_visitPeople.setImageResource((Integer)selected_familyMemberMap.get("itemUnSelectedImage"));
		}
		
		String pays[] = paytype.split(",");
		for (int i = 0; i < pays.length; i++) {
			HashMap<String, Object> map = new HashMap<>();
			if( pays[i].equals("sipay") ){
				map.put("paymenttypecode", CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01);
				payTypeDataList.add(map);
			}
		}
		
		// Because only "sipay" was added above, the PAYTYPECODE_01 branch is the one that attaches
		// images. Any other code would reach the adapter without an image id.
		payType_list = new ArrayList<>();
		String[] payType_Data_Str = { "itemUnSelectedImage" };
		int[] payType_Data_UI = { R.id.paytype_item_image };
		for (int i = 0; i < payTypeDataList.size(); i++) {
			HashMap<String, Object> item = payTypeDataList.get(i);
			String paymenttypecode = (String) item.get("paymenttypecode");
			if( paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01) ){
				item.put("itemUnSelectedImage", R.drawable.paywithoutmicard1);
				item.put("itemSelectedImage", R.drawable.paywithoutmicard2);
			}

			payType_list.add(item);
		}
		// The layout, key array and view-id array are handed over but not used by ImageAdapter.
		GridView_payType.setAdapter(new ImageAdapter(this,
				payType_list, R.layout.activity_registration_selectpaytype_item,
				payType_Data_Str, payType_Data_UI));
		GridView_payType.setOnItemClickListener(new PayTypeOnItemClickListener());
	}
	
	/**
	 * Grid adapter that creates a new ImageView on every getView call, ignoring convertView, and
	 * shows the item's "itemUnSelectedImage" resource.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		List<? extends Map<String, ?>> mData;

		public ImageAdapter(Context context,
				List<? extends Map<String, ?>> data,
				int resource,
				String[] from,
				int[] to) {
			
			mContext = context;
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);

			// The loop only acts when i equals position, so it does the same as reading
			// mData.get(position) directly.
			for (int i = 0; i < mData.size(); i++) {
				if (i == position) {
					int itemUnSelectedImageId = (Integer) ((HashMap<String, Object>) mData.get(i)).get("itemUnSelectedImage");
					imageView.setImageResource(itemUnSelectedImageId);
					imageView.setAdjustViewBounds(true);
				}
			}
			return imageView;
		}
	}

	/**
	 * A tap stores the item's payment code and swaps only the tapped view to its selected image.
	 * Previously tapped items keep whatever image they had.
	 */
	private class PayTypeOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			// 点击后修改图标
			HashMap<String, Object> selectedItem = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
			System.out.println(selectedItem.size());
			paymenttypecode = (String) selectedItem.get("paymenttypecode");
			int itemSelectedImageId = (Integer) selectedItem.get("itemSelectedImage");

			ImageView selectedImageView = (ImageView) view;
			selectedImageView.setImageResource(itemSelectedImageId);
		}

	}
	
	@Override
	protected void onClickEvent(View view) {
		// Checks run in order: a method must be chosen, then any earlier 900018 or 900019 reply
		// blocks the press, and only then is the order request scheduled.
		switch (view.getId()) {
			case R.id.Btn_pay:
				
				if( paymenttypecode == null || paymenttypecode.equals("") ){
					check_error_msg = "请选择支付方式！";
					showCheckErrorDialog(check_error_msg);
					return;
				}else{
					if( pay_error_special.equals("900018") ){
						check_error_msg = patientname + "的医保电子支付功能未开通，请选择其它支付方式！如需使用医保电子支付，请携带社会保障卡到医保中心、医保定点医院和药店开通！";
						showCheckErrorDialog(check_error_msg);
						return;
					}
					if( pay_error_special.equals("900019") ){
						check_error_msg = patientname + "的医保卡余额不足，请选择其它支付方式！";
						showCheckErrorDialog(check_error_msg);
						return;
					}
					
					/*保存支付方式参数*/
					if( paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01) ){
						selectedPayType = "sipay";
					}else if( paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_02) ){
						selectedPayType = "unionpay";
					}else if( paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_03) ){
						selectedPayType = "alipay";
					}else if( paymenttypecode.equals(CommonConstant.MOBILIZEHOSPITALIZE_PAYTYPECODE_04) ){
						selectedPayType = "wxpay";
					}
					
					// The progress indicator is shown before the 1000 ms delay; delayRunAction
					// picks up "createPayOrder" and sentDataRequest1 dismisses the indicator.
					showProgressIndicator(TAG, "处理中...");
					startDelayLanuch(1000, "createPayOrder");
				}
				
				break;
			default:
				break;
		}
	}
	
	public void showCheckErrorDialog(String errormsg) {
		// The dialog is built on getParent(), the activity that hosts this one, not on this
		// activity itself.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(errormsg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builer.create().show();
	}
	
	
	@Override
	protected void delayRunAction(String messageValue) {
		// Only "createPayOrder" is handled; other delayed messages are ignored.
		if( messageValue.equals("createPayOrder") ){
			sentDataRequest1();// 访问接口请求数据
		}
	}
	
	/**
	 * Sends the create-order request, unwraps pspenv into psppilot and pspbody, and decrypts the
	 * body through HttpRequestService. It then branches on statuscode, and every failure path ends
	 * with one error dialog after the indicator is dismissed.
	 */
	private void sentDataRequest1() {
		
		// The "lock" preferences supply secretkeyid for the header; a missing entry sends "".
		SharedPreferences sharedPreferences = getSharedPreferences("lock", 0);
		// 发送数据包到服务器
		// 第一步：准备报文
		// 1.1 准备httpPacketsObject1对象数据
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008020022");		
		httpPacketsObject1.setEncryptkeymode("2");			
		httpPacketsObject1.setBodyencryptedflag("1");		
		httpPacketsObject1.setHeaderencryptedflag("1");		
		httpPacketsObject1.setSrcsysauthtype("1");			
		httpPacketsObject1.setSrcsystoken("1233333321");
		httpPacketsObject1.setUserauthtype("0");
		String secretkey = sharedPreferences.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkey);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");
		
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("hospid", hospid);
		hashMap.put("outpatientno", outpatientno);
		hashMap.put("patientid", patientid);
		// The insured-person number comes from the member map's "minumber" entry, so that map must
		// be present here.
		hashMap.put("sipersonno", (String)selected_familyMemberMap.get("minumber"));
		hashMap.put("paytype", selectedPayType);
		hashMap.put("prescriptionno", prescriptionno);
		hashMap.put("deptid", deptid);
		hashMap.put("prescriptiontotalfee", prescriptiontotalfee);
		hashMap.put("srcsysid", CommonConstant.SRCSYSID);
		
		// 第二步：发送请求
		boolean errorFlag = false;
		String causeStr = "";
		try {
			// 发送请求，并接收返回内容
			JSONObject responseByteBuffer = HttpRequestService.sendHttpRequest(SelectPayTypeForHospitalFeePay.this,
					httpPacketsObject1, hashMap);

			// A null response and a missing pspenv both give the same service-error message.
			if (responseByteBuffer == null) {
				errorFlag = true;
				causeStr = "服务异常，请稍后重试！";
			} else {

				// 第三步：解包
				// 3.1 解包
				JSONObject rootObject = responseByteBuffer.getJSONObject("pspenv");
				if (rootObject == null) {
					errorFlag = true;
					causeStr = "服务异常，请稍后重试！";
				} else {
					JSONObject pilotObject = rootObject.getJSONObject("psppilot");
					JSONObject bodyObject = rootObject.getJSONObject("pspbody");

					String statuscode = pilotObject.get("statuscode") == null ? "" : pilotObject.get("statuscode").toString();
					// optString returns "" rather than null for a missing key, so statusmessage
					// falls back to "" either way.
					String statusmessage = pilotObject.optString("statusmessage") == null ? "" : pilotObject.optString("statusmessage");

					// 3.2 解密并转换为UI所需的数据封装在ArrayList对象中
					ArrayList<HashMap<String, Object>> xmlHash = HttpRequestService.decryptBodyData(SelectPayTypeForHospitalFeePay.this, pilotObject, bodyObject);

					if ("900000".equals(statuscode)) {
						
						// Only the first decrypted record is read. Absent ids become "" rather
						// than null, so later bundle and map writes carry empty strings.
						HashMap<String, Object> recordMap = xmlHash.get(0);

						cporderid = recordMap.get("cporderid") == null ? "" : (String)recordMap.get("cporderid");
						sipayorderid = recordMap.get("sipayorderid") == null ? "" : (String)recordMap.get("sipayorderid");
						payordersecuritycode = recordMap.get("payordersecuritycode") == null ? "" : (String) recordMap.get("payordersecuritycode");

						Bundle bundle = new Bundle();
						bundle.putString("orderid", sipayorderid);
						bundle.putString("ordervalidcode", payordersecuritycode);
						// This value equals the suffix of PAYWITHOUTCARDRESULTBACK1, tying
						// PayWithoutCardCommon's result to this screen's receiver.
						bundle.putString("frompage", SelectPayTypeForHospitalFeePay.class.toString());
						
						SimpleActivityLaunchManager.getInstance().lanunch(PayWithoutCardCommon.class, bundle);
						
					}else if( "900018".equals(statuscode) ){
						// The reply code is kept in pay_error_special so onClickEvent can refuse
						// later presses locally with the same message.
						selectedPayType = "";
						pay_error_special = statuscode;
						
						errorFlag = true;
						causeStr = patientname + "的医保电子支付功能未开通，请选择其它支付方式！如需使用医保电子支付，请携带社会保障卡到医保中心、医保定点医院和药店开通！";
					}else if( "900019".equals(statuscode) ){
						selectedPayType = "";
						pay_error_special = statuscode;
						
						errorFlag = true;
						causeStr = patientname + "的医保卡余额不足，请选择其它支付方式！";
					} else {
						errorFlag = true;
						causeStr = statusmessage;
						
						// For any other status the pay button is re-enabled and given its normal
						// colour, and the server's statusmessage is shown.
						Btn_pay.setEnabled(true);Btn_pay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					}
				}

			}
		}catch (Exception e) {
			errorFlag = true;
			causeStr = "网络异常，请稍后重试！";
		}

		// Placed after the try/catch so the indicator is dismissed on every path before a dialog
		// appears.
		dismissProgressIndicator(TAG);
		
		if (errorFlag) {
			showErrorDialog(causeStr);
		}
	}
	
	public void showErrorDialog(String errormsg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(errormsg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builer.create().show();
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        public void onReceive(Context contect, Intent intent) {
            // Only the action built in onCreate is handled. The bundle must carry
            // "finalPayStatusBundle" with a "finalPayStatus" string.
            if(intent.getAction().equals(PAYWITHOUTCARDRESULTBACK1)){
                Bundle bundle = intent.getBundleExtra("finalPayStatusBundle");
                String finalPayStatus = bundle.getString("finalPayStatus");
                
                if( finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_SUCCESS) ){
                	// On success the received map is reshaped for the entry page: "orderid" is
                	// renamed to "cporderid", "prescriptionno" is added, and the result code and
                	// message are dropped.
                	payResultHashMap = (HashMap<String, String>) bundle.get("payResultHashMap");
                	payResultHashMap.put("cporderid", payResultHashMap.get("orderid"));
                	payResultHashMap.put("prescriptionno", prescriptionno);
                	payResultHashMap.remove("orderid");
                	payResultHashMap.remove("resultcode");
                	payResultHashMap.remove("resultmsg");
                }else{
                	// On any other status the reply carries the ids saved from the create-order
                	// response, plus the prescription number.
                	payResultHashMap.put("cporderid", cporderid);
                	payResultHashMap.put("sipayorderid", sipayorderid);
                	payResultHashMap.put("payordersecuritycode", payordersecuritycode);
                	payResultHashMap.put("prescriptionno", prescriptionno);
                }
                
                goBackCallActivity(finalPayStatus, payResultHashMap);
                
            }
        }
    };
    
    public void goBackCallActivity(String finalPayStatus, HashMap<String, String> payResultHashMap){
		// Uses the frompage-based action, so the broadcast reaches the entry page rather than this
		// screen's own receiver. setPackage keeps delivery inside this app.
		Intent intent = new Intent(PAYWITHOUTCARDRESULTBACK2);
		intent.setPackage(getPackageName());
		
		Bundle bundle = new Bundle();
		bundle.putString("finalPayStatus", finalPayStatus);
		bundle.putSerializable("payResultHashMap", payResultHashMap);
		
		intent.putExtra("finalPayStatusBundle", bundle);
		sendBroadcast(intent);
		
		// This screen is popped after the result is sent.
		this.pop();
	}
    
    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver is removed once this screen is
        // destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    
}
