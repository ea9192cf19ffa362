/*
 * Lists the signed-in user's physical examination reports in a paged pull-to-refresh list, with a
 * keyword search and per-row detail, analysis and delete buttons. Every request goes through the
 * shared asynchronous dataRequestInterface and comes back in receivedResponse, which tells list
 * pages from deletions by tagString. The list view and its adapter are only built once a list
 * response arrives, so mListView and myadapter stay null until then. listData is the single row
 * store: the adapter reads it, pages are appended to it, and its size picks the next page number.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class QueryPhysicalActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	private MySimpleAdapter myadapter;
	private Button query;
	private Context context;	
	/**
	 * oldPageNumber and currentPageNumber differ only after a reply brought at least 10 rows, and
	 * only then do refresh or load-more ask for another page.
	 */
	private int oldPageNumber = 0;		
	private int currentPageNumber = 0;		
	private int countPerPage = 10;		
	private String search = "";
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_physical);
		createTitle("体检报告");
		
		sendRequestCmd(search);
		initButton();
	
	}
	
	/**
	 * Starts a new search; the rows are cleared first so the next request computes page 0, and the
	 * adapter is only notified if a response has already created it. The page counters are not
	 * reset here.
	 */
	@Override
	public void onClickEvent(View v) {
		EditText chr = (EditText) findViewById(R.id.et_query);//体检名称
		search = chr.getText().toString();
		listData.clear();
		if (myadapter != null) {
			myadapter.notifyDataSetChanged();
		}
		sendRequestCmd(search);
	}
	
	public void initButton() {
		query = (Button) findViewById(R.id.bt_search);
		query.setOnClickListener(onClickListener);
	}
	
	public void initListView() {
		context=this;
		mListView = (XListView) findViewById(R.id.plistView);
		mListView.setPullLoadEnable(true);
		
		// Runs on every list response, so each call builds a new adapter over the same listData
		// and re-attaches the listeners; rows already collected survive because the list object is
		// shared.
		myadapter = new MySimpleAdapter(this, listData, R.layout.physical_listcell_activity, new String[]{"TIME","ADDRESS","FULLNAME","AGE","SEX"} , new int[]{R.id.shijian,R.id.dizhi,R.id.xingming,R.id.nianl,R.id.sex});
		mListView.setAdapter(myadapter);
		
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new MyonItemClickListener());
	}	
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	/**
	 * Refresh does not restart from the first page; like load-more it only requests again when the
	 * last page was full, otherwise it just stops the spinners.
	 */
	@Override
	public void onRefresh() {
		if (oldPageNumber < currentPageNumber) {
			sendRequestCmd(search);
		} else {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (oldPageNumber < currentPageNumber) {
			sendRequestCmd(search);
		} else {
			onLoad();
		}
	}
	
	/**
	 * Unlike the other paths, this request uses an empty search string rather than the current
	 * search text.
	 */
	@Override
	protected void delayRunAction(String tag) {
		sendRequestCmd("");
		onLoad();
	}
	
	//体检报告列表请求
	private int sendRequestCmd(String search) {
		// Builds the queryPhysicalInfo POST and shows the progress indicator; the reply arrives in
		// receivedResponse or dataRequestError under the tag physical.
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置request请求参数
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PhysicalAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aac001 = "100000000";
		if (Constant.userInfMap.get("aac001") != null)
			aac001 = Constant.userInfMap.get("aac001").toString();
		reqParMap.put("method", "queryPhysicalInfo");
		reqParMap.put("aac001", aac001);
		reqParMap.put("search", search);
		// The page is derived from rows already held by integer division: 25 rows give 25 / 10 =
		// 2, an empty list gives 0.
		reqParMap.put("pageNum", listData.size() / countPerPage + "");

		reqPackage.reqParMap = reqParMap;
		// 如果超过30s没有响应就认为通讯失败
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "physical";
		// 发起异步请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	/**
	 * onLoad is guarded because the list view only exists after a list response, so an error on
	 * the first request would otherwise hit a null mListView.
	 */
	@Override
	public void dataRequestError(Bundle bundle,
			dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		if (mListView != null) {
			onLoad();
		}
		showToast(bundle.getString("errorMessage"));
	}
	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// 体检报告列表
		if (reqPackage.tagString.equals("physical")) {
			// On failure the server message is toasted, but the list is still initialised and the
			// spinners stopped.
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode != 0 ? errMessage : "数据获取成功";

			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowData = parser.getRowData();
				for (HashMap<String, Object> map : rowData) {
					listData.add(map);
				}
				int rowNumber = rowData.size();
				// Example: a 10-row reply with both counters at 0 leaves old 0 and current 1, so
				// load-more is allowed; a 7-row reply then sets old to 1 with current still 1,
				// which stops paging.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= 10) {
					currentPageNumber++;
				}
			} else {
				showToast(messageStr);
			}
			initListView();
			onLoad();
		}
		
		// 删除体检报告
		if (reqPackage.tagString.equals("deleteInfo")) {
			// A successful delete empties the list and requests again with the current search, so
			// the new request asks for page 0. myadapter is non-null here because delete buttons
			// only exist in rows it created.
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode != 0 ? errMessage : "删除成功";

			if (appCode != 0) {
				showToast(messageStr);
			} else {
				listData.clear();
				myadapter.notifyDataSetChanged();
				oldPageNumber = 0;
				//重新查询列表
				sendRequestCmd(search);
			}
		}
		return true;
	}
	
	//删除体检报告
		private int deleteRequestCmd(String id) {
			// 生成request容器对象
			dataRequestPackage reqPackage = new dataRequestPackage(
					MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
			// 设置request请求参数
			reqPackage.host = Constant.serverURL;
			reqPackage.url = "/PhysicalAction.do";
			reqPackage.method = "POST";

			HashMap<String, Object> reqParMap = new HashMap<String, Object>();
			reqParMap.put("method", "deletePhysicalInfo");
			reqParMap.put("id", id);

			reqPackage.reqParMap = reqParMap;
			// 如果超过30s没有响应就认为通讯失败
			reqPackage.reqTimeout = 30;
			reqPackage.tagString = "deleteInfo";
			// 发起异步请求
			dataRequestInterface.getInstance().sendRequest(reqPackage);
			showProgressIndicator(TAG, "数据加载中...");
			return 1;
		}

//定义item	
	class MySimpleAdapter extends SimpleAdapter {
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		/**
		 * Reuses recycled row views through a ViewHolder kept as the view tag and inflates with
		 * the activity context set in initListView. All five fields are cast to String, so a value
		 * of another type would throw ClassCastException.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.physical_listcell_activity, null);
				holder.shijian = (TextView) convertView.findViewById(R.id.shijian);
				holder.dizhi = (TextView) convertView.findViewById(R.id.dizhi);
				holder.xingming = (TextView) convertView.findViewById(R.id.xingming);
				holder.nianl = (TextView) convertView.findViewById(R.id.nianl);
				holder.sex = (TextView) convertView.findViewById(R.id.sex);
				holder.fenxi =(Button) convertView.findViewById(R.id.fenxi);
				holder.xq =(Button) convertView.findViewById(R.id.xq);
				holder.del =(Button) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, Object> appInfo = listData.get(position);
			
			if (appInfo != null) {
				// 获得数据
				String shijian = (String) appInfo.get("TIME");
				String dizhi = (String) appInfo.get("ADDRESS");
				String xingming = (String) appInfo.get("FULLNAME");
				String nianl = (String) appInfo.get("AGE");
				String sex = (String) appInfo.get("SEX");
				
				// 设置显示数据
				holder.shijian.setText(shijian);
				holder.dizhi.setText(dizhi);
				holder.xingming.setText(xingming);
				holder.nianl.setText(nianl);
				holder.sex.setText(sex);
				
				//详情点击事件
				holder.xq.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Listeners are replaced on every bind, so a recycled view uses the
						// position it was last bound to; the row's ID value goes to the detail
						// screen under the key id.
						String id = (String) listData.get(position).get("ID");	
						
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						SimpleActivityLaunchManager
								.getInstance().lanunch(
										PhysicalDetailActivity.class, bundle);
					} 
				});
				
				//分析点击事件
				holder.fenxi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMessageBox(true, "即将上线,敬请期待...");
					} 
				});
				
				//删除事件
				holder.del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list is only cleared and reloaded after the server confirms the
						// delete, in receivedResponse.
						String id = (String) listData.get(position).get("ID");	
						deleteRequestCmd(id);
					} 
				});
			}		
			return convertView;
		}
	} 

	class ViewHolder {
		TextView shijian;
		TextView dizhi;
		TextView xingming;
		TextView nianl;
		TextView sex;
		Button xq;
		Button fenxi;
		Button del;
	}

	// 点击listView当中的事件
	class MyonItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Shows a toast on every click and stores the position only when it lies between 1 and
		 * listData.size().
		 */
		int selectedPosition = 100;
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showToast("liebiao");
			if (position > 0 && position <= listData.size()) {		
				selectedPosition = position;
				if (selectedPosition == 0) {
					showToast("liebiao");
				}	
			}
		}
	}
}
