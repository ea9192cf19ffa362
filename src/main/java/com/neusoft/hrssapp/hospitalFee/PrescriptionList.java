/*
 * Shows the prescriptions of one outpatient visit, lets the user select one payable prescription,
 * and drives the payment flow around it through a chain of encrypted service requests. Every
 * network step starts through startDelayLanuch with a tag, and delayRunAction maps that tag to one
 * of the sentDataRequest methods, which show or dismiss the progress indicator and often end by
 * scheduling the next tag. The visit record passed in the launch bundle feeds the list query, the
 * pay-status check and the next screen, while prescriptionList and checkboxlist are shared by the
 * requests, the adapter and the click handlers. A payment result arrives as a broadcast carrying a
 * final status and a result map, which leads to a success notice, a cancel notice or a plain
 * reload. When a follow-up request fails, a dialog lets the user reload the list or query the
 * order status.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.hospitalFee.pojo.DoctorAdvice;
import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity for the prescription list that also acts as its own XListView listener; initButton
 * switches off both pull refresh and pull load, so onRefresh and onLoadMore stay empty.
 */
@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class PrescriptionList extends  BaseActivity implements XListView.IXListViewListener{
	
	DoctorAdvice da = null;
	// There is one packet header object per service request kind; each sentDataRequest method
	// rewrites its header fields before every send, so a repeated call reuses the same object.
	private HttpPacketsObject httpPacketsObject1 =new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject5 =new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject6 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject7 = new HttpPacketsObject();
	ImageView iv_head = null;
	TextView tv_name = null;
	TextView tv_date = null;
	TextView tv_hos = null;
	TextView tv_dept = null;
	XListView adlist = null;
	MyAdapter ma = null;
	private Button go_pay;
	//传递的map
	private HashMap<String, Object> outpatientRecordMap = null;
	// 查询信息后返回的医嘱信息列表
	private List<HashMap<String, Object>> prescriptionList =new ArrayList<HashMap<String, Object>>();
	// 用来记录被BOX选中的Item的位置
	List<Integer> checkboxlist = new ArrayList<Integer>();
	// Holds the extras for the pay-type screen; sentDataRequest2 points it at the same map as
	// outpatientRecordMap, so the prescription fields it adds also land in the visit record.
	HashMap<String,Object> putnextMap = new HashMap<String,Object>();

	// These order identifiers are filled only when a broadcast reports a cancelled payment;
	// sentDataRequest5 sends all three and sentDataRequest7 sends cporderid, so before any cancel
	// they go out as empty strings.
	private String cporderid = "",sipayorderid = "",payordersecuritycode="";
    // Holds the last statusmessage from the success-notice or order-status reply; the catch blocks
    // show it, so after an exception the dialog may repeat an earlier message or be blank.
    private String refreshMsg = "";
    private AlertDialog.Builder builer;
    //支付成功后，返回的结果
    private HashMap<String,String> payResultHashMap;
    private String finalPayStatus = "";
    // Becomes the broadcast action once onCreate appends the class string, giving the base text
    // followed by "class com.neusoft.hrssapp.hospitalFee.PrescriptionList"; a sender must use that
    // exact action to reach this receiver.
    private String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";

	// Set before each list reload and cleared by the first row the adapter binds afterwards.
	private boolean resetCheckBoxUnSelectedFlag = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_doctor_advice);  
        createTitle("处方列表");
        // The visit record arrives as a Serializable map under "outpatientRecord" inside the
        // "parameterBundle" extra; without that bundle, outpatientRecordMap stays null and
        // initButton skips the header fields.
        Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
        if(bundle != null){
        	outpatientRecordMap = (HashMap<String, Object>) bundle.getSerializable("outpatientRecord");
        }
        //增加该界面返回时的监听事件
        addMessage("PAYWITHOUTCARDRESULTBACK_2");
        initButton();
      //监听支付结果的广播
		PAYWITHOUTCARDRESULTBACK += PrescriptionList.class.toString();
		IntentFilter filter = new IntentFilter(PAYWITHOUTCARDRESULTBACK);
		// The receiver-export flag exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from inside this app; below API 33 the signature-level permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter, CommonConstant.PAY_RESULT_PERMISSION, null);
		}
        // The first list query is deferred by one second through the tag dispatch rather than
        // called directly; sentDataRequest1 dismisses the indicator shown here.
        this.showProgressIndicator(TAG, "数据加载中...");
        this.startDelayLanuch(1000, "query_chufanglist");
        backButtonEnable = false;
	}
	@Override
    protected void delayRunAction(String tag){		  
		// Dispatches every deferred network step by tag; a tag not listed here does nothing.
		if(tag.equals("query_chufanglist"))
        {
			// Clearing the selection before the query keeps a stale index in checkboxlist from
			// pointing into the new list.
			checkboxlist.clear();
			this.prescriptionList.clear();
			this.resetCheckBoxUnSelectedFlag = true;
			this.sentDataRequest1();
        }else if(tag.equals("queryPrescriptionPayStatus")) {
        	this.sentDataRequest2();
        }else if(tag.equals("cancelNotice")) {
        	this.sentDataRequest5();
        }else if(tag.equals("successNotice")){
			this.sentDataRequest6();
		} else if(tag.equals("queryOrderStatus")) {
			this.sentDataRequest7();
		}
    }
	//初始化按钮绑定事件
	public void initButton(){
		iv_head = (ImageView)findViewById(R.id.icon_patienthead);
		tv_name = (TextView)findViewById(R.id.yz_name);
		tv_date = (TextView)findViewById(R.id.yz_time);
		tv_hos = (TextView)findViewById(R.id.yz_hos);
		tv_dept = (TextView)findViewById(R.id.yz_dept);
		go_pay = (Button)findViewById(R.id.go_pay);
		go_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Paying needs one selected prescription, because the status check that follows
				// reads the first entry of checkboxlist; an empty selection stops here with a
				// toast.
				if(checkboxlist.size() == 0){
					PrescriptionList.this.showToast("请先选择要支付的处方！");
				}else {
					PrescriptionList.this.showProgressIndicator(TAG, "数据加载中...");
					PrescriptionList.this.startDelayLanuch(1000, "queryPrescriptionPayStatus");
				}
			}
		});
		
		adlist = (XListView)findViewById(R.id.yzlist);
		adlist.setPullLoadEnable(false);
		adlist.setPullRefreshEnable(false);// 禁止刷新
		adlist.setXListViewListener(this);
		adlist.setOnItemClickListener(new onItemClickListener());
		
		// Header texts fall back to an empty string for any missing key; the avatar is set only
		// when the record carries the selected family member's map, and its "itemUnSelectedImage"
		// value is used as a drawable resource id.
		if(outpatientRecordMap!=null){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> familyMemberMap = (HashMap<String, Object>) outpatientRecordMap.get("selected_familyMemberMap");
			if(familyMemberMap !=null){
				this.iv_head.setImageResource((Integer)familyMemberMap.get("itemUnSelectedImage"));
			}
			this.tv_name.setText(outpatientRecordMap.get("patientname")==null?"":outpatientRecordMap.get("patientname").toString());
			this.tv_date.setText(outpatientRecordMap.get("clinictime")==null?"":outpatientRecordMap.get("clinictime").toString());
			this.tv_hos.setText(outpatientRecordMap.get("hospname")==null?"":outpatientRecordMap.get("hospname").toString());
			this.tv_dept.setText(outpatientRecordMap.get("deptname")==null?"":outpatientRecordMap.get("deptname").toString());
		}
		ma = new MyAdapter();
		adlist.setAdapter(ma);
	}
	// Loads the prescriptions of the visit. The header marks body and header as encrypted and
	// takes secretkeyid from the private "lock" preferences, and the body is built from eleven
	// fields of outpatientRecordMap, with each null value sent as an empty string.
	private void sentDataRequest1(){
		SharedPreferences read = this.getSharedPreferences("lock",Context.MODE_PRIVATE);	
		this.httpPacketsObject1.setUserid("");
		this.httpPacketsObject1.setServiceid("8008020021");
		this.httpPacketsObject1.setEncryptkeymode("2");
		this.httpPacketsObject1.setBodyencryptedflag("1");
		this.httpPacketsObject1.setHeaderencryptedflag("1");
		this.httpPacketsObject1.setSrcsysauthtype("1");
		this.httpPacketsObject1.setSrcsystoken("1233333321");
		this.httpPacketsObject1.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject1.setSecretkeyid(secretkeyid);
		this.httpPacketsObject1.setUsertoken("");
		this.httpPacketsObject1.setBatchno("x");
		this.httpPacketsObject1.setSrcmsgid("x");
		this.httpPacketsObject1.setDesmsgid("x");
		this.httpPacketsObject1.setDistrictid("");
		
		HashMap<String,String> input = new HashMap<String,String>();
		// Every input is read from outpatientRecordMap, so this request needs the launch bundle to
		// have carried the visit record.
		input.put("patientid", outpatientRecordMap.get("patientid") == null?"":outpatientRecordMap.get("patientid").toString());
		input.put("hospid", outpatientRecordMap.get("hospid") == null?"":outpatientRecordMap.get("hospid").toString());
		input.put("outpatientno", outpatientRecordMap.get("outpatientno") == null?"":outpatientRecordMap.get("outpatientno").toString());
		input.put("deptid", outpatientRecordMap.get("deptid") == null?"":outpatientRecordMap.get("deptid").toString());
		input.put("deptname", outpatientRecordMap.get("deptname") == null?"":outpatientRecordMap.get("deptname").toString());
		input.put("medicaltype", outpatientRecordMap.get("medicaltype") == null?"":outpatientRecordMap.get("medicaltype").toString());
		input.put("clinictime", outpatientRecordMap.get("clinictime") == null?"":outpatientRecordMap.get("clinictime").toString());
		input.put("isspecialdisease", outpatientRecordMap.get("isspecialdisease") == null?"":outpatientRecordMap.get("isspecialdisease").toString());
		input.put("diseasecode", outpatientRecordMap.get("diseasecode") == null?"":outpatientRecordMap.get("diseasecode").toString());
		input.put("clinicpaystatus", outpatientRecordMap.get("clinicpaystatus") == null?"":outpatientRecordMap.get("clinicpaystatus").toString());
		input.put("totalfee", outpatientRecordMap.get("totalfee") == null?"":outpatientRecordMap.get("totalfee").toString());
		JSONObject pack = null;
		//组包
		boolean errorFlag=true;
		String errorMessage="";
		try {
			pack = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject1, input);
			if(pack==null) {
				errorMessage = "服务异常，请稍后重试！";
			}else {
				// In org.json, getJSONObject and get throw on a missing key rather than return
				// null, so a reply without these parts lands in the catch and shows the network
				// message.
				JSONObject pacet = pack.getJSONObject("pspenv");
				if(pacet==null) {
					errorMessage = "服务异常，请稍后重试！";
				}else {
					JSONObject pilotJson = pacet.getJSONObject("psppilot");
					JSONObject bodyJsonObject = pacet.getJSONObject("pspbody");
					String statuscode = "";
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					String statusmessage = "";
					// optString returns an empty string for a missing key, so statusmessage is
					// then empty rather than null.
					if (pilotJson.optString("statusmessage") == null) {
						statusmessage = "";
					} else {
						statusmessage = pilotJson.optString("statusmessage");
					}
					// The body is decrypted before the status is checked, so an exception thrown
					// while decrypting is also reported as a network error.
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyDataforchufang(PrescriptionList.this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)) {
						//请求成功
						this.dismissProgressIndicator(TAG);
						prescriptionList.clear();
						// On success with an empty result, the server's own message is shown as a
						// toast and the list stays empty; otherwise the decrypted list replaces
						// prescriptionList by reference.
						if(returnData.isEmpty()){
							this.showToast(statusmessage); //取数据的时候，提示信息,提示用户该患者无处方
						}else {
							this.prescriptionList = returnData;
						}
						errorFlag = false;
					}else {//请求失败，弹出提示框显示错误消息
						this.dismissProgressIndicator(TAG);
						errorMessage = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			this.dismissProgressIndicator(TAG);
			errorMessage = "网络异常，请稍后重试！";
		}
		// The adapter is refreshed on every path, so after a failed query it shows the list that
		// delayRunAction cleared.
		ma.notifyDataSetChanged();
		//组包部分结束
		if(errorFlag){
			this.dismissProgressIndicator(TAG);
			this.showErrorDialog(errorMessage);
			return;
		}
	}
	//需要传数据到下一个页面
	@SuppressLint("ShowToast")
	private void sentDataRequest2(){
		// Checks the pay status of the single selected prescription and, on success, opens the
		// pay-type screen with the visit record plus that prescription's number, fee, earlier pay
		// type and date, and outpatient id.
		SharedPreferences read = this.getSharedPreferences("lock",Context.MODE_PRIVATE);	
		this.httpPacketsObject2.setUserid("");
		this.httpPacketsObject2.setServiceid("8008020027");
		this.httpPacketsObject2.setEncryptkeymode("2");
		this.httpPacketsObject2.setBodyencryptedflag("1");
		this.httpPacketsObject2.setHeaderencryptedflag("1");
		this.httpPacketsObject2.setSrcsysauthtype("1");
		this.httpPacketsObject2.setSrcsystoken("1233333321");
		this.httpPacketsObject2.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject2.setSecretkeyid(secretkeyid);
		this.httpPacketsObject2.setUsertoken("");
		this.httpPacketsObject2.setBatchno("x");
		this.httpPacketsObject2.setSrcmsgid("x");
		this.httpPacketsObject2.setDesmsgid("x");
		this.httpPacketsObject2.setDistrictid("");
		
		int index = checkboxlist.get(0); //只有一处方被选中，故取第一个
		String prescriptionno = (String)(prescriptionList.get(index).get("prescriptionno")==null?"":prescriptionList.get(index).get("prescriptionno"));
		
		HashMap<String,String> input = new HashMap<String,String>();
		input.put("hospid", outpatientRecordMap.get("hospid") == null?"":(String)outpatientRecordMap.get("hospid"));
		input.put("outpatientno", outpatientRecordMap.get("outpatientno") == null?"":(String)outpatientRecordMap.get("outpatientno"));
		input.put("prescriptionno", prescriptionno);
		input.put("patientid", outpatientRecordMap.get("patientid") == null?"":outpatientRecordMap.get("patientid").toString());
		
		JSONObject pack = null;
		//组包
		String errorMessage = "";
		try {
			pack = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject2, input);
			// The indicator is dismissed as soon as the reply returns and before any parsing, so
			// every later branch, including the error dialogs, runs without it.
			this.dismissProgressIndicator(TAG);
			if(pack!=null) {
				JSONObject pacet = pack.getJSONObject("pspenv");
				if(pacet!=null) {
					JSONObject pilotJson = pacet.getJSONObject("psppilot");
					JSONObject bodyJsonObject = pacet.getJSONObject("pspbody");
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
					HttpRequestService.decryptBodyData(PrescriptionList.this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)) {
						int index1 = checkboxlist.get(0); //只有一处方被选中，故取第一个
						// Missing prescription fields are stored as empty strings; "frompage"
						// holds this class's string form, the same text used as the suffix of the
						// broadcast action.
						putnextMap = outpatientRecordMap;
						putnextMap.put("prescriptionno", prescriptionList.get(index1).get("prescriptionno")==null?"":prescriptionList.get(index1).get("prescriptionno"));
						putnextMap.put("prescriptiontotalfee", prescriptionList.get(index1).get("prescriptiontotalfee")==null?"":prescriptionList.get(index1).get("prescriptiontotalfee"));
						putnextMap.put("paytype", prescriptionList.get(index1).get("paytype")==null?"":prescriptionList.get(index1).get("paytype"));//该处方以前支付的方式
						putnextMap.put("paydate", prescriptionList.get(index1).get("paydate")==null?"":prescriptionList.get(index1).get("paydate"));//该处方以前支付的时间
						putnextMap.put("outpatientid", prescriptionList.get(index1).get("outpatientid")==null?"":prescriptionList.get(index1).get("outpatientid"));
						putnextMap.put("frompage", PrescriptionList.class.toString());
						Bundle bul = new Bundle();
						bul.putSerializable("putnext", putnextMap);
						SimpleActivityLaunchManager.getInstance().lanunch(SelectPayTypeForHospitalFeePay.class, bul);
					}else {//请求失败，弹出提示框显示错误消息
						errorMessage = statusmessage;
						this.showErrorDialog(errorMessage);
					}
				}
			}
		} catch (Exception e) {
			errorMessage = "网络异常，请稍后重试！";
			this.showErrorDialog(errorMessage);
		}
	}
	// Shows a one-button notice that only closes; the dialog is built on the context returned by
	// getParent() rather than on this activity.
	public void showErrorDialog(String msg){
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builer.create();
		alert.show();
	}
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
	}
	
	
	//内部类listview
	class MyAdapter extends BaseAdapter{  
		  @Override 		  
		  public int getCount() {  
			// The row count follows prescriptionList directly, so any change to that list must be
			// followed by notifyDataSetChanged.
			return prescriptionList.size(); 
		  }  
		  
		  @Override  
		  public Object getItem(int arg0) {  
		   return null;  
		  }  
		  
		  @Override  
		  public long getItemId(int arg0) {  
		   return 0;  
		  }  
		  
		  @SuppressWarnings("unchecked")
		@Override  
		  public View getView(final int position, View convertView, ViewGroup arg2) {
		   HashMap<String, Object> map = prescriptionList.get(position);
		   View v;
		   // Rows are recycled: a reused convertView still holds the previous row's texts,
		   // checkbox and tag, so each of them is set again below for the new position.
		   if (convertView==null) {  
			   v = View.inflate(PrescriptionList.this, R.layout.cell_doctoradvice, null);
			} else {  
				v = convertView;
			}
		   //cell的点击事件，不做处理
		   RelativeLayout relativeLayout3 = (RelativeLayout)v.findViewById(R.id.RelativeLayout3);
		   // The inner layout gets its own empty click listener, so it consumes taps on that area
		   // and they do not reach the list's item click handler.
		   relativeLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		   });
		   TextView prescriptionname_view = (TextView)v.findViewById(R.id.prescriptionname_view);
		   prescriptionname_view.setText(map.get("prescriptionno")==null?"":map.get("prescriptionno").toString());
		   TextView prescribetime_view = (TextView)v.findViewById(R.id.prescribetime_view);
		   prescribetime_view.setText(map.get("prescribetime")==null?"":map.get("prescribetime").toString());
		   TextView prescriptiontotalfee_view = (TextView)v.findViewById(R.id.prescriptiontotalfee_view);
		   prescriptiontotalfee_view.setText((map.get("prescriptiontotalfee")==null?"":map.get("prescriptiontotalfee").toString())+"元");
		   TextView prescriptionstatus_view = (TextView)v.findViewById(R.id.prescriptionstatus_view);
		   String prescriptionstatus = "";
		   if (map.get("prescriptionstatus")==null){
			   prescriptionstatus = "";
		   } else{
			   prescriptionstatus = map.get("prescriptionstatus").toString();
		   } if(prescriptionstatus.equals("-1")) {
			   prescriptionstatus = "支付失败";
		   } else if(prescriptionstatus.equals("0")) {
			   prescriptionstatus = "未支付";
		   } else if(prescriptionstatus.equals("1")) {
			   prescriptionstatus = "已支付";
		   }
		   prescriptionstatus_view.setText(prescriptionstatus);
		   TextView prescriptionchannel_view = (TextView)v.findViewById(R.id.prescriptionchannel_view);
		   prescriptionchannel_view.setText(map.get("clinicpaywayname")==null?"":map.get("clinicpaywayname").toString());
		   CheckBox btn = (CheckBox)v.findViewById(R.id.click_btn);
		   // The tag stores the row position for the click handler, because a recycled checkbox
		   // may now belong to a different row.
		   btn.setTag(position);             
		   if(resetCheckBoxUnSelectedFlag) {// 重置列表 用来保证每次进入到该页面，列表中的所有CheckBox均未被选中
			   btn.setChecked(false);
			   resetCheckBoxUnSelectedFlag = false;
		   }
		   // Every rebound row starts unchecked, so a recycled view keeps no stale mark.
		   btn.setChecked(false);
		   // checkboxlist holds at most one position because a check clears it first; with [2] in
		   // it, row 2 ends checked and every other row ends unchecked.
		   for(int i=0;i<checkboxlist.size();i++)
		   {
		   	if(position == checkboxlist.get(i)) {
		   		btn.setChecked(true);
		   	}else {
		   		btn.setChecked(false);
		   	}
		   }
		   // The listener is replaced on each bind and reads the position from the tag at click
		   // time.
		   btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		     CheckBox checkbox = (CheckBox) view;
		      int currentposition = (Integer)view.getTag(); //获取点击的项
		      
		      String prescriptionstatus = "";
			   if (prescriptionList.get(currentposition).get("prescriptionstatus")==null){
				   prescriptionstatus = "";
			   } else{
				   prescriptionstatus = prescriptionList.get(currentposition).get("prescriptionstatus").toString();
			   } 
			   // Only a non-empty status other than "1" can be selected, for example "-1" or "0";
			   // a missing status or "1" unchecks the box again and shows a toast.
			   if (!prescriptionstatus.equals("")&&!prescriptionstatus.equals("1")){

					   if(checkbox.isChecked()){
						   // Clearing before adding keeps the selection to one prescription, which
						   // sentDataRequest2 relies on when it reads index 0.
						   checkboxlist.clear();
						   checkboxlist.add(currentposition);
					   }else{
						   // Integer.valueOf makes remove delete the stored value, not the element
						   // at that index: with [3] in the list, the int overload remove(3) would
						   // address index 3, while this call removes the entry 3.
						   checkboxlist.remove(Integer.valueOf(currentposition));
					   }
					   // The whole list is redrawn so that the previously checked row loses its
					   // mark.
					   ma.notifyDataSetChanged();


			   }else{
				   checkbox.setChecked(false);
				   PrescriptionList.this.showToast("该处方已支付！点击可查看详情！");
			   }
		    }
		   });
		   return v;
		  }
	}
		  
	// Opens the detail screen for a tapped row, passing that row's map after the visit's patientid
	// has been written into it.
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			   // The tapped position is reduced by one before indexing, so position 1 maps to the
			   // first prescription.
			   HashMap<String, Object> map = prescriptionList.get(arg2-1);
			   // The patientid is written into the list entry itself, so it stays in
			   // prescriptionList after the detail screen opens.
			   map.put("patientid", outpatientRecordMap.get("patientid")==null?"":outpatientRecordMap.get("patientid").toString());
			   Bundle budle = new Bundle();
			   budle.putSerializable("doctorAdviceInfoMap", map);
			   SimpleActivityLaunchManager.getInstance().lanunch(DoctorAdviceInfo.class, budle);
		}  
	}
	// Sends the cancel notice with the three order identifiers stored from the cancelled-payment
	// broadcast; the outcome does not depend on the reply, since success, failure and an exception
	// all end in the same list reload.
	private void sentDataRequest5() {
		SharedPreferences read = this.getSharedPreferences("lock",Context.MODE_PRIVATE);	
		this.httpPacketsObject5.setUserid("");
		this.httpPacketsObject5.setServiceid("8008020026");
		this.httpPacketsObject5.setEncryptkeymode("2");
		this.httpPacketsObject5.setBodyencryptedflag("1");
		this.httpPacketsObject5.setHeaderencryptedflag("1");
		this.httpPacketsObject5.setSrcsysauthtype("1");
		this.httpPacketsObject5.setSrcsystoken("1233333321");
		this.httpPacketsObject5.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject5.setSecretkeyid(secretkeyid);
		this.httpPacketsObject5.setUsertoken("");
		this.httpPacketsObject5.setBatchno("x");
		this.httpPacketsObject5.setSrcmsgid("x");
		this.httpPacketsObject5.setDesmsgid("x");
		
		HashMap<String,String> input = new HashMap<String,String>();
		input.put("cporderid", cporderid);
		input.put("sipayorderid", sipayorderid);
		input.put("payordersecuritycode", payordersecuritycode);
		
		JSONObject pack = null;
				//组包
		try {
			pack = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject5, input);
			if(pack!=null) {
				JSONObject pacet = pack.getJSONObject("pspenv");
				if(pacet!=null) {
					JSONObject pilotJson = pacet.getJSONObject("psppilot");
					JSONObject bodyJsonObject = pacet.getJSONObject("pspbody");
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
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(PrescriptionList.this, pilotJson, bodyJsonObject);
					if("900000".equals(statuscode)) {
						//请求成功
						HashMap<String, Object> map = returnData.get(0);
					}
				}
			}
		} catch (Exception e) {
		}
		//组包部分结束
		this.dismissProgressIndicator(TAG);
		// The reload is scheduled whatever the reply said, so the list is fetched again after
		// every cancel notice.
		this.showProgressIndicator(TAG, "数据加载中...");
        this.startDelayLanuch(1000, "query_chufanglist");
	}
	// Sends the success notice, posting the payment result map from the last broadcast as the
	// request body instead of building an input map.
	private void sentDataRequest6() {
		SharedPreferences read = this.getSharedPreferences("lock",Context.MODE_PRIVATE);
		this.httpPacketsObject6.setUserid("");
		this.httpPacketsObject6.setServiceid("8008020023");
		this.httpPacketsObject6.setEncryptkeymode("2");
		this.httpPacketsObject6.setBodyencryptedflag("1");
		this.httpPacketsObject6.setHeaderencryptedflag("1");
		this.httpPacketsObject6.setSrcsysauthtype("1");
		this.httpPacketsObject6.setSrcsystoken("1233333321");
		this.httpPacketsObject6.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject6.setSecretkeyid(secretkeyid);
		this.httpPacketsObject6.setUsertoken("");
		this.httpPacketsObject6.setBatchno("x");
		this.httpPacketsObject6.setSrcmsgid("x");
		this.httpPacketsObject6.setDesmsgid("x");

		JSONObject pack = null;
		try {
			pack = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject6, payResultHashMap);
			this.dismissProgressIndicator(TAG);
			if(pack!=null) {
				JSONObject pacet = pack.getJSONObject("pspenv");
				if(pacet!=null) {
					JSONObject pilotJson = pacet.getJSONObject("psppilot");
					JSONObject bodyJsonObject = pacet.getJSONObject("pspbody");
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
					HttpRequestService.decryptBodyData(PrescriptionList.this, pilotJson, bodyJsonObject);
					refreshMsg = statusmessage;
					// Either code reloads the list; any other code opens the dialog that offers a
					// reload or an order-status query, and so does an exception.
					if("900000".equals(statuscode)||"980080".equals(statuscode)) {//成功或确认中时刷新处方列表
						this.showProgressIndicator(TAG, "数据加载中...");
				        this.startDelayLanuch(1000, "query_chufanglist");
					}else {
						this.showDialog(refreshMsg);
					}

				}
			}
		} catch (Exception e) {
			this.showDialog(refreshMsg);
		}
	}
	// Handles the payment result: the "finalPayStatusBundle" extra carries the status string and
	// the result map, and the status chooses the next tagged step.
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if(intent.getAction().equals(PAYWITHOUTCARDRESULTBACK)){
				Bundle bundle = intent.getBundleExtra("finalPayStatusBundle");
				finalPayStatus = "";
				finalPayStatus = bundle.getString("finalPayStatus");
				payResultHashMap = (HashMap<String, String>) bundle.get("payResultHashMap");
				// Success schedules the success notice, failure and the not-sure status only
				// reload the list, and cancel first stores the order identifiers from the result
				// map, then schedules the cancel notice.
				if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_SUCCESS)){
					String showMessage = "支付成功！";
					showToast(showMessage);
					showProgressIndicator(TAG, "处理中...");
					startDelayLanuch(1000, "successNotice");
				}else if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_FAIL)){
					String showMessage = "支付失败！";
					showToast(showMessage);

					showProgressIndicator(TAG, "数据加载中...");
					startDelayLanuch(1000, "query_chufanglist");
				}else if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_NOTSURE)){
					String showMessage = "您取消了本次支付！";
					showToast(showMessage);
					showProgressIndicator(TAG, "数据加载中...");
					startDelayLanuch(1000, "query_chufanglist");
				}else if(finalPayStatus.equals(CommonConstant.FINALPAYSTATUS_CANCEL)){
					String showMessage = "您取消了本次支付！";
					// sentDataRequest5 reads these three values, so they are assigned before its
					// tag is scheduled; the one-second delay also places that request after this
					// handler returns.
					cporderid = payResultHashMap.get("cporderid");
					sipayorderid = payResultHashMap.get("sipayorderid");
					payordersecuritycode=payResultHashMap.get("payordersecuritycode");

					showProgressIndicator(TAG, "处理中...");
					startDelayLanuch(1000, "cancelNotice");

					showToast(showMessage);
				}
			}
		}
	};

	// 查询订单支付状态
	@SuppressLint("ShowToast")
	private void sentDataRequest7() {
		// Queries the state of the order held in cporderid; unlike the success notice, it also
		// shows the server message as a toast before reloading on either accepted code.
		SharedPreferences read = this.getSharedPreferences("lock",Context.MODE_PRIVATE);
		this.httpPacketsObject7.setUserid("");
		this.httpPacketsObject7.setServiceid("8008020025");
		this.httpPacketsObject7.setEncryptkeymode("2");
		this.httpPacketsObject7.setBodyencryptedflag("1");
		this.httpPacketsObject7.setHeaderencryptedflag("1");
		this.httpPacketsObject7.setSrcsysauthtype("1");
		this.httpPacketsObject7.setSrcsystoken("1233333321");
		this.httpPacketsObject7.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject7.setSecretkeyid(secretkeyid);
		this.httpPacketsObject7.setUsertoken("");
		this.httpPacketsObject7.setBatchno("x");
		this.httpPacketsObject7.setSrcmsgid("x");
		this.httpPacketsObject7.setDesmsgid("x");
		this.httpPacketsObject7.setDistrictid("");

		HashMap<String,String> input = new HashMap<String,String>();
		// cporderid is set only by a cancelled-payment broadcast, so the query carries an empty
		// string until one has arrived.
		input.put("cporderid", cporderid);
		JSONObject pack = null;
		try {
			pack = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject7, input);
			this.dismissProgressIndicator(TAG);
			if(pack!=null) {
				JSONObject pacet = pack.getJSONObject("pspenv");
				if(pacet!=null) {
					JSONObject pilotJson = pacet.getJSONObject("psppilot");
					JSONObject bodyJsonObject = pacet.getJSONObject("pspbody");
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
					HttpRequestService.decryptBodyData(PrescriptionList.this, pilotJson, bodyJsonObject);
					refreshMsg = statusmessage;
					if("900000".equals(statuscode)||"980080".equals(statuscode)) {//成功或确认中时刷新处方列表
						this.showToast(statusmessage);
						this.showProgressIndicator(TAG, "数据加载中...");
				        this.startDelayLanuch(1000, "query_chufanglist");
					}else {
						this.showDialog(refreshMsg);
					}
				}
			}
		} catch (Exception e) {
			this.showDialog(refreshMsg);
		}

	}
	// Failure dialog with two ways out: the button labelled 取消 closes it and reloads the list, and
	// the one labelled 刷新 runs the order-status query; builer is kept in a field and replaced on
	// every call.
	public void showDialog(String message){
		builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(message);
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				PrescriptionList.this.showProgressIndicator(TAG, "数据加载中...");
				PrescriptionList.this.startDelayLanuch(1000, "query_chufanglist");
			}
		});
		builer.setNegativeButton("刷新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrescriptionList.this.showProgressIndicator(TAG, "数据加载中...");
				PrescriptionList.this.startDelayLanuch(1000, "queryOrderStatus");
			}
		});
		//通过builer来构造出Dialog
		AlertDialog alertDialog = builer.create();
		//通过show()方法来显示出Dialog
		alertDialog.show();
	}
	@Override
	protected void onDestroy(){
		// The receiver is registered once in onCreate, so this call unregisters it once as the
		// screen is destroyed.
		unregisterReceiver(broadcastReceiver); //避免页面泄露
		super.onDestroy();
	}

	// Back always pops this screen and posts OutpatientList.RETURN on the internal message bus,
	// and returns true in every case.
	@Override
	public boolean backKeyDownEvent() {
		pop();
		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = OutpatientList.RETURN;
		InternalMessageBus.getInstance().postMessage(msgBundle);
		return true;
	}
}
