/*
 * Runs the login screen of the app: it wires the account field and four buttons, keeps a symmetric
 * key and key id in the "lock" preferences, and shows cached login tips in a WebView. On create it
 * regenerates the key synchronously when the stored id is empty or more than seven days old. It
 * then schedules "querytips" 500 ms later, so sendrequest reads the key id only after it has been
 * written. The forgot-password path sends an async "getIphone" request whose reply comes back
 * through receivedResponse or dataRequestError, matched by tagString. Server tips are written to
 * the "tips" preferences, and the "login" entry is rendered in the WebView.
 */
package com.neusoft.sihelper.login;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;
import com.neusoft.sihelper.util.NeedLoginNoticeActivity;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseNavigationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class LoginActivity extends BaseActivity{

	// Looked up in onCreate but not read anywhere else in this class.
	private View rootView;
	private WebView webview;
	// Set only by the forgot-password branch of onClickEvent; receivedResponse reads this field
	// when storing aac001, because the login branch declares its own local of the same name.
	String Account=null;
	// Filled by initCreateSymmetricKey with a Base64 DES key and persisted under "secretkey" once
	// the server returns a key id.
	private String symmetricKey = "";   //秘钥
	private boolean showAssert = false;
	private String firstlogintips = "";
	// Replaced wholesale by the decrypted body list in sendrequest.
	private ArrayList<HashMap<String, Object>> datalist=new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{//消除NetworkOnMainThreadException
			// initCreateSymmetricKey and sendrequest call HttpRequestService.sendHttpRequest
			// synchronously on the UI thread, so this policy must be installed before either runs.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.activity_login);
		rootView = findViewById(R.id.root);
		webview = (WebView) findViewById(R.id.webview);
		// Color 0 is fully transparent, so the layout behind shows through the tips page.
		webview.setBackgroundColor(0); 
		webview.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		initButton();
			
			//创建 对称密钥，和秘钥id（不存在或超过7天时重新生成）
			SharedPreferences share=getSharedPreferences("lock", 0);
			String secretkeyid=share.getString("secretkeyid", "");
			long keycreatetime=share.getLong("keycreatetime", 0);
			long currentTime=System.currentTimeMillis();
			
			// The limit is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int; a key
			// created 8 days ago gives 691,200,000 and is regenerated. A missing keycreatetime
			// defaults to 0, which also exceeds the limit.
			if("".equals(secretkeyid) || (currentTime-keycreatetime)>1000*60*60*24*7){
				initCreateSymmetricKey();
			}
			
        // Runs through delayRunAction after 500 ms, by which time the key id from
        // initCreateSymmetricKey has already been stored.
        startDelayLanuch(500, "querytips");   //请求初始化数据
		
	}
	
	
	@Override
	public void comeToForeground(boolean comeFromReceiver)
	{
		// Only a foreground switch reported by a receiver launches the notice activity; other
		// foreground returns do nothing here.
		if(comeFromReceiver)
		{
			Log.d(TAG,"login activity 切换到前台");
	
			if(this.navigationController != null)
			{
				BaseNavigationController nav = this.navigationController.get();
				if(nav != null)
				{
					// The launched instance is kept in a static so other code can reach it through
					// Constant.
					Constant.needLoginActivity = (NeedLoginNoticeActivity)nav.launchBackground(NeedLoginNoticeActivity.class,null);
				}
	
			}
		}
	}
	
	//页面初始化
	private void initButton() {
		 // Both flags are inherited from BaseActivity and hide the navigation bar and disable back
		 // on this screen.
		 navBarVisibility = View.GONE;
		 backButtonEnable = false;
		 
		//隐藏键盘
		hiddenKeyboard(R.id.editText3);
		//注册
		Button bt_zc = (Button) findViewById(R.id.bt_zc);
		// The ids of these four buttons are the cases that onClickEvent switches on.
		bt_zc.setOnClickListener(onClickListener);
		//确定
		Button bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(onClickListener);
		//跳过
		Button bt_skip= (Button) findViewById(R.id.button1);
		bt_skip.setOnClickListener(onClickListener);
		//忘记密码
		Button bt_help = (Button) findViewById(R.id.button2);
		bt_help.setOnClickListener(onClickListener);
	
		
	}
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.button1:
			 // Skipping opens the main page without any account or key handling.
			 SimpleActivityLaunchManager.getInstance().lanunch(MainPageActivityGroup.class, null);
			break;
		// 忘记密码
		case R.id.button2:
			EditText aac = (EditText) findViewById(R.id.editText3); // 如果不回退隐藏EditView时再返回LoginActivity时需要Id
			Account = aac.getText().toString();

			// An empty field sends nothing and only shows a toast.
			if (Account != null && !Account.equals("")) {
				sendPhoneNumCmd(Account);
			} else {
				showToast("请先输入医保卡号，再点忘记密码！");
			}
			break;
		case R.id.bt_login:
			hiddenKeyboard(R.id.editText3);
			// 获取账号
			EditText accountEdit = (EditText) findViewById(R.id.editText3); // 如果不回退隐藏EditView时再返回LoginActivity时需要Id
			// This local hides the field, so logging in does not update the Account used by
			// receivedResponse.
			String Account = accountEdit.getText().toString();

			HashMap<String, Object> uparam = new HashMap<String, Object>();
			uparam.put("Account", Account);
			
			Bundle bl=new Bundle();
			// The account is passed as a serializable HashMap under "detailData" to the password
			// page.
			bl.putSerializable("detailData", uparam);
			SimpleActivityLaunchManager.getInstance().lanunch(PasswordInputActivity.class, bl);
			
			break;
		case R.id.bt_zc:
			hiddenKeyboard(R.id.editText3);
			SimpleActivityLaunchManager.getInstance().lanunch(AccountRegisterActivity.class, null);
			break;
		}
	}
	
	// 请求绑定手机号
		private int sendPhoneNumCmd(String aac001) {
			// The request is asynchronous; its result arrives in receivedResponse or
			// dataRequestError, and the "getIphone" tag tells them which request it was.
			dataRequestPackage reqPackage = new dataRequestPackage(
					MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
			reqPackage.host = Constant.serverURL;
			reqPackage.url = "/MyAction.do";
			reqPackage.method = "POST";

			HashMap<String, Object> reqParMap = new HashMap<String, Object>();
			reqParMap.put("method", "getIphone");
			reqParMap.put("aac001", aac001);

			reqPackage.reqParMap = reqParMap;
			reqPackage.reqTimeout = 30;
			reqPackage.tagString = "getIphone";
			dataRequestInterface.getInstance().sendRequest(reqPackage);
			showProgressIndicator(TAG, "数据加载中...");
			// Always returns 1, whatever the send outcome.
			return 1;
		}

		@Override
		public void dataRequestError(Bundle errData,
				dataRequestPackage orginPostPackage) {
			super.dataRequestError(errData, orginPostPackage);
			// The progress indicator shown by sendPhoneNumCmd is closed here on failure.
			dismissProgressIndicator(TAG);
			showToast(errData.getString("errorMessage"));
		}

		@Override
		public Boolean receivedResponse(Bundle respData,
				dataRequestPackage orginPostPackage) {
			// The indicator is dismissed for every response tag, but only "getIphone" is
			// processed; any response returns true.
			dismissProgressIndicator(TAG);
			// 处理绑定手机号
			if (orginPostPackage.tagString.equals("getIphone")) {
				DataCenterParser ret = new DataCenterParser(
						respData.getByteArray("revedData"));
				int iacode = ret.getAppCode();
				String sc = ret.getMessageDetail();
				// Both a nonzero app code and an empty phone number end in the same toast.
				if (iacode == 0) {
					Map<String, Object> uiMap = (Map<String, Object>) ret
							.getParameters();
					String iphone = (String) uiMap.get("AAE005");// 电话号码

					if (iphone != null && !iphone.equals("")) {
						// Account and phone are stored in the shared Constant.userInfMap before
						// the reset page is launched.
						Constant.userInfMap.put("aac001", Account);
						Constant.userInfMap.put("aae005", iphone);
						// 如果绑定了手机号，跳到重置密码页面
						SimpleActivityLaunchManager.getInstance().lanunch(ResetPasswordActivity.class, null);
						
					} else {
						// 如果没有绑定手机号，需要提示用户绑定，再登录
						showToast("您输入的医保卡号有误，或未在医保中心登记手机号");
					}
				} else {
					showToast("您输入的医保卡号有误，或未在医保中心登记手机号");
				}
			}
			return true;
		}
/**
 * 隐藏键盘
 */
private void hiddenKeyboard(int layoutId) {
	EditText textintput = (EditText) findViewById(layoutId);
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	// Hiding uses the EditText's window token, so the id passed in must belong to a view in this
	// layout.
	imm.hideSoftInputFromWindow(textintput.getWindowToken(), 0);
}


@Override
protected  void delayRunAction(String Tag)
{
	// Only the "querytips" tag scheduled in onCreate is handled.
	if(Tag.equals("querytips"))
	{
		sendrequest();
	}
	
}

//创建秘钥的id  和 生成随机的对称密钥
	public void initCreateSymmetricKey(){
		// The header uses key mode "1", unlike the mode "2" used by sendrequest once a key id
		// exists.
		HttpPacketsObject packets = new HttpPacketsObject();
		packets.setUserid("x");
		packets.setServiceid("9001010001");
		packets.setEncryptkeymode("1");
		packets.setBodyencryptedflag("1");
		packets.setHeaderencryptedflag("1");
		packets.setSrcsysauthtype("1");
		packets.setSrcsystoken("1233333321");
		packets.setUserauthtype("1");
		packets.setSecretkeyid("x");
		packets.setUsertoken("x");
		packets.setBatchno("x");
		packets.setSrcmsgid("x");
		packets.setDesmsgid("x");
		HashMap<String, String> hm = new HashMap<String, String>();
		try {
			// If key generation throws, "secretkey" is left out of the body, but the request is
			// still sent.
			symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(), Base64.NO_WRAP);  //生成秘钥
			hm.put("secretkey", symmetricKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
		 // The device id is sent with the new key in the same body.
		 String machineid =TelephonyMgr.getDeviceId(); // 获取设备唯一标识ID
		 hm.put("machineid",machineid);
		 
		JSONObject jsonobj=HttpRequestService.sendHttpRequest(this,packets, hm);
		JSONObject psppilot = null;     //头部
		JSONObject pspbody=null;		//包体数据
		if(jsonobj != null){
			try {
				// optJSONObject returns null for a missing "pspenv", so the stored key and id stay
				// unchanged.
				JSONObject psonEnv = jsonobj.optJSONObject("pspenv");
				psppilot=null;
				pspbody = null;
				if(psonEnv !=null){
				 psppilot = psonEnv.optJSONObject("psppilot");
				 pspbody = psonEnv.optJSONObject("pspbody");
				
					String statuscode=psppilot.optString("statuscode");
					// Only this status leads to the decrypted body being read; any other status
					// shows the server's statusmessage as a toast.
					if("900000".equals(statuscode)){
						ArrayList<HashMap<String, Object>> array=HttpRequestService.decryptBodyData(this,psppilot,pspbody);
						if(array.size()>0){
							
							String secretkeyid = "";
							// A missing key id is stored as "", so the seven-day check in onCreate
							// regenerates it on the next launch.
							if(array.get(0).get("secretkeyid") == null){
								secretkeyid = "";
							}else{
								secretkeyid = array.get(0).get("secretkeyid").toString();
							}
							
							SharedPreferences share=getSharedPreferences("lock", 0);
							SharedPreferences.Editor edit=share.edit();
							edit.putString("secretkeyid", secretkeyid);
							edit.putString("secretkey", symmetricKey);
							edit.putLong("keycreatetime", System.currentTimeMillis());
							// All three values are written in one commit, so the id, key and
							// timestamp always change together.
							edit.commit();
						}
					}else{
						//数据为空或业务异常码非成功
						Toast.makeText(this, psppilot.optString("statusmessage") ==null?"":psppilot.optString("statusmessage"), Toast.LENGTH_LONG).show();
					}
				}
		} catch (Exception e) {
			// Exceptions, including a null psppilot, are only printed, and the key is not stored.
			e.printStackTrace();
} 
		}
}
	
	/**
	 * 发送请求，获取登录提示信息
	 */
	public void sendrequest()
	{
		 
		 HttpPacketsObject httpPacketsObject = new HttpPacketsObject();

		 

		 SharedPreferences share=getSharedPreferences("lock", 0);
		 
		 //设置数据包头部的 userid 为用户记录ID，未登录时传空字符串
		 httpPacketsObject.setUserid("");   
		 //设置数据包头部的 serviceid 为业务请求编号
		 httpPacketsObject.setServiceid("8008010009");
		 
		 //设置数据包头部的 encryptkeymode 为密钥传输方式1-系统初始化模式（安全辅助装置方式）2-运行模式（加密机方式）
		 httpPacketsObject.setEncryptkeymode("2");
		 
		 //设置数据包头部的 bodyencryptedflag 为数据包体是否加密标示 1-是 0-否
		 httpPacketsObject.setBodyencryptedflag("1");
		 
		 //设置数据包头部的headerencryptedflag为数据包头部是否加密标示1-是 0-否
		 httpPacketsObject.setHeaderencryptedflag("1");
		 
		 //设置数据包头部的  srcsysauthtype 为源系统身份认证方式 （1-用时间戳签名的源系统身份认证）
		 httpPacketsObject.setSrcsysauthtype("1");
		 
		 //设置数据包头部的 srcsystoken 为源系统应用标志
		 httpPacketsObject.setSrcsystoken("1233333321");
		 
		 //设置数据包头部的 userauthtype 为用户签名方式（默认请传0）
		 httpPacketsObject.setUserauthtype("0");
		 
		 //设置数据包头部的 secretkeyid 为秘钥ID
		 String secretkeyid=share.getString("secretkeyid", "");
		 // Relies on initCreateSymmetricKey having stored the id; otherwise "" is sent.
		 httpPacketsObject.setSecretkeyid(secretkeyid);
		 
		 //设置数据包头部的 usertoken 为用户签名
		 httpPacketsObject.setUsertoken("");
		 
		 //设置数据包头部的 batchno为动静态块批次号
		 httpPacketsObject.setBatchno("x");
		 
		 //设置数据包头部的 srcmsgid 为源系统消息ID
		 httpPacketsObject.setSrcmsgid("x");
		 
		 //设置数据包头部的 desmsgid 为目标系统消息ID
		 httpPacketsObject.setDesmsgid("x");
		 
		 //设置数据包头部的 districtid 为地市编码
		 httpPacketsObject.setDistrictid("");
		 
		 //包体数据
		 HashMap<String, String> hm = new HashMap<String, String>();
		 
		 //设置源系统id
		 hm.put("srcsysid", CommonConstant.SRCSYSID);
		 
		//调用网络层的方法，请求数据
		 JSONObject jsonobj=HttpRequestService.sendHttpRequest(this,httpPacketsObject, hm);
		 JSONObject psppilot;     //头部
		 JSONObject pspbody;		//包体数据
		 
		// With no response, the WebView falls back to tips cached by an earlier successful run.
		if(jsonobj==null){
			SharedPreferences loginshare=getSharedPreferences("tips", 0);
		      String logintips = loginshare.getString("login", null);
		      
		      if(logintips != null && !logintips.equals("")){
		    	  // "%" must be escaped before "#": "50%#" becomes "50%25%23", whereas the reverse
		    	  // order would turn the new "%23" into "%2523".
		    	  webview.loadData(logintips.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
		      }
		}else{
			try {
				// getJSONObject throws when "pspenv" is missing, so control goes to the catch
				// block.
				JSONObject psonEnv =  jsonobj.getJSONObject("pspenv");  
        	      psppilot = null;
        	      pspbody = null;
        	      if(psonEnv != null){
        	     psppilot = psonEnv.getJSONObject("psppilot");
        	     pspbody = psonEnv.getJSONObject("pspbody");
        	      }else{
						// Returning from inside the try still runs the finally block, so cached
						// tips are shown anyway.
						return;
        	      }
        	      
        	      //读取信息，判断返回码，进行相应的交互处理
        	      String statuscode=psppilot.optString("statuscode");
						if("900000".equals(statuscode)){
							SharedPreferences loginshare=getSharedPreferences("tips", MODE_WORLD_READABLE);
						    SharedPreferences.Editor loginshareEdit=loginshare.edit();
						    datalist = HttpRequestService.decryptBodyData(this,psppilot,pspbody);
						
						    // Each entry becomes one preference keyed by dickey; entries with an
						    // empty dickey are skipped, and a later duplicate key overwrites an
						    // earlier one.
						    for(int k=0;k<datalist.size();k++){
						        	 Map<String, Object> map=datalist.get(k);
						        	 String dickey ="";
						        	 String dicvalue="";
						        	 if(map.get("dickey") == null){
						        		 dickey = "";
						        	 }else{
						        		 dickey = map.get("dickey").toString();
						        	 }
						        	if(map.get("dicvalue") == null){
						        		dicvalue = "";
						        	 }else{
						        		 dicvalue = map.get("dicvalue").toString();
						        	 }
						        	if(!dickey.equals("")){
						        	 loginshareEdit.putString(dickey, dicvalue);
						        	 loginshareEdit.commit();	
						        	}
						        	
						    }
						    // Both outcomes close the indicator, which has no matching show call
						    // in this class.
						    dismissProgressIndicator(TAG);//关闭进度条
						}else{
							dismissProgressIndicator(TAG);//关闭进度条
							if(psppilot.optString("statusmessage") != null){
								String messagedetail = psppilot.optString("statusmessage");
							}
						}
			} catch (Exception e) {
				dismissProgressIndicator(TAG);//关闭进度条
				e.printStackTrace();
		      } finally {
					// Runs on success, failure and exception alike, so the "login" tip just saved,
					// or any older cached one, is always displayed.
					SharedPreferences loginshare=getSharedPreferences("tips", 0);
					String logintips = loginshare.getString("login", null);
					if(logintips != null && !logintips.equals("")){
						webview.loadData(logintips.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
					}
				}
		   }
	}
}
