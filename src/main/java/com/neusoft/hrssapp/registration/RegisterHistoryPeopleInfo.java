/*
 * Shows the details of one registration appointment and lets the user cancel it, pay for it,
 * refresh its status or copy its details. onCreate reads the "detailData" map from the
 * "parameterBundle" extra. getdata copies and formats its values into string fields, and initView
 * writes them into the views and chooses which of the cancel, pay and refresh buttons to show,
 * based on the source page and the order status. Cancel and refresh clicks show a progress
 * indicator and schedule a tagged delayed action; delayRunAction then sends the request through
 * the shared httpPacketsObject and updates the status text from the reply.
 */
package com.neusoft.hrssapp.registration;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约详情
 */
public class RegisterHistoryPeopleInfo extends BaseActivity {
	private RelativeLayout RelativeLayout1;
	/**
	 * Shared by both request methods. Each one sets every header field again before sending, so
	 * the service id it sets is what tells the two requests apart.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	/**
	 * Stays null when the extra or its "detailData" entry is missing. In that case getdata leaves
	 * every string field at its initial value.
	 */
	private HashMap<String, Object> mapData = null; // 数据

	private TextView outpatientidView, invoicenoView,deptaddressView, orderstatusView, patientnoView,
	outpatientnameView,hospnameView,deptnameView,
	doctornameView,timeView,totalfeeView,totalfeeView2,mipayfeeView,infotipsView,
	userpayfeeView;
	private ImageView patientheadView;
	private Button cancel_btn,pay_btn,refresh_btn99;
	private String orderid = "";	//预约挂号
	private String patientno = "";	//本人用户编号
	private String outpatientname= ""; //姓名
	private String hospname= ""; //医院名称
	private String outpatientid= ""; //预约挂号号
	private String deptname= ""; //科室名称
	private String doctorname= ""; //医生姓名
	private String scheduledate= ""; //排班日期
	private String scheduletype= ""; //排班类型；1加号，2　正常
	private String time= ""; //挂号时间
	private String totalfee= ""; //总金额
	private String akc260= ""; //医保支付
	private String akc255= ""; //个人支付
	private String regstatus=""; //状态
	private String deptaddress=""; //科室位置
	private String invoiceno="";	//发票
	private String infotips="";		//提示信息
	private String idno;		//证件号
	private String orderstatus;		//订单状态
	private String frompage="";		//记录 来自哪一页面
	/**
	 * onCreate replaces this map with the one stored in mapData, which may be null; initView
	 * checks for null before using it.
	 */
	private HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();	//页面传值成员填写－当前人
	private Button popview = null;
	/**
	 * Width and height limits that myOnTouchListener uses to keep the dragged button on screen.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_registerhistorypeopleinfo);
		createTitle("预约详情");		
		//接收成员预约挂号传值
        Bundle extras = getIntent().getBundleExtra("parameterBundle");
        
        if (extras != null){
        	mapData = (HashMap<String, Object>) extras.getSerializable("detailData");
		}
        
        // frompage defaults to "" here, so initView takes its non-list branch whenever frompage is
        // absent.
        if (mapData != null) {
        	frompage =  mapData.get("frompage") == null ? "" : mapData.get("frompage").toString();
        	selected_familyMemberMap = (HashMap<String, Object>)mapData.get("selected_familyMemberMap");
        }         
        // getdata must run before initView, because initView reads the fields that getdata fills.
        getdata();
        initView(); //界面
		popview = (Button) findViewById(R.id.popview);
		popview.setOnClickListener(onClickListener);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - 50;// minus the bar!

		// The button has both a click listener (copy) and this drag listener. The drag listener
		// returns false, so clicks still reach the click listener.
		popview.setOnTouchListener(new myOnTouchListener());
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tags match the ones onClickEvent passes to startDelayLanuch: "initGetData" runs the
		// cancel request and "order_status99" runs the status refresh.
		if (tag.equals("initGetData")) {
			cancelOrderHttpRequest();
		}else if (tag.equals("order_status99")) {
			refreshOrderStatusHttpRequest();
		}
	}

	private void initView() {
		RelativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		patientnoView = (TextView) this.findViewById(R.id.patientnoView);
		patientheadView = (ImageView)this.findViewById(R.id.icon_patienthead);
		outpatientnameView = (TextView) this.findViewById(R.id.outpatientnameView);
		hospnameView = (TextView) this.findViewById(R.id.hospnameView);
		outpatientidView = (TextView) this.findViewById(R.id.outpatientidView);
		deptnameView = (TextView) this.findViewById(R.id.deptnameView);
		doctornameView = (TextView) this.findViewById(R.id.doctornameView);
		timeView = (TextView) this.findViewById(R.id.timeView);
		totalfeeView = (TextView) this.findViewById(R.id.totalfeeView);
		totalfeeView2 = (TextView) this.findViewById(R.id.totalfeeView2);
		mipayfeeView = (TextView) this.findViewById(R.id.mipayfeeView);
		userpayfeeView = (TextView) this.findViewById(R.id.userpayfeeView);
		orderstatusView = (TextView) this.findViewById(R.id.orderstatusView);
		deptaddressView = (TextView) this.findViewById(R.id.deptaddressView);
		invoicenoView = (TextView) this.findViewById(R.id.invoicenoView);
		infotipsView = (TextView) this.findViewById(R.id.infotipsView);
		
		patientnoView.setText(patientno);
    	// The member map stores a drawable resource id under "itemUnSelectedImage"; the default
    	// head image is kept when that entry is absent.
    	if((selected_familyMemberMap != null) && (selected_familyMemberMap.get("itemUnSelectedImage") == null ? false : true)){
    		patientheadView.setImageResource((Integer)(selected_familyMemberMap.get("itemUnSelectedImage")));
    	}
    	
		outpatientnameView .setText(outpatientname);
		hospnameView.setText(hospname);
		outpatientidView.setText(outpatientid);
		deptnameView.setText(deptname);
		doctornameView.setText(doctorname);
		timeView.setText(time);
		totalfeeView.setText(totalfee);
		totalfeeView2.setText(totalfee);
		mipayfeeView.setText(akc260);
		userpayfeeView.setText(akc255);
		deptaddressView.setText(deptaddress);
		invoicenoView.setText(invoiceno);
		infotipsView.setText(infotips);
		
		cancel_btn=(Button)findViewById(R.id.cancel_btn);		
		pay_btn=(Button)findViewById(R.id.pay_btn);	
		refresh_btn99=(Button)findViewById(R.id.refresh_btn99);	
 	
		// Only the list page gets status-dependent buttons: status "7" shows cancel, "2" shows
		// pay, "99" shows refresh, and any other status shows none. Any other source page shows
		// only refresh. Reading orderstatus is safe here because a non-empty frompage means
		// mapData was present and getdata set orderstatus to at least "".
		if(frompage.equals("RegisterHistoryListsShow")){
			if(orderstatus.equals("7")){
				cancel_btn.setVisibility(View.VISIBLE);
				refresh_btn99.setVisibility(View.GONE);
				pay_btn.setVisibility(View.GONE);
			}else if(orderstatus.equals("2")){
				cancel_btn.setVisibility(View.GONE);	
				refresh_btn99.setVisibility(View.GONE);
				// A missing or empty "ordertimeoutstatus" keeps the pay button. Any other value
				// hides it and replaces the status text with "regtimeoutdesc", or with "" if that
				// entry is absent.
				if((mapData.get("ordertimeoutstatus") == null ? "" : mapData.get("ordertimeoutstatus") ).equals("")){
					pay_btn.setVisibility(View.VISIBLE);
				}else{
					pay_btn.setVisibility(View.GONE);
					regstatus = (String) (mapData.get("regtimeoutdesc") == null ? "" : mapData.get("regtimeoutdesc"));
				}
			}else if(orderstatus.equals("99")){ 
				cancel_btn.setVisibility(View.GONE);
				pay_btn.setVisibility(View.GONE);
				// Same timeout rule as the status "2" branch, applied here to the refresh button.
				if((mapData.get("ordertimeoutstatus") == null ? "" : mapData.get("ordertimeoutstatus") ).equals("")){
					refresh_btn99.setVisibility(View.VISIBLE);
				}else{
					refresh_btn99.setVisibility(View.GONE);
					regstatus = (String) (mapData.get("regtimeoutdesc") == null ? "" : mapData.get("regtimeoutdesc"));
				} 
			}else{
				cancel_btn.setVisibility(View.GONE);
				pay_btn.setVisibility(View.GONE);
				refresh_btn99.setVisibility(View.GONE);
			}
		}else{ 
			cancel_btn.setVisibility(View.GONE);
			pay_btn.setVisibility(View.GONE);
			refresh_btn99.setVisibility(View.VISIBLE);
		}
		// regstatus may have been replaced by the timeout description in the branches above.
		orderstatusView.setText(regstatus);
		cancel_btn.setOnClickListener(onClickListener);
		pay_btn.setOnClickListener(onClickListener);
		refresh_btn99.setOnClickListener(onClickListener);
	}
	/* 
	 * 接收成员预约挂号传值
	 * */
    public void getdata(){
    	// Every lookup turns a missing key into a default. Amounts, ids and hospname fall back to
    	// "0"; the other fields fall back to "".
    	if(mapData != null){
			orderid=mapData.get("orderid") == null ? "" : mapData.get("orderid").toString();
			outpatientname=mapData.get("outpatientname") == null ? "" : mapData.get("outpatientname").toString();
			deptname=mapData.get("deptname") == null ? "" : mapData.get("deptname").toString();
			doctorname=mapData.get("doctorname") == null ? "" : mapData.get("doctorname").toString();
			scheduledate=mapData.get("scheduledate") == null ? "" : mapData.get("scheduledate").toString();
			scheduletype=mapData.get("scheduletype") == null ? "" : mapData.get("scheduletype").toString();	
			// Scheduled type "1" shows the noon name followed by the clock part of "scheduletime".
			// Any other type shows a "begin 至 end" range, for example begintime "08:00" and
			// endtime "09:00" give "08:00 至 09:00".
			if(scheduletype.equals("1")){//预约时间段类型。1：加号,2：普通排班;
				// substring(11,16) takes characters 11 to 15, which is the HH:mm part of a
				// "yyyy-MM-dd HH:mm:ss" string. A value shorter than 16 characters throws
				// StringIndexOutOfBoundsException.
				time=(mapData.get("noonname") == null ? "" : mapData.get("noonname").toString())+(mapData.get("scheduletime") == null ? "" : " "+mapData.get("scheduletime").toString().substring(11,16));
			}else{
				time=(mapData.get("begintime") == null ? "" : mapData.get("begintime").toString())+(mapData.get("endtime") == null ? "" : " 至 "+mapData.get("endtime").toString());
			}
			// scheduledate is prefixed even when it is "", which leaves a leading space in that
			// case.
			time= scheduledate+" "+time;
			
			
			
			outpatientid=mapData.get("outpatientid") == null ? "0" : mapData.get("outpatientid").toString(); //预约挂号号
			patientno=mapData.get("patientno") == null ? "0" : mapData.get("patientno").toString();			 //本人用户编号
			totalfee=mapData.get("totalfee") == null ? "0" : mapData.get("totalfee").toString();				//总金额
			akc260=mapData.get("akc260") == null ? "0" : mapData.get("akc260").toString();			 			//医保支付
			akc255=mapData.get("akc255") == null ? "0" : mapData.get("akc255").toString();						//个人支付
			
			// A key that is present but holds an empty value also becomes "0", so the amount text
			// is never blank.
			if(totalfee.equals("")){totalfee = "0";}
			if(akc260.equals("")){akc260 = "0";}
			if(akc255.equals("")){akc255 = "0";}

			// For example, totalfee "12.5" becomes "¥ 12.5元" and an empty value becomes "¥ 0元".
			// These formatted strings are what the views and the copied text show.
			totalfee =  "¥ "+totalfee+"元";
			akc260 = "¥ "+akc260+"元";
			akc255 = "¥ "+akc255+"元";
		
			// orderstatus is the code that initView uses to choose buttons, while regstatus is the
			// text shown in orderstatusView.
			orderstatus=mapData.get("orderstatus") == null ? "" : mapData.get("orderstatus").toString();
			regstatus=mapData.get("regstatus") == null ? "" : mapData.get("regstatus").toString();
			deptaddress=mapData.get("deptaddress") == null ? "" : mapData.get("deptaddress").toString();
			
			hospname=mapData.get("hospname") == null ? "0" : mapData.get("hospname").toString();
			idno=mapData.get("idno") == null ? "0" : mapData.get("idno").toString();
			invoiceno=mapData.get("invoiceno") == null ? "" : mapData.get("invoiceno").toString();	
			infotips=mapData.get("infotips") == null ? "" : mapData.get("infotips").toString();	
			
		}
    }

	/**
	 * 监听
	 */
	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			showProgressIndicator(TAG, "正在处理中...");
			// The request runs later, through delayRunAction, with the matching tag; the progress
			// indicator stays up until the request method dismisses it.
			startDelayLanuch(500, "initGetData");
			break;
		case R.id.pay_btn:		
			 Bundle parameterBundle = new Bundle();
			HashMap<String, Object> putnext = new HashMap<String, Object>();
			// putnext now refers to mapData itself, so the two puts below also change this
			// activity's own detail map.
			putnext=mapData;
			putnext.put("fromflag", "RegisterHistoryPeopleInfo");			//预约详情页面
			putnext.put("selected_familyMemberMap", selected_familyMemberMap);	//成员
			// ReservationList receives the whole detail map, with the source flag and the member
			// map added, under the key "putnext".
			parameterBundle.putSerializable("putnext", putnext);	
			SimpleActivityLaunchManager.getInstance().lanunch(
	                  ReservationList.class, parameterBundle);	//缴费预约
			break;
		case R.id.refresh_btn99:
			showProgressIndicator(TAG, "正在处理中...");
			startDelayLanuch(500, "order_status99");
			break;
			case R.id.popview:
				copy();
				break;
		default:
			break;
		}
	}
	/**
	 * Cancel
	 * 
	 */
	public void cancelOrderHttpRequest() {
		
		SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");
		
		String token="1233333321";
		httpPacketsObject.setSrcsystoken(token);
		
		httpPacketsObject.setUserauthtype("1");
		
		sp.getString("usertoken", "");		
		httpPacketsObject.setUsertoken("");
		
		String batchno="x";
		httpPacketsObject.setBatchno(batchno);
		
		String srcmsgid="x";
		httpPacketsObject.setSrcmsgid(srcmsgid);
		
		String desmsgid="x";
		httpPacketsObject.setDesmsgid(desmsgid);
	
		String secretkeyid=sp.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		
		sp.getString("userid", "");
		httpPacketsObject.setUserid("");		
		
		// Service id for the cancel request; refreshOrderStatusHttpRequest builds the same header
		// with a different id.
		httpPacketsObject.setServiceid("8008020010");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		
		
		// Without an order id no request is sent: the progress indicator is closed and an error
		// toast is shown.
		if(orderid.equals("")){ dismissProgressIndicator(TAG); showToast("网络错误，请返回重试！");return;}
		
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);    
		try {
			// A null reply only closes the progress indicator, with no message to the user.
			JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			if(json == null){
				dismissProgressIndicator(TAG);
				return;
			}
			JSONObject pspenv = json.getJSONObject("pspenv");
			if(pspenv == null){
				dismissProgressIndicator(TAG);
				return;
			}
			// getJSONObject throws when "psppilot" is absent, and the catch below turns that into
			// the network-error toast.
			JSONObject pil = pspenv.getJSONObject("psppilot");
			String statuscode = pil.get("statuscode") == null ? "" : pil.get("statuscode").toString();

			// On status code "900000" the status text is set to the server message, the cancel
			// button is hidden and a BACK message is posted on the internal bus. With any other
			// code only the server message is shown as a toast.
			if("900000".equals(statuscode)){
				dismissProgressIndicator(TAG);

				String statusmessage = pil.optString("statusmessage") == null ?"":pil.optString("statusmessage");
				orderstatusView.setText(statusmessage);	//regstatus
				cancel_btn.setVisibility(View.GONE);	//button消失
				
				MessageBundle msgBundle = new MessageBundle();
				// The message name is RegisterHistoryListsShow.BACK, which ties this post to that
				// page.
				msgBundle.name=RegisterHistoryListsShow.BACK;
				InternalMessageBus.getInstance().postMessage(msgBundle);
				Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

			}else{
				dismissProgressIndicator(TAG);
				String statusmessage = pil.optString("statusmessage") == null ?"":pil.optString("statusmessage");
				Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

			}
			
		} catch (Exception e) {
			// Any exception from sending or parsing ends here: the progress indicator is closed
			// and a fixed network-error toast is shown.
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			
			String statusmessage ="网络异常，请稍后重试！";
			Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

		}

	}
	/**
	 * 刷新订单状态
	 * 
	 */
	public void refreshOrderStatusHttpRequest() {
		
		SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");
		
		String token="1233333321";
		httpPacketsObject.setSrcsystoken(token);
		
		httpPacketsObject.setUserauthtype("1");
		
		sp.getString("usertoken", "");		
		httpPacketsObject.setUsertoken("");
		
		String batchno="x";
		httpPacketsObject.setBatchno(batchno);
		
		String srcmsgid="x";
		httpPacketsObject.setSrcmsgid(srcmsgid);
		
		String desmsgid="x";
		httpPacketsObject.setDesmsgid(desmsgid);
	
		String secretkeyid=sp.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		
		sp.getString("userid", "");
		httpPacketsObject.setUserid("");		
		
		httpPacketsObject.setServiceid("8008020019");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		
		
		// Same order-id guard as in the cancel request.
		if(orderid.equals("")){ dismissProgressIndicator(TAG); showToast("网络错误，请返回重试！");return;}
		
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);    
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			// A null reply calls pop() and returns; the progress indicator is not closed on this
			// path or on the pspenv path below.
			if(json == null){
				pop();		//返回
				return;
			}
			JSONObject pspenv = json.getJSONObject("pspenv");
			if(pspenv == null){
				return;
			}
			// optJSONObject returns null instead of throwing, so statuscode stays "" and control
			// goes to the final else branch.
			JSONObject pil = pspenv.optJSONObject("psppilot");

			String statuscode = ""; 
			if(pil != null) statuscode = pil.get("statuscode") == null ? "" : pil.get("statuscode").toString();

			// Codes "900000" and "980080" are handled the same way: the refresh button is hidden,
			// the status text shows the server message and a BACK message is posted.
			if("900000".equals(statuscode)){
				dismissProgressIndicator(TAG);
				
				refresh_btn99.setVisibility(View.GONE);
				
				String statusmessage = pil.optString("statusmessage") == null ?"":pil.optString("statusmessage");
				orderstatusView.setText(statusmessage);	//regstatus
				MessageBundle msgBundle = new MessageBundle();
				msgBundle.name=RegisterHistoryListsShow.BACK;
				InternalMessageBus.getInstance().postMessage(msgBundle);
				Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

			}else if("980080".equals(statuscode)){
				dismissProgressIndicator(TAG);
				
				refresh_btn99.setVisibility(View.GONE);
				
				String statusmessage = pil.optString("statusmessage") == null ?"":pil.optString("statusmessage");
				orderstatusView.setText(statusmessage);	//regstatus
				MessageBundle msgBundle = new MessageBundle();
				msgBundle.name=RegisterHistoryListsShow.BACK;
				InternalMessageBus.getInstance().postMessage(msgBundle);
				Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

			}else{
				// When psppilot was missing, pil is null and optString throws; the catch below
				// then shows the network-error toast.
				dismissProgressIndicator(TAG);
				String statusmessage = pil.optString("statusmessage") == null ?"":pil.optString("statusmessage");
				Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
			} 
			
		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			
			String statusmessage ="网络异常，请稍后重试！";
			Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();

		}

	}

	
	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 文本的复制到粘贴板
	 */
	public void copy() {


		// Looks up each label and value view again, so the copied text includes any status text
		// set by a cancel or refresh reply.
		TextView  title_outpatientid=(TextView)findViewById(R.id.title_outpatientid);
		TextView  outpatientidView=(TextView)findViewById(R.id.outpatientidView);
		String outpatientidstr=title_outpatientid.getText()+": "+outpatientidView.getText()+" ; ";

		TextView  title_invoiceNo=(TextView)findViewById(R.id.title_invoiceNo);
		TextView  invoicenoView=(TextView)findViewById(R.id.invoicenoView);
		String invoicenostr=title_invoiceNo.getText()+": "+invoicenoView.getText()+" ; ";

		TextView  title_hospname=(TextView)findViewById(R.id.title_hospname);
		TextView  hospnameView=(TextView)findViewById(R.id.hospnameView);
		String hospnamestr=title_hospname.getText()+": "+hospnameView.getText()+" ; ";

		TextView  title_deptname=(TextView)findViewById(R.id.title_deptname);
		TextView  deptnameView=(TextView)findViewById(R.id.deptnameView);
		String deptnamestr=title_deptname.getText()+": "+deptnameView.getText()+" ; ";

		TextView  title_doctorname=(TextView)findViewById(R.id.title_doctorname);
		TextView  doctornameView=(TextView)findViewById(R.id.doctornameView);
		String doctornamestr=title_doctorname.getText()+": "+doctornameView.getText()+" ; ";

		TextView  title_time=(TextView)findViewById(R.id.title_time);
		TextView  timeView=(TextView)findViewById(R.id.timeView);
		String timestr=title_time.getText()+": "+timeView.getText()+" ; ";

		TextView  title_totalfee=(TextView)findViewById(R.id.title_totalfee);
		TextView  totalfeeView2=(TextView)findViewById(R.id.totalfeeView2);
		String totalfeestr=title_totalfee.getText()+": "+totalfeeView2.getText()+" ; ";

		TextView  title_mipayfee=(TextView)findViewById(R.id.title_mipayfee);
		TextView  mipayfeeView=(TextView)findViewById(R.id.mipayfeeView);
		String mipayfeestr=title_mipayfee.getText()+": "+mipayfeeView.getText()+" ; ";

		TextView  title_userpayfee=(TextView)findViewById(R.id.title_userpayfee);
		TextView  userpayfeeView=(TextView)findViewById(R.id.userpayfeeView);
		String userpayfeestr=title_userpayfee.getText()+": "+userpayfeeView.getText()+" ; ";

		TextView  title_deptaddress=(TextView)findViewById(R.id.title_deptaddress);
		TextView  deptaddressView=(TextView)findViewById(R.id.deptaddressView);
		String deptaddressstr=title_deptaddress.getText()+": "+deptaddressView.getText()+" ; ";

		TextView  title_orderstatus=(TextView)findViewById(R.id.title_orderstatus);
		TextView  orderstatusView=(TextView)findViewById(R.id.orderstatusView);
		String orderstatusstr=title_orderstatus.getText()+": "+orderstatusView.getText()+" ; ";

		TextView  title_infotipsView=(TextView)findViewById(R.id.title_infotipsView);
		TextView  infotipsView=(TextView)findViewById(R.id.infotipsView);
		String infotipsViewstr=title_infotipsView.getText()+": "+infotipsView.getText()+" ; ";


		// Each of the twelve rows is formatted as "label: value ; " and the rows are joined in the
		// order listed, so the result reads like "label1: value1 ; label2: value2 ; ...".
		String copy_str = outpatientidstr+ invoicenostr+hospnamestr+deptnamestr+doctornamestr+timestr+
				totalfeestr+mipayfeestr+userpayfeestr+deptaddressstr+orderstatusstr+infotipsViewstr;


		/* 第一步：获取剪贴板管理器 */
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		/* 第二步：创建一个新的ClipData对象，并放到系统剪贴板去 */
		ClipData mClipData = ClipData.newPlainText("Label", copy_str);
		// Replaces whatever is currently on the system clipboard with this plain-text clip.
		cm.setPrimaryClip(mClipData);

		showToast("内容已复制到剪贴板");

		return;
	}



	/**
	 * Drags the view it is attached to, following the finger in raw screen coordinates. lastX and
	 * lastY store the last pointer position between events.
	 */
	class myOnTouchListener implements View.OnTouchListener {
		int lastX, lastY;
 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are used so the delta does not change as the view itself moves.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				// The delta is measured from the previous event, not from the touch-down point, so
				// each move shifts the view by only the latest step.
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				int l = v.getLeft() + dx;
				int b = v.getBottom() + dy;
				int r = v.getRight() + dx;
				int t = v.getTop() + dy;

				// Each edge is clamped while keeping the view's size. For example, left 10 with dx
				// -30 gives l=-20, which is clamped to l=0 with r=width. In the same way, the
				// right and bottom edges stop at screenWidth and screenHeight.
				if (l < 0) {
					l = 0;
					r = l + v.getWidth();
				}
				if (t < 0) {
					t = 0;
					b = t + v.getHeight();
				}
				if (r > screenWidth) {
					r = screenWidth;
					l = r - v.getWidth();
				}
				if (b > screenHeight) {
					b = screenHeight;
					t = b - v.getHeight();
				}
				// Moves the view by setting its bounds directly rather than through layout
				// parameters.
				v.layout(l, t, r, b);

				// The last position is updated after every move so the next delta is measured from
				// here.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				v.postInvalidate();
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling,
			// including the click that triggers copy, still runs after a drag.
			return false;
		}

	}

}
