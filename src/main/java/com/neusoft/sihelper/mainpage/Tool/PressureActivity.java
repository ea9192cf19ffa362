/*
 * Shows a paged list of the user's blood pressure records, fetched by POST requests to
 * "/PressureAction.do", with buttons that open screens for adding and analysing readings. Each
 * request carries a tag, and receivedResponse uses it to split the work: "pressureList" appends
 * rows to listData, and "deleteInfo" clears the list and reloads from page 0. The list view and
 * its adapter are built only when the first list response arrives, so other code checks them for
 * null before use. oldPageNumber and currentPageNumber decide whether a pull-to-refresh or
 * load-more sends a new request or just stops the spinner.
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

/**
 * 血压管理
 */
public class PressureActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	private Context context;
	private MySimpleAdapter mAdapter;

	/**
	 * A further page exists only while oldPageNumber is less than currentPageNumber, which
	 * receivedResponse allows only after a full page comes back.
	 */
	private int oldPageNumber=0;
	private int currentPageNumber=0;
	/**
	 * A response with at least this many rows is treated as a full page.
	 */
	private int countPerPage=10;

	/**
	 * The adapter, the per-row delete button and the item click handler all read this same list,
	 * so entries are only appended or the whole list is cleared.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pressure);
		createTitle("血压管理");
		// The request goes out before the list view exists; initListView runs from
		// receivedResponse.
		sendRequestCmd(oldPageNumber);
		init();
	}

	/**
	 * 添加，分析按钮添加监听方法
	 */
	public void init() {
		Button pressureAnalysis=(Button) findViewById(R.id.pressureAnalysis);
		Button addpress=(Button)findViewById(R.id.addpress);
		
		pressureAnalysis.setOnClickListener(onClickListener);
		addpress.setOnClickListener(onClickListener);
	}
	
	/**
	 * 加载数据
	 */
	public void initListView() {
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// This must be set before the adapter is created, because MySimpleAdapter.getView inflates
		// rows with this context.
		context = this;
		// 用于绑定的xml标签
		mAdapter = new MySimpleAdapter(this,listData,R.layout.activity_pressure_list,
				new String[] { "TIME", "HIGHPRESSURE","LOWPRESSURE","HEARTRATE","HEARTSTATES","PRESSURESTATES" },
				new int[] { R.id.shijian, R.id.gaoya, R.id.diya, R.id.xlzhi, R.id.xlstate, R.id.xystate });  
		// For an ImageView given a Drawable, the binder sets the image itself and returns true;
		// any other pair returns false, leaving SimpleAdapter's default binding.
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
		 @Override  
		 public boolean setViewValue(View view, Object data,  String textRepresentation) { 
		 
		  if(view instanceof ImageView  && data instanceof Drawable){  
		   ImageView iv=(ImageView) view;  
		   iv.setImageDrawable((Drawable) data);  
		   return true;  
		  }else  
		   return false;  
		  }  
		 }); 
		
			mListView.setAdapter(mAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(new onItemClickListener());
	}

	
	@Override
	public void onClickEvent(View v) {
		// Each screen is launched with null as the second argument, so it gets no record data from
		// this list.
		switch (v.getId()) {
		case R.id.addpress:
			SimpleActivityLaunchManager.getInstance().lanunch(AddPressureActivity.class, null);// 添加血压
			break;
		case R.id.pressureAnalysis:
			SimpleActivityLaunchManager.getInstance().lanunch(PressureAnalysis_Activity.class, null);// 血压分析
			break;	
		}
	}

	// 回到前台时重新加载数据
	@Override
	public void comeToForeground(boolean animated) {
		// Clearing the list and resetting both page counters makes the reload start again from
		// page 0.
		listData.clear();
		// The adapter is still null if no list response has arrived yet.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		oldPageNumber=0;
		currentPageNumber=0;
		sendRequestCmd(oldPageNumber);
	}

	/**
	 * Ends both the pull-down and load-more animations and shows the current time as the last
	 * refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		
		// A refresh requests currentPageNumber, not page 0; if no further page is known, it only
		// stops the indicator.
		if(oldPageNumber<currentPageNumber){
			sendRequestCmd(currentPageNumber);
		}else{
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if(oldPageNumber<currentPageNumber){
			sendRequestCmd(currentPageNumber);
		}else{
			onLoad();
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		// Requests oldPageNumber again and stops the pull indicators at once, without waiting for
		// the response.
		sendRequestCmd(oldPageNumber);
		onLoad();
	}

	// 发送请求，获取数据
	private int sendRequestCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PressureAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		
		// If "aac001" is missing from the user info map, an empty string is sent.
		String aac001="";
		if(Constant.userInfMap.get("aac001")!=null){
			aac001=(String) Constant.userInfMap.get("aac001").toString();
		}
		reqParMap.put("method", "getBloodPressure");
		reqParMap.put("aac001", aac001);
		// The page number is sent as a decimal string, such as "0" for the first page.
		String pageNumText=Integer.toString(pageNum);
		reqParMap.put("pageNum", pageNumText);//页码
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse uses this tag to pick the list-handling branch.
		reqPackage.tagString = "pressureList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// The indicator is dismissed in receivedResponse or dataRequestError.
		showProgressIndicator(TAG, "数据加载中...");
		// The result is always 1.
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		// The list view exists only after a first successful list response, so onLoad would fail
		// before that.
		if (mListView != null) {
			onLoad();
		}
		showToast(bundle.getString("errorMessage"));
	}

	// 接收数据
	@SuppressWarnings("unchecked")
	@Override
	public Boolean receivedResponse(final Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		String messageStr = null;
		// String.equals is case-sensitive, so the tag must match exactly.
		if (reqPackage.tagString.equals("pressureList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			// 参数的判断
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}

			// 成功获取数据及判断
			if (appCode == 0) {
				//加载血压心率图片
				Drawable xypiandi = getResources().getDrawable(R.drawable.dixy);
				Drawable xypiangao = getResources().getDrawable(R.drawable.gxy);
				Drawable xyzhengc = getResources().getDrawable(R.drawable.zcxy);
				Drawable xlpiandi = getResources().getDrawable(R.drawable.piandi);
				Drawable xlpiangao = getResources().getDrawable(R.drawable.piangao);
				Drawable xlzhengc = getResources().getDrawable(R.drawable.zhengc);
				
				//先解析数据，放入listData中
				ArrayList<HashMap<String, Object>> rowDat = new ArrayList<HashMap<String, Object>>();
				// New rows are appended after rows from earlier pages, not replacing them.
				rowDat= parser.getRowData();
				for(HashMap<String, Object> map:rowDat){
					listData.add(map);
				};
				
				//根据返回的信息，查看图片状态
				for (int i = 0; i < listData.size(); i++) {
					String heartstate=(String) listData.get(i).get("HEARTSTATE");
					String pressurestate=(String) listData.get(i).get("PRESSURESTATE");
					
					// The codes "0", "1" and "2" each pick one of three drawables; any other value
					// puts no image entry for that row.
					if (heartstate.equals("0")) {
						listData.get(i).put("HEARTSTATES", xlpiandi);
					}else if(heartstate.equals("1")){
						listData.get(i).put("HEARTSTATES", xlzhengc);
					}else if(heartstate.equals("2")){
						listData.get(i).put("HEARTSTATES", xlpiangao);
					}
					
					if (pressurestate.equals("0")) {
						listData.get(i).put("PRESSURESTATES", xypiandi);
					}else if(pressurestate.equals("1")){
						listData.get(i).put("PRESSURESTATES", xyzhengc);
					}else if(pressurestate.equals("2")){
						listData.get(i).put("PRESSURESTATES", xypiangao);
					}
				}
				
				//每页显示 10条数据，所以通过设定条数来刷新控制数据流的控制
				int rowNumber=rowDat.size();
				oldPageNumber=currentPageNumber;
				if(rowNumber>=countPerPage){
					currentPageNumber++;
				}	
			} else{
				showToast(messageStr);
			}	
			// The adapter and listeners are built on the first pressureList response, whether or not
			// appCode is 0; later responses only refresh the adapter. The list view exists only after
			// the first response arrives.
			if (mAdapter == null) {
				initListView();
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// By this point initListView has run, so mListView is not null.
			onLoad();
		}
		
		// The response to a delete sent from a row's delete button.
		if (reqPackage.tagString.equals("deleteInfo")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			// 参数的判断
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "删除成功";
			}

			// 删除成功后重新加载数据
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				listData.clear();
				// A delete can only start from a row button, so the adapter already exists here.
				mAdapter.notifyDataSetChanged();
				oldPageNumber=0;
				currentPageNumber=0;
				// After a delete, the list is reloaded from page 0 instead of removing the single
				// row.
				sendRequestCmd(oldPageNumber);
			}
		}
		return true;
	}
	
	//详情中，删除按钮事件
	private int deleteRequestCmd(String id) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PressureAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "deleteBlood");
		reqParMap.put("id", id);//编号ID
		
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// This tag sends the response to the delete branch of receivedResponse.
		reqPackage.tagString = "deleteInfo";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	
	
	
	/**********************详情点击事件 ********************/
	//注：多按钮的ListView重写ADAPTER
	class ViewHolder {  
        /**
         * Holds a row's views, stored with setTag, so a recycled row skips the findViewById
         * lookups.
         */
        Button btn;  
        TextView shijian;
        TextView gaoya;
        TextView diya;
        TextView xlzhi;
        ImageView xystate;
        ImageView xlstate;
     }
	
	//详情中的删除按钮的事件处理
	public class MySimpleAdapter extends SimpleAdapter {
		 
		 public MySimpleAdapter(Context context,  
		   List<? extends Map<String, ?>> data, int resource,  
		   String[] from, int[] to) {  
		  super(context, data, resource, from, to);  
		 }  
		 
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {  
			 
			 ViewHolder holder = null ;  
		  
			 // A null convertView means no recycled row is available, so a new row is inflated and
			 // its holder is stored.
			 if(convertView == null){  
		   
				 holder = new ViewHolder();  
				 // Uses the activity context set in initListView before this adapter was built.
				 convertView = LayoutInflater.from(context).inflate(R.layout.activity_pressure_list, null);  
				 holder.btn = (Button) convertView.findViewById(R.id.delBtn);  
				 holder.shijian= (TextView) convertView.findViewById(R.id.shijian);  
				 holder.gaoya= (TextView) convertView.findViewById(R.id.gaoya);  
				 holder.diya= (TextView) convertView.findViewById(R.id.diya);  
				 holder.xlzhi= (TextView) convertView.findViewById(R.id.xlzhi);  
				 holder.xystate= (ImageView) convertView.findViewById(R.id.xystate) ;
				 holder.xlstate= (ImageView) convertView.findViewById(R.id.xlstate) ;
				 convertView.setTag(holder);  
			 }else{  
				 holder = (ViewHolder) convertView.getTag();  
			 }  
		  
		 
			  //利用HashMap绑定数据  
			  HashMap<String, Object> appInfo = listData.get(position);  
			  if(appInfo!=null){  
				   String sj = (String)appInfo.get("TIME");   
				   String gy = (String)appInfo.get("HIGHPRESSURE");   
				   String dy = (String)appInfo.get("LOWPRESSURE");   
				   String xl = (String)appInfo.get("HEARTRATE"); 
				   Drawable xystate= (Drawable)appInfo.get("PRESSURESTATES");
				   Drawable xlstate= (Drawable)appInfo.get("HEARTSTATES");
					   
			       holder.shijian.setText(sj);  
			       holder.gaoya.setText(gy); 
			       holder.diya.setText(dy); 
			       holder.xlzhi.setText(xl);
			       holder.xystate.setImageDrawable(xystate);
			       holder.xlstate.setImageDrawable(xlstate);
			       
			       // The listener is replaced on each bind, so a recycled row deletes the record
			       // at its current position.
			       holder.btn.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {//删除原始数据，重新加载
			         // The ID is read when the button is clicked, using the position captured at
			         // bind time.
			         String id = (String)listData.get(position).get("ID"); 
					 deleteRequestCmd(id);  
			        }  
			      });  
			  } 
			  return convertView;  
			 }  
	}
	
	//详情点击处理
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Positions from 1 to listData.size() are only printed; no other action is taken.
			if (position > 0&&position<=listData.size()) { // 头尾的点击失败；
				System.out.println(position);
			}
		}
	}	
}
