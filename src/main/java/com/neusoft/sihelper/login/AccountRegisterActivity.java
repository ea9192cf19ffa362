/*
 * Runs the user registration screen. On creation it requests the list of sub-centres and fills a
 * spinner with each row's NAME value. A click on button1 turns the chosen name into a code and
 * sends a validation request with the two text fields. receivedResponse tells the two replies
 * apart by tagString. A successful validation fills the summary views, copies the person's data
 * into Constant.userInfMap and sets effect to 1, which lets the title-bar button (id 1) or button2
 * open PasswordSettingActivity.
 */
package com.neusoft.sihelper.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册
 */
public class AccountRegisterActivity extends BaseActivity{
	/**
	 * Replaced by the parsed rows when the sub-centre list arrives; each row is read by its "NAME"
	 * key to build the spinner entries.
	 */
	ArrayList<HashMap<String, Object>> aab034List=new ArrayList<HashMap<String,Object>>();
	/**
	 * Only 0 and 1 are assigned; both launch paths in onClickEvent test for exactly 1.
	 */
	int effect=0;
	TextView essor;
	/**
	 * Assigned only when the selected name matches one of the names listed in onClickEvent;
	 * otherwise it keeps its previous value, which is null before the first match.
	 */
	String aab034=null;
	//定义下拉框
	Spinner sp_aab034;
	ArrayList<String> aab034NameList;
	private Button button1;
	private Button button2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_register);				
		createTitle("用户注册");
		// The button gets id 1 in createRightButton, so its clicks reach case 1 of onClickEvent;
		// it starts hidden.
		this.rightButton = createRightButton();
		this.rightButton.setVisibility(View.GONE);	
		
		sp_aab034 = (Spinner)findViewById(R.id.spn_aab034);
		// The reply to this request is what makes button1 visible, so validation cannot start
		// before the list request has been answered.
		sendAAB034ListCmd();
		
		// btValidate and button1 are the same view, so the same listener is set on it twice.
		Button btValidate=(Button)findViewById(R.id.button1);
		button2=(Button)findViewById(R.id.button2);
	    button2.setVisibility(View.GONE);
	    button1=(Button)findViewById(R.id.button1);
	    button1.setVisibility(View.GONE);
		btValidate.setOnClickListener(onClickListener);
		button2.setOnClickListener(onClickListener);
		button1.setOnClickListener(onClickListener);
		essor=(TextView) findViewById(R.id.essor);
		findViewById(R.id.hiddenkey).setOnClickListener(onClickListener);

	}

	/**
	 * 发出注册验证请求
	 * @param aae005 
	 * @param aac001 
	 * @param aab034 分中心编码
	 * @return 
	 */
	private int sendRegisterValidateCmd(String aae005,String aac001,String aab034){
		// Builds a POST to /LoginAction.do with method=registerValidate; the tag "userValidate"
		// routes the reply to the first branch of receivedResponse. The return value is always 1.
		dataRequestPackage reqPackage=new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host=Constant.serverURL;
		reqPackage.url="/LoginAction.do";
		reqPackage.method="POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "registerValidate");
		reqParMap.put("aae005",aae005);
		reqParMap.put("aac001",aac001);
		reqParMap.put("aab034",aab034);
		reqPackage.reqParMap=reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString="userValidate";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}	
	/**
	 * 发出分中心列表查询请求
	 * 
	 * @return
	 */
	private int sendAAB034ListCmd() {
		// Same endpoint as the validation request, with method=getRegion and no other parameters;
		// the tag "aab034List" routes the reply to the second branch of receivedResponse.
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/LoginAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getRegion");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "aab034List";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}
	@Override
	public void dataRequestError(Bundle bundle,dataRequestPackage reqPackage){
		// Clears the progress indicator shown by either send method and shows the error text from
		// the bundle.
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,dataRequestPackage reqPackage){
		// Dismissed before the tag checks, so the indicator is cleared for both kinds of reply.
		dismissProgressIndicator(TAG);
		if(reqPackage.tagString.equals("userValidate")){
			DataCenterParser parser=new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode=parser.getAppCode();
			String errMessage=parser.getMessageDetail();
			// An application code of 0 means success; any other value shows the server's detail
			// message.
			String messageStr=appCode==0?"数据获取成功":errMessage;
			LinearLayout failine=(LinearLayout)findViewById(R.id.failine);
			LinearLayout okline=(LinearLayout)findViewById(R.id.okline);
			// On failure, button2 is hidden again and the message appears in essor inside the
			// failure row.
			if(appCode!=0){
				this.effect=0;
				button2.setVisibility(View.GONE);
				essor.setText(messageStr);
				okline.setVisibility(View.GONE);
				failine.setVisibility(View.VISIBLE);
				
			}else{
				// Unlocks the password-setting screen in onClickEvent. A later failed validation
				// sets it back to 0.
				this.effect=1;
				okline.setVisibility(View.VISIBLE);
				failine.setVisibility(View.GONE);
				// The reply parameters use upper-case keys, such as AAC003 and AAB034.
				Map<String, Object> map=parser.getParameters();

				String aac003 = (String)map.get("AAC003");
				String aac004 = (String)map.get("AAC004");
				String aac006 = (String)map.get("AAC006");
				String aac002 = (String)map.get("AAC002");
				String aab004 = (String)map.get("AAB004");
				String bae916 = (String)map.get("BAE916");
				String aab034_code=(String)map.get("AAB034_CODE");
				String AAB034_NAME=(String)map.get("AAB034");
				((TextView) this.findViewById(R.id.TextView04)).setText(aac003);
				((TextView) this.findViewById(R.id.TextView06)).setText(aab004);
				((TextView) this.findViewById(R.id.TextView09)).setText(bae916);
				((TextView) this.findViewById(R.id.TextView10)).setText(AAB034_NAME);
				// The fields' text is copied as a String, so edits made afterwards do not show
				// through in the map.
				Constant.userInfMap.put("aae005", ((EditText)this.findViewById(R.id.editText3)).getText().toString());
				Constant.userInfMap.put("aac001", ((EditText)this.findViewById(R.id.EditText01)).getText().toString());
				Constant.userInfMap.put("aac002",aac002);
				// Stores the code that was sent with the request, taken from the aab034 field, not
				// a value from the reply.
				Constant.userInfMap.put("aab034_code",aab034);
				Constant.userInfMap.put("aab034_name", AAB034_NAME);
				Constant.userInfMap.put("aac003", aac003);
				Constant.userInfMap.put("aac004", aac004);
				Constant.userInfMap.put("aac006", aac006);
				Constant.userInfMap.put("aab004", aab004);
				Constant.userInfMap.put("bae916", bae916);
				// button2 is shown only after a successful validation.
				button2.setVisibility(View.VISIBLE);
			}
		}
		if(reqPackage.tagString.equals("aab034List")){
			DataCenterParser parser=new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode=parser.getAppCode();
			String errMessage=parser.getMessageDetail();
			String messageStr=appCode==0?"数据获取成功":errMessage;
			if(appCode==0){ //获取分中心列表成功
				// Names are added in row order, so spinner position i shows row i; for example,
				// rows with NAME 昆明 and then 曲靖 put 昆明 at position 0.
				this.aab034List=parser.getRowData();
				aab034NameList=new ArrayList<String>();
				for(int i=0;i<aab034List.size();i++){
					aab034NameList.add(this.aab034List.get(i).get("NAME").toString());
				}
				//将可选内容与ArrayAdapter连接起来
				ArrayAdapter<String> adtAAB034 = new ArrayAdapter<String>(this,
						R.drawable.simple_spinner_item,aab034NameList);
				//设置下拉列表的风格
				adtAAB034.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				//将adapter 添加到spinner中		
				sp_aab034.setAdapter(adtAAB034);
			}else{
				showToast("获取分中心列表失败，"+messageStr);
				
			}
			// Shown after success and after failure alike; with no adapter set, the selection is
			// null and the check in onClickEvent stops the request.
			button1.setVisibility(View.VISIBLE);
		}
		return true;
	}
	/**
	 * 显示错误
	 * @param errorMsg
	 */
	private void showErrorNotice(String errorMsg) {
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.RelativeLayout04);
		rl.setVisibility(View.VISIBLE);
		TextView tvErrorMsg = (TextView) rl.findViewById(R.id.TextView12);
		tvErrorMsg.setText(errorMsg);
	}
	
	/**
	 * 建立标题栏右侧按钮
	 * 
	 * @return
	 */
	private View createRightButton() {
		// The id 1 must match case 1 in onClickEvent. An alpha of 0 makes the button's background
		// fully transparent while the key image stays visible.
		ImageButton button = new ImageButton(this);
		Drawable drawable = getResources().getDrawable(R.drawable.passkey_48);
		button.setImageDrawable(drawable);
		button.getBackground().setAlpha(0);// 0~255透明度值
		button.setId(1);
		button.setOnClickListener(onClickListener);
		return button;
	}

	
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case 1:
			if(effect==1){
				SimpleActivityLaunchManager.getInstance().lanunch(PasswordSettingActivity.class, null);
			}else{
				showToast("请先进行验证！");
			}
			break;
			
		case R.id.button1:
			String aae005 = ((EditText)this.findViewById(R.id.editText3)).getText().toString();
			String aac001 = ((EditText)this.findViewById(R.id.EditText01)).getText().toString();
			// Null when the sub-centre list failed to load and the spinner has no adapter.
			if(sp_aab034.getSelectedItem()==null){
				showToast("获取分中心列表失败");
				break;
			}
			String aab034Name=sp_aab034.getSelectedItem().toString();
			// Turns the displayed name into a fixed four-digit code by exact string match; for
			// example, selecting 昆明 sets aab034 to 5301, which is then sent with the request.
			if(aab034Name.equals("省直")){aab034="5300";}
			if(aab034Name.equals("昆明")){aab034="5301";}
			if(aab034Name.equals("曲靖")){aab034="5303";}
			if(aab034Name.equals("玉溪")){aab034="5304";}
			if(aab034Name.equals("楚雄")){aab034="5323";}
			if(aab034Name.equals("大理")){aab034="5329";}
			if(aab034Name.equals("丽江")){aab034="5307";}
			if(aab034Name.equals("红河")){aab034="5325";}
			if(aab034Name.equals("普洱")){aab034="5308";}
			if(aab034Name.equals("保山")){aab034="5305";}
			if(aab034Name.equals("昭通")){aab034="5306";}
			if(aab034Name.equals("临沧")){aab034="5309";}
			if(aab034Name.equals("文山")){aab034="5326";}
			if(aab034Name.equals("德宏")){aab034="5331";}
			if(aab034Name.equals("怒江")){aab034="5333";}
			if(aab034Name.equals("迪庆")){aab034="5334";}
			if(aab034Name.equals("西双版纳")){aab034="5328";}
	
			sendRegisterValidateCmd(aae005, aac001,aab034);
			break;
		// Clicking the hiddenkey view hides the soft keyboard for that view's window.
		case R.id.hiddenkey:
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.button2:
			// Same gate as case 1, but a failed check shows a message box instead of a toast.
			if(effect==1){
				SimpleActivityLaunchManager.getInstance().lanunch(PasswordSettingActivity.class, null);
			}else{
				showMessageBox(true, "请先登录");
			}
			break;
		default:
			break;
		}
	}

}
