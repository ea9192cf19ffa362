/*
 * Shows the signed-in user's appointment records as a paged list, in the app's own navigation
 * stack. Loading runs in two steps: initListView schedules "querymember", and sentDataRequest1
 * fetches the user's family members. On success it fills familyMember_list, jsonnameandidno and
 * appUserMap, then schedules "initGetData". queryBookingListHttpRequest then requests one page of
 * bookings and appends it to listData, which MyApapter renders. The query button and the BACK
 * message clear listData and restart at page 1, and a pull-up in onLoadMore requests the next page
 * only when the previous page was full.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.choice.ClearEditText;
import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;
import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.util.Constant;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseNavigationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 个人预约记录
 *
 */

public class RegisterHistoryListsShow extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Message name built from this class's toString, so it is specific to this class; it is
	 * registered in onCreate, and UIMessageHandler reloads the list when it arrives.
	 */
	public static String BACK=("BACK"+RegisterHistoryListsShow.class.toString());
	private MyApapter mAdapter;
	private XListView mListView;
	private Button query_btn;
	private ClearEditText key_word_view;
	/**
	 * Search text sent as "keyword"; it stays empty until the query button is pressed, so the
	 * first load sends an empty keyword.
	 */
	private String key_word="";
	/**
	 * Reused by every page request in queryBookingListHttpRequest; sentDataRequest1 builds its own
	 * local object with the same name instead.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
    /**
     * Rows accumulate here across pages; they are cleared only by a new search or the BACK
     * message.
     */
    private ArrayList<HashMap<String,Object>> listData=new ArrayList<HashMap<String,Object>>();
    /**
     * Filled by sentDataRequest1 and used later to find each row's head image and the member
     * passed on item click.
     */
    private ArrayList<HashMap<String,Object>> familyMember_list=new ArrayList<HashMap<String,Object>>();
    /**
     * One-based page index sent as "pageno"; onLoadMore increments it and each new search resets
     * it to 1.
     */
    private int currentPageNumber=1;
    /**
     * True only when the last page returned exactly 10 rows; onLoadMore checks it before
     * requesting another page.
     */
    boolean onLoadMoreFlag=false;
    private HashMap<String,Object> appUserMap;
	/**
	 * Stays empty until the family-member query succeeds, and queryBookingListHttpRequest refuses
	 * to run while it is empty.
	 */
	private String jsonnameandidno="";
	private String frompage="RegisterHistoryListsShow";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_registration_registerhistorylistsshow);
		createTitle("我的预约信息");
		addMessage(BACK);
		backButtonEnable=false;
		// Besides building the list, this starts the first network request.
		initListView();
	}

	@Override
	protected void delayRunAction(String tag){
		// The two tags chain the loading steps: "querymember" loads family members first, and
		// "initGetData" loads bookings for currentPageNumber.
		if (tag.equals("initGetData")){
			queryBookingListHttpRequest(currentPageNumber);
		}
		if(tag.equals("querymember")){
			sentDataRequest1();
		}
	}
	
	@Override
	public void UIMessageHandler(Message messageRec) {
		super.UIMessageHandler(messageRec);
		
		String messageName= null;
		
		Bundle messageBundle= messageRec.getData();
		// The message name is read from the bundle's "name" key.
		messageName= messageBundle.getString("name");
		
		// The rows are cleared and the adapter notified before the reload, so a reload replaces
		// the list instead of appending to stale rows.
		if (messageName.equals(BACK)){
			listData.clear();
			mAdapter.notifyDataSetChanged();
			currentPageNumber=1;
			startDelayLanuch(300, "initGetData");
		}
	}

	
	private void initListView()
	{
		query_btn = (Button)findViewById(R.id.query_btn);
		// query_btn is the only view wired to onClickListener here, so onClickEvent treats any
		// click as a new search.
		query_btn.setOnClickListener(this.onClickListener); 		
		
		key_word_view = (ClearEditText)findViewById(R.id.filter_edit);
		showNavBarToButtom=false;	
		
		this.mListView = (XListView)findViewById(R.id.return_list);
		// Pull-up loading is on and pull-down refresh is off, which is why onRefresh has no body.
		this.mListView.setPullLoadEnable(true);
		this.mListView.setPullRefreshEnable(false);
		this.mListView.setXListViewListener(this);
		
		mAdapter = new MyApapter();
		mListView.setOnItemClickListener(new onItemClickListener());
		mListView.setAdapter(mAdapter);
		// This progress indicator is dismissed at the end of sentDataRequest1. Members must load
		// first because the booking request needs jsonnameandidno.
		this.showProgressIndicator(this.TAG,"数据加载中...");
		startDelayLanuch(300, "querymember");
	}

	@Override
	protected void onClickEvent(View v){		
		// A new search takes the current keyword, empties the list and resets to page 1, so its
		// results replace the old rows instead of appending to them.
		this.key_word = key_word_view.getText().toString();
		this.listData.clear();
		mAdapter.notifyDataSetChanged();
		this.currentPageNumber=1;
		this.showProgressIndicator(this.TAG,"数据加载中...");
		this.startDelayLanuch(300, "initGetData");		
	}
	
	/**
	 * Queries the family members of the user identified by aac002 and aac003 from
	 * Constant.userInfMap. On status 900000 it stores the member list, the name/ID JSON and the
	 * user map, then schedules the first booking query. Every failure sets errorFlag and shows a
	 * toast.
	 */
	private void sentDataRequest1() {
		boolean errorFlag=false;
		String errorMessage="";
        SharedPreferences sharedPreferences = this.getSharedPreferences("lock", Context.MODE_PRIVATE);  
        HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
        httpPacketsObject.setUserid("");
        httpPacketsObject.setServiceid("8008010001");
        httpPacketsObject.setEncryptkeymode("2");
        httpPacketsObject.setBodyencryptedflag("1");
        httpPacketsObject.setHeaderencryptedflag("1");
        httpPacketsObject.setSrcsysauthtype("1");
        httpPacketsObject.setSrcsystoken("1233333321");
        httpPacketsObject.setUserauthtype("0");
        // The key id comes from the "lock" preferences and is empty if it was never stored.
        String secretkeyid = sharedPreferences.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);
        httpPacketsObject.setUsertoken("");
        httpPacketsObject.setBatchno("x");
        httpPacketsObject.setSrcmsgid("x");
        httpPacketsObject.setDesmsgid("x");
        httpPacketsObject.setDistrictid("");
    	String aac002= (String)Constant.userInfMap.get("aac002");
    	String aac003= (String)Constant.userInfMap.get("aac003");
        HashMap<String,String> input = new HashMap<String,String>();
        input.put("aac002", aac002);
        input.put("aac003", aac003);
		try {
			JSONObject returnObject = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			if (returnObject == null) {
				errorFlag=true;
				errorMessage="服务异常，请稍后重试！";
			}else {
				JSONObject pspenv = returnObject.getJSONObject("pspenv");
				if (pspenv!=null){
					JSONObject psppilot = pspenv.getJSONObject("psppilot");
					JSONObject pspbody = pspenv.getJSONObject("pspbody");
					String statuscode;
					String statusmessage;
					// JSONObject.get throws when "statuscode" is absent, so a missing code ends in
					// the catch block with the network-error toast.
					if (psppilot.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = psppilot.get("statuscode").toString();
					}
					// optString returns "" for a missing key, so statusmessage ends up empty
					// rather than null.
					if (psppilot.optString("statusmessage") == null) {
						statusmessage = "";
					} else {
						statusmessage = psppilot.optString("statusmessage");
					}
					// The body is decrypted before the status is checked, so a decryption
					// exception also reaches the catch block.
					HashMap<String,Object> returnData=(HashMap<String,Object>)HttpRequestService.decryptBodyDataForSelectVisitPeople(this,psppilot,pspbody);
					 // Only status 900000 takes the success path; any other code shows the
					 // server's statusmessage.
					 if ("900000".equals(statuscode)){
	 	            	errorFlag = false;
	 	            	familyMember_list=FamilyMemberUtil.dealQueryFamilyMemberReturn(returnData);
	 	            	jsonnameandidno=FamilyMemberUtil.getIdnoOutpatientnameJSONArray(familyMember_list);
	 	            	appUserMap=FamilyMemberUtil.getPeopleInfo(familyMember_list);
	 	            	// An empty name/ID JSON is treated as an error, so no booking query is
	 	            	// scheduled.
	 	            	if(jsonnameandidno==null ||jsonnameandidno.equals("")){
	 	            		errorFlag=true;
	 	            		errorMessage="获取家庭成员出错，请稍后重试！";
						} else {
							startDelayLanuch(500, "initGetData");
						}
	 					}else{
	 						errorFlag = true;
	 						errorMessage=statusmessage;
	 					}
				}else {
					errorFlag=true;
					errorMessage="服务异常，请稍后重试！";
				}
				
			}
		}catch (Exception e){
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// This runs after every path, including caught exceptions, so the indicator from
		// initListView is always dismissed here.
		dismissProgressIndicator(this.TAG);		
		 if (errorFlag){
         	this.showToast(errorMessage);
         }
	}	
	
	//输入参数封装,servicid,jsonname等,调用后台接口
	public void queryBookingListHttpRequest(int PageNumber) {
		SharedPreferences sharedPreferences = this.getSharedPreferences("lock", Context.MODE_PRIVATE); 
		this.httpPacketsObject.setSrcsysauthtype("1");
		this.httpPacketsObject.setSrcsystoken("1233333321");
		this.httpPacketsObject.setUserauthtype("1");
		String usertoken = sharedPreferences.getString("usertoken", "");
		this.httpPacketsObject.setUsertoken("");
		this.httpPacketsObject.setBatchno("x");
		this.httpPacketsObject.setSrcmsgid("x");
		this.httpPacketsObject.setDesmsgid("x");
		String secretkeyid = sharedPreferences.getString("secretkeyid", "");
		this.httpPacketsObject.setSecretkeyid(secretkeyid);
		String userid = sharedPreferences.getString("userid", "");
		this.httpPacketsObject.setUserid("");
		this.httpPacketsObject.setServiceid("8008020007");
		this.httpPacketsObject.setEncryptkeymode("2");
		this.httpPacketsObject.setBodyencryptedflag("1");
		this.httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		// Without loaded family members no request is sent; the user gets a toast and the list
		// stays as it is.
		if(jsonnameandidno.equals("")){
			this.dismissProgressIndicator(this.TAG);
			this.showToast("网络错误，请稍后重试！");
		}else{
			// The user's idnumber comes from appUserMap, which sentDataRequest1 sets together with
			// jsonnameandidno; a missing idnumber is sent as "".
			input.put("userid", appUserMap.get("idnumber")==null?"":(String)appUserMap.get("idnumber"));
			input.put("jsonnameandidno", jsonnameandidno);
			input.put("keyword", key_word);
			input.put("srcsysid", CommonConstant.SRCSYSID);
			// For example, the second pull-up sends pageno "2".
			input.put("pageno", String.valueOf(PageNumber));//用于分页
			try {
				JSONObject returnObject = HttpRequestService.sendHttpRequest(this,this.httpPacketsObject, input);
				if (returnObject == null) {
					// A null response calls pop() and leaves the progress indicator and load-more
					// footer untouched.
					this.pop();
				}else{
				JSONObject pspenv = returnObject.getJSONObject("pspenv");
				if (pspenv != null) {
					JSONObject psppilot = pspenv.getJSONObject("psppilot");
					String statuscode;
					if (psppilot.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = psppilot.get("statuscode").toString();
					}
					if ("900000".equals(statuscode)) {
						JSONObject pspbody = pspenv.getJSONObject("pspbody");
						ArrayList<HashMap<String, Object>> returnlist =new  ArrayList<HashMap<String,Object>>();
						returnlist = HttpRequestService.decryptBodyData(this,psppilot, pspbody);
						// An empty page adds no rows and clears onLoadMoreFlag.
						if (returnlist.size()>0){
							for (HashMap<String, Object> item : returnlist) {
								listData.add(item);
							}
							
							// Ten rows is taken as a full page. A page of 7 clears the flag, so
							// the next pull-up shows "all loaded". A last page of exactly 10 keeps
							// the flag set, so the next pull-up fetches an empty page and shows
							// the no-result toast.
							if(returnlist.size()==10){
								this.onLoadMoreFlag=true;
							}else{
								this.onLoadMoreFlag=false;
							}
						}else{
							this.onLoadMoreFlag=false;
							this.showToast("查询无结果");
						}
		                this.dismissProgressIndicator(this.TAG);
		                // Ends the footer's loading state whether or not rows were added.
		                mListView.stopLoadMore();
		                mAdapter.notifyDataSetChanged();
					}else{
				        this.dismissProgressIndicator(this.TAG);
				        mListView.stopLoadMore();
						// On a non-success status the server's message is shown and listData is
						// left unchanged.
						Toast.makeText(this, psppilot.optString("statusmessage") == null ? "":psppilot.optString("statusmessage"), Toast.LENGTH_LONG).show();
					}

				}
				}
			} catch (Exception e) {
				// Any exception, including JSON parsing errors, dismisses progress, resets the
				// footer and shows the network-error toast.
				this.dismissProgressIndicator(this.TAG);
				mListView.stopLoadMore();
				e.printStackTrace();
				String statusmessage = "网络异常，请稍后重试！";
				Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
			}
			
		}
	}

	/**
	 * Called only when no more pages are expected. It clears the flag, stops both list animations
	 * and stamps the current time as the refresh time.
	 */
	private void onLoad() {
        this.onLoadMoreFlag=false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(CommonConstant.getFormatedTimeString("HH:mm:ss"));
	}


	@Override
	public void onRefresh() {
		
	}

	   /**
	    * Renders listData. getItem returns the position itself, not the row map.
	    */
	   class MyApapter extends BaseAdapter{
	    	  @Override
	          public int getCount() {
	              return listData.size();
	          }

	          @Override
	          public Object getItem(int position) {
	              return position;
	          }

	         @Override
	         public long getItemId(int position) {
	              return position;
	          }

	          @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
	              ViewHolder holder = null;
	              // Inflates and caches the child views only for a new row; a recycled view reuses
	              // the holder stored in its tag.
	              if (convertView == null) {
	                  holder = new ViewHolder();
	                  convertView = LayoutInflater.from(RegisterHistoryListsShow.this).inflate(R.layout.registerhistorylist_item, null);

		              holder.outpatientheadView = (ImageView) convertView.findViewById(R.id.icon_patienthead);
		              holder.outpatientnameView = (TextView) convertView.findViewById(R.id.outpatientnameView);
		              holder.deptnameView = (TextView) convertView.findViewById(R.id.deptnameView);
		              holder.doctornameView = (TextView) convertView.findViewById(R.id.doctornameView);
		              holder.scheduledateView=(TextView)convertView.findViewById(R.id.scheduledateView);
		              holder.timeView=(TextView) convertView.findViewById(R.id.timeView);
		              holder.totalfeeView = (TextView) convertView.findViewById(R.id.totalfeeView);
		              holder.paystatusView = (TextView) convertView.findViewById(R.id.paystatusView);
		              convertView.setTag(holder);
					  
	              } else {
	                  holder = (ViewHolder) convertView.getTag();
	              }
	              //根据身份证号得到相应的图像
	              if(listData.size()>0){
	            	  
	            	  // The head image is found by matching the row's idno against the family
	            	  // members. When nothing matches, the image is not set, so a recycled view
	            	  // keeps its earlier image.
	            	  HashMap<String,Object> familyMemberMap = FamilyMemberUtil.getSomeOne(familyMember_list,(String)listData.get(position).get("idno"));
	            	  if (familyMemberMap != null) {
	            		  holder.outpatientheadView.setImageResource((Integer) familyMemberMap.get("itemUnSelectedImage"));
	            	  }

	  				String outpatientname = listData.get(position).get("outpatientname")==null?"":listData.get(position).get("outpatientname").toString();
	  				holder.outpatientnameView.setText(outpatientname);
	  				String deptname = listData.get(position).get("deptname")==null?"":listData.get(position).get("deptname").toString();
	  				holder.deptnameView.setText(deptname);
	  				String doctorname = listData.get(position).get("doctorname")==null?"":listData.get(position).get("doctorname").toString();
	  				holder.doctornameView.setText(doctorname);
					//预约时间
					String scheduledate = listData.get(position).get("scheduledate")==null?"":listData.get(position).get("scheduledate").toString();
	  				holder.scheduledateView.setText(scheduledate);
	  				
	  				//预约时间段，如果是早中晚，则时间填noonname，如果是时段，则为begintime
					String scheduletype=listData.get(position).get("scheduletype")==null?"":listData.get(position).get("scheduletype").toString();
	  			  // Type "1" shows the noonname text; any other type, including empty, shows
	  			  // begintime.
	  			  if(scheduletype.equals("1")){
	  				  String time = listData.get(position).get("noonname")==null?"":listData.get(position).get("noonname").toString();
	  				  holder.timeView.setText(time);
	  			  }else{
	  				  String time = listData.get(position).get("begintime")==null?"":listData.get(position).get("begintime").toString();
	  				  holder.timeView.setText(time);
	  			  }
					//总费用
					String totalfee = listData.get(position).get("totalfee") == null ? "0" : listData.get(position).get("totalfee").toString();
					totalfee =  totalfee.equals("") ? "0" : totalfee ;
					holder.totalfeeView.setText("¥ " + totalfee + "元");
					// The regstatus value is what fills the pay-status view.
					String paystatus = listData.get(position).get("regstatus")==null?"":listData.get(position).get("regstatus").toString();
	  				holder.paystatusView.setText(paystatus);
	  		
				}

	          return convertView;
	      }
	  } 
	


	   class ViewHolder{
	      ImageView outpatientheadView;
	      TextView outpatientnameView;
	      TextView hospnameView;
	      TextView deptnameView;
	      TextView doctornameView;
	      TextView timeView;
	      TextView scheduledateView;
	      TextView totalfeeView;
	      TextView paystatusView;
	  }
	   
	   /**
	    * Opens RegisterHistoryPeopleInfo for the clicked row. It passes the row map, with frompage
	    * and the matching family member added, as "detailData".
	    */
	   class onItemClickListener implements AdapterView.OnItemClickListener{
	    	@Override
	    	public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    		// Positions below 0 or above listData.size() are ignored.
	    		if(arg2 < 0 || arg2 > listData.size()){
	    			return;
	    		}else{
	    			// The clicked position is shifted down by one to index listData; position 1
	    			// maps to the first row.
	    			HashMap<String, Object> map=listData.get(arg2-1);
					HashMap<String,Object> selected_familyMemberMap = FamilyMemberUtil.getSomeOne(familyMember_list,(String)map.get("idno"));
					// These puts change the stored row in listData itself, not a copy.
					map.put("frompage", frompage);
	    			map.put("selected_familyMemberMap", selected_familyMemberMap);
	    			Bundle bundle=new Bundle();
	    			bundle.putSerializable("detailData", map);
	    			SimpleActivityLaunchManager.getInstance()
					.lanunch(RegisterHistoryPeopleInfo.class, bundle);	    		}
	    	}
	    }
	
	    @Override
	    @SuppressWarnings("unchecked")
		public boolean backKeyDownEvent(){
	    	// Walks the navigation stack from the top, popping and destroying each activity until
	    	// MobilizeHospitalizeMain or MainPageActivityGroup is on top, and then pops to it.
	    	// limmit caps the loop at the stack's starting size, and returning true marks the back
	    	// key as handled.
	    	Class<?> classType=MobilizeHospitalizeMain.class;
	    	Class<?> classTypeNext=MainPageActivityGroup.class;
	    	int limmit=0;
	    	Class<?> classTypeFind = null;
	    	BaseNavigationController aNavigationController=this.navigationController.get();
	    	Stack<HashMap<String,Object>> navStack=aNavigationController.getNavStack();
	    	int size=navStack.size();
	    	
	    	while (limmit<size){
	    		HashMap<String,Object> stackElement= navStack.peek();
	    		String activityId= (String) stackElement.get("activityId");
	    		Class<?> classTypeTemp= (Class<?>) stackElement.get("classType");
	    		if (classTypeTemp.equals(classType)){
	    			classTypeFind=classType;
	    			break;
	    		}else if (classTypeTemp.equals(classTypeNext)){
	    			classTypeFind=classTypeNext;
	    			break;
	    		}else {
	    			navStack.pop();
	    			this.navigationController.get().getLocalActivityManager().destroyActivity(activityId, true);
	    		}
	    		limmit++;
	    	}
	    	this.popToActivity(classTypeFind);
			return true;
	    }

		@Override
		public void onLoadMore() {
			// Requests the next page only after a full page. Otherwise it shows "all loaded" and
			// calls onLoad to stop the footer.
			if(onLoadMoreFlag==true){
				currentPageNumber++;
				this.showProgressIndicator(this.TAG,"数据加载中...");
				this.startDelayLanuch(300, "initGetData");
			}else{
				this.showToast("已加载全部数据");
				onLoad();
			}
		}

}
