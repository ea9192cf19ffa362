/*
 * Lists the accounts bound to the logged-in user and lets the user switch to one. onCreate builds
 * the list and at once sends a QueryBinDing request. Its reply appends the bound rows plus a row
 * for the user's own account, and the row whose BOUNDCARD equals the current login gets the check
 * image. Tapping a row moves the check, keeps the account in qhAccount and sends BinDinglogin,
 * whose reply merges the returned parameters into Constant.userInfMap. accountIndex links the two
 * steps: it holds the position of the checked row so a later tap can clear it.
 */
package com.neusoft.sihelper.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.message.PushMyMessageReceiver;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *	 账号管理和账号切换界面
 */
public class AccountManagerActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Rows shown by mAdapter. Each map holds BOUNDCARD, NAME and, once marked, a SELECTPIC
	 * Drawable.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * oldPageNumber is what delayRunAction passes on. After each successful list reply it takes
	 * the value of currentPageNumber, which grows only when a reply brings at least countPerPage
	 * rows.
	 */
	private int oldPageNumber = 0;
	private int currentPageNumber = 0;
	private int countPerPage = 20;
	
	/**
	 * Account picked by the last tap. The BinDinglogin reply writes it into userInfMap as aac001.
	 */
	private String qhAccount = "";
	/**
	 * Position of the checked row as the list view counts it, which is the listData index plus
	 * one; 0 means no row is checked. Example: a match at listData index 2 stores 3.
	 */
	private int accountIndex = 0;				//	记录上次选中账号的位置	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);

		initListView();
		
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(onClickListener);
		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);

		// Loads the bound accounts at once, with oldPageNumber still 0.
		delayRunAction("");
	}
	
	@Override
	protected void delayRunAction(String tag) {	
		sendArticleListCmd(oldPageNumber);
	}

	private void initListView() {
		navBarVisibility = View.GONE;
        mListView = (XListView)findViewById(R.id.listView1);
        
        mListView.setPullLoadEnable(false);		//不允许加载更多
        
        mAdapter = new SimpleAdapter(this,listData,
				R.layout.lv_item_account,
				new String[]{"BOUNDCARD","NAME","SELECTPIC"},
				new int[]{R.id.tv_account,R.id.tv_account_name,R.id.iv_account_inf_detail_indicator});
		
        
        // Returning true only for a Drawable on an ImageView lets SimpleAdapter bind the text
        // columns itself.
        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder(){ 
        	//将 Drawable 绑定到 ImageView 上
		    public boolean setViewValue(View view, Object data, String textRepresentation){
        		boolean update = false;
		        if(view instanceof ImageView && data instanceof Drawable) {
		        	ImageView iv = (ImageView)view;
		        	iv.setImageDrawable((Drawable)data);
			        update = true;
		        }
		        return update;
		    }
        });
	        
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new onItemClickListener());
		
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.button1:
			pop();
			break;
		case R.id.bt_search:
			SimpleActivityLaunchManager.getInstance().lanunch(AccountBindingActivity.class,null);
			break;
		}
	}
	
	private void onLoad() {
    }

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}


	//获取绑定的账号列表
	private int sendArticleListCmd(int pageNum) {
		
		// Sends only the method name and Constant.aac001. The reply is tagged getBindingAccount.
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "QueryBinDing");
		String aac001 = Constant.aac001;
		reqParMap.put("aac001", aac001);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "getBindingAccount";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	
	//绑定用户的账号登录
	private int bindingAccountLogin(String account) {
		// Asks to log in as the chosen account and sends the push userId and channelId from
		// PushMyMessageReceiver with it.
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String userId = PushMyMessageReceiver.buserId;
		String channelId = PushMyMessageReceiver.bchannelId;
		reqParMap.put("method", "BinDinglogin");		// 方法 名称为登录  
        String s = (String)Constant.userInfMap.get("aac001");	//当前登录的账号
		reqParMap.put("aac001", account);// 待登录的账号
		reqParMap.put("userId", userId);
		reqParMap.put("channelId", channelId);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "BinDinglogin";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		// Hides the indicator and shows the error text. listData is left as it is.
		dismissProgressIndicator(TAG);//取消对话框
		onLoad();
		showToast(bundle.getString("errorMessage")); //提示错误信息
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		//取消对话框
		dismissProgressIndicator(TAG);//取消对话框
		onLoad();
		
		if(reqPackage.tagString.equals("getBindingAccount")){
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();//获取返回的详情

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			if (appCode == 0) {
				 Drawable imageview1 =getResources().getDrawable(R.drawable.kong);
				 Drawable imageview2 =getResources().getDrawable(R.drawable.gougou);
				 ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				 
				 // Rows are appended to listData without clearing it first, so each successful
				 // query adds to what is already shown.
				 for (HashMap<String, Object> map : rowDat) {
		                listData.add(map);
		            }
				 // The user's own account goes last, after the bound rows, and has no SELECTPIC
				 // until the loop below sets one.
				 Map<String,Object> map = new HashMap<String,Object>();
				 String aac001 =Constant.aac001;			//本人账号
				 String aac003 = Constant.aac003;			//本人姓名
				 map.put("BOUNDCARD",aac001);
				 map.put("NAME", aac003);
				 listData.add((HashMap<String,Object>) map);
				 
				 String aac001qh=(String)Constant.userInfMap.get("aac001");//当前登录的账号
				 // Every row gets a SELECTPIC: the check image for the row matching the current
				 // login and the empty image for the rest. If several rows match, accountIndex
				 // ends on the last one.
				 for (int i = 0; i < listData.size(); i++) {
					 String aac001f=(String)listData.get(i).get("BOUNDCARD");
			                if(aac001qh.equals(aac001f)){
			                	listData.get(i).put("SELECTPIC",imageview2 );
			                	accountIndex = i + 1;
			                }else{
			                	listData.get(i).put("SELECTPIC",imageview1 );
			                }
			            }
				 // Only the bound rows count toward paging, not the added own row. Example: 20
				 // rows meets countPerPage, so currentPageNumber goes from 0 to 1.
				 int rowNumber = rowDat.size();	
				 
				 oldPageNumber = currentPageNumber;
						 
				if(rowNumber >= countPerPage){
					 currentPageNumber ++;
				}
				 
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}
		
		if(reqPackage.tagString.equals("BinDinglogin")){
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();//获取返回的详情

			if (appCode == 0) {
				messageStr = "数据获取成功";
			}

			if (appCode != 0) {
				showToast(messageStr);
			} else {
				// putAll runs first, then aac001, pwd and aab034 are overwritten, so these three
				// win over same-named keys in the reply. aab034 takes the reply's aab034_code.
				Map<String, Object> map = parser.getParameters();
				Constant.userInfMap.putAll(map);//保存切换后账号的信息
				Constant.userInfMap.put("aac001", qhAccount);
				Constant.userInfMap.put("pwd", map.get("pwd"));
				Constant.userInfMap.put("aab034",map.get("aab034_code"));
			}
		}
		
		return true;
	}
	
	class onItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The header counts as position 0, so valid taps run from 1 to listData.size() and map to
	 * listData index arg2 - 1.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 只处理列表项的点击，跳过 header 和 footer
			if (arg2 <= 0 || arg2 > listData.size()) {
				return;
			}

			if(accountIndex != 0){					//取消上次选中的状态
				listData.get(accountIndex - 1).put("SELECTPIC", getResources().getDrawable(R.drawable.kong));
			}
			// Example: with accountIndex 2, listData[1] is cleared, and tapping position 3 checks
			// listData[2]. The tapped row's ImageView is also set directly.
			listData.get(arg2 - 1).put("SELECTPIC", getResources().getDrawable(R.drawable.gougou));
			mAdapter.notifyDataSetChanged();
			ImageView ima_qh= (ImageView) arg1.findViewById(R.id.iv_account_inf_detail_indicator);
			ima_qh.setImageResource(R.drawable.gougou);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detailData", (Serializable) listData.get(arg2 - 1));
			qhAccount = (String) listData.get(arg2 - 1).get("BOUNDCARD") ;
			// The check has already moved before the login reply arrives, and it stays moved if
			// that reply reports an error.
			bindingAccountLogin(qhAccount);
			
			// Keeps the tapped position so the next tap clears this row.
			accountIndex = arg2;
		}
	}
}
