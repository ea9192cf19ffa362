/*
 * Shows the current user's blood glucose records as a paged list, with buttons to add a record or
 * open the analysis screen, and a delete button on each row. onCreate sends a request for page 0.
 * receivedResponse appends the returned rows to listData, attaches a state icon to each row and
 * advances the page counters. The XListView itself is built on the first response, then only
 * refreshed after that. A successful delete and comeToForeground both clear the list and reload it
 * from page 0. XListView pull callbacks decide from the two counters whether to ask for another
 * page.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlucoseActivity extends BaseActivity implements XListView.IXListViewListener {
	private MySimpleAdapter mAdapter;	
	private XListView mListView;
	/**
	 * The two counters gate paging: currentPageNumber only moves ahead when a response returns a
	 * full page of countPerPage rows, and onRefresh/onLoadMore only send a request while
	 * oldPageNumber is below it.
	 */
	private int oldPageNumber = 0;//页面需要显示的新数据页码
	private int currentPageNumber =0;// 页面现在显示的数据的最大 页码
	private int countPerPage = 10;// 每页显示数量
	/**
	 * Shared by the adapter, getView and the row delete listeners; each row is a server map plus
	 * the GLUCOSESTATES drawable added in receivedResponse.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays null until initListView runs; getView inflates rows with it.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glucose);		
		initBtn();	
		// The list view does not exist yet here; it is created when this first response arrives.
		sendRequestCmd(oldPageNumber);
	}
	public void initBtn(){
		   createTitle("血糖管理");// 标题
		   Button jlxt = (Button) findViewById(R.id.jlxt);
		   Button fxxt= (Button) findViewById(R.id.fxxt);
		   jlxt.setOnClickListener(onClickListener);
		   fxxt.setOnClickListener(onClickListener);
	}
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.jlxt:
			SimpleActivityLaunchManager.getInstance().lanunch(AddGlucoseActivity.class, null);
			break;
		case R.id.fxxt:
 			  SimpleActivityLaunchManager.getInstance().lanunch(GlucoseAnalysis_Activity.class, null);
 			  break;
		case R.id.delBtn:
			delbtn(1);
			break;
		default:
			break;
		}
	}
	public void  delbtn(int position){ 
		showToast("点击事件"); 
	}
	/**
	 * This runs on the first glucoseList response. Later responses refresh the same adapter over
	 * listData. It also sets context, which MySimpleAdapter.getView uses to
	 * inflate rows.
	 */
	public void initListView() {
		// 初始化Listview
		mListView = (XListView) findViewById(R.id.listView1);		
		// Enables the footer pull that triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		context =this;
		// Keys map position by position to view ids; GLUCOSESTATES holds a Drawable, not text.
		mAdapter = new MySimpleAdapter(this, listData,
				R.layout.activity_glucose_list, new String[] { "TIME",
						"TIMESLOT_NAME", "BLOOD","GLUCOSESTATES" }, new int[] { R.id.shijian,
						R.id.shijiand, R.id.xuetangz,R.id.xtstate }); 		
		// 血糖状态图片直接显示到ImageView上
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Only a Drawable bound to an ImageView is handled here; returning false leaves
				// every other pair to SimpleAdapter's default binding.
				if (view instanceof ImageView && data instanceof Drawable) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) data);
					return true;
				} else
					return false;
			}
		}); 
		mListView.setAdapter(mAdapter);
		// Routes pull gestures to onRefresh and onLoadMore below.
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());
	}
	
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position > 0) {
				int questiontionSize = listData.size();
			}
	 	}
	}
	/**
	 * Called after every response or error so both pull indicators stop instead of spinning.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();		
		// 设置刷新时间 
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	@Override
	public void onRefresh() {
		// Example: after a first response of 10 rows, old=0 and cur=1, so page 1 is requested;
		// after a later short page, old equals cur and only onLoad runs.
		if (oldPageNumber < currentPageNumber) {
			sendRequestCmd(currentPageNumber);
		}else{
			onLoad();
		}		 
	}

	@Override
	public void onLoadMore() {
		if (oldPageNumber < currentPageNumber) {
			sendRequestCmd(currentPageNumber);
		}else{
			onLoad();
		}		
	}

	@Override
	protected void delayRunAction(String tag) {
		// Requests oldPageNumber again and stops the indicators without waiting for the response.
		sendRequestCmd(oldPageNumber);
		onLoad();
	}
	/**
	 * Builds a POST for one page of records; the tag "glucoseList" is what sends the reply down
	 * the first branch of receivedResponse.
	 */
	private int sendRequestCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/GlucoseAction.do";// 找资源-->先host在url
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aac001 = "";
		// A missing aac001 leaves an empty string, so the request is still sent.
		if (Constant.userInfMap.get("aac001") != null) {
			aac001 = (String) Constant.userInfMap.get("aac001").toString();
		}	
		reqParMap.put("method", "getBloodGlucose");// 血糖记录查询
		reqParMap.put("aac001",aac001);
		String pageNum1 = Integer.toString(pageNum); // 从0页开始
		reqParMap.put("pageNum", pageNum1);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;// 超时
		reqPackage.tagString = "glucoseList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// Dismissed again in receivedResponse or dataRequestError.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		// mListView is only created once a glucoseList response arrives, so an earlier error must
		// skip onLoad.
		if (mListView != null) {
			onLoad();
		}
		showToast(bundle.getString("errorMessage"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("glucoseList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			// appCode 0 means success; any other code shows the server's detail message.
			String messageStr = (appCode != 0) ? errMessage : "数据获取成功";
			if (appCode == 0) {
				Drawable gxtPic = getResources().getDrawable(R.drawable.gxt);
				Drawable zcxtPic = getResources().getDrawable(R.drawable.zcxt);
				Drawable dxtPic = getResources().getDrawable(R.drawable.dxt);
				ArrayList<HashMap<String, Object>> rowDat = parser
						.getRowData();
				
				System.out.println("sdsadsakfghjk45678ui" + rowDat.toString());
				// Appends rather than replaces, so pages pile up until something clears listData.
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);	
				}
				// 按血糖状态(0低/1正常/2高)设置对应图片
				for (int i = 0; i < (listData.size()); i++) {									
					 String  glucosestate = (String) listData.get(i).get("GLUCOSESTATE");					 
					 if(glucosestate.equals("0")){						 
						 listData.get(i).put("GLUCOSESTATES", dxtPic);						
					 }else if( glucosestate.equals("1")){
						 listData.get(i).put("GLUCOSESTATES", zcxtPic); 	 
					 }else if(glucosestate.equals("2")){
						 listData.get(i).put("GLUCOSESTATES", gxtPic); 
					 }
				 }
	
				// 判断服务器端是否还有数据
				int rowNumber = rowDat.size();
				// Example: cur=0 and 10 rows arrive, so old=0 and cur=1. Then 4 rows arrive for
				// page 1, so old=1 and cur stays 1, which ends further loading.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {
					currentPageNumber++;
				}				
			} else {
				showToast(messageStr);
			}
			// The first glucoseList response creates the adapter, even one with a non-zero
			// appCode.
			if (mAdapter == null) {
				initListView(); // listView数据
			} else {
				mAdapter.notifyDataSetChanged();
			}
			onLoad();
		}
		// On success, the whole list is cleared and reloaded from page 0 so the deleted row
		// disappears. mAdapter is set here because delete buttons only exist in rows it has built.
		if (reqPackage.tagString.equals("deleteInfo")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode != 0) ? errMessage : "删除成功";
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				listData.clear();
				mAdapter.notifyDataSetChanged();
				oldPageNumber = 0;
				currentPageNumber = 0;
				sendRequestCmd(oldPageNumber);
			}
		}
		return true;
	}
	@Override
	public void comeToForeground(boolean positive) {
		// Resets paging and reloads from page 0 each time; the positive flag is not consulted.
		listData.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		oldPageNumber = 0;
		currentPageNumber = 0;
		sendRequestCmd(oldPageNumber);
	}
	/**
	 * Sends the row's ID; the reply is handled by the "deleteInfo" branch of receivedResponse.
	 */
	private int deleteRequestCmd(String id) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/GlucoseAction.do";// 找资源-->先host在url
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "deleteGlucose");// 删除血糖记录
		reqParMap.put("id", id);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;// 超时
		reqPackage.tagString = "deleteInfo";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	/**
	 * Caches a row's child views on the row view through setTag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		public TextView shijian;
		public TextView shijiand;
 		public TextView xuetangz;
		ImageView xtstate;
 		public Button btn;
	}

	public class MySimpleAdapter extends SimpleAdapter {
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder = null;

			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(context)
						.inflate(R.layout.activity_glucose_list, null);
				holder.btn =(Button)v.findViewById(R.id.delBtn);
				holder.shijian = (TextView) v.findViewById(R.id.shijian);
				holder.shijiand = (TextView) v.findViewById(R.id.shijiand);
 				holder.xuetangz = (TextView) v.findViewById(R.id.xuetangz);
				holder.xtstate =(ImageView) v.findViewById(R.id.xtstate);
 				
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// 显示内容
			HashMap<String, Object> appInfo = listData.get(position);
			if (appInfo != null) {
				String sj = (String) appInfo.get("TIME");
				String sjd = (String) appInfo.get("TIMESLOT_NAME");
		 		String xtz=(String) appInfo.get("BLOOD");
 				Drawable xtstate = (Drawable) appInfo.get("GLUCOSESTATES");

				holder.shijian.setText(sj);
				holder.shijiand.setText(sjd);
 				holder.xuetangz.setText(xtz);
				holder.xtstate.setImageDrawable(xtstate);
  				// A new listener is set on every bind, so a recycled row's button always carries
  				// the position it now shows.
  				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The ID is read at click time from listData for the captured position.
						String id = (String) listData.get(position).get("ID"); 
						deleteRequestCmd(id);  
 					}
				});
			}
			return v;
		}
	}


}
