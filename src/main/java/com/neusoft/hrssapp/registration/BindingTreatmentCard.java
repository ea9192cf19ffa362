/*
 * Shows patient details passed in by the launching screen and lets the user either bind an
 * existing treatment card by typing its number or apply for a new card, posting the details to a
 * remote service. A click shows a progress indicator and calls startDelayLanuch with a tag;
 * delayRunAction checks the same tag strings and calls sendrequest with the matching button id. On
 * a success status, sendrequest decrypts the response body, returns it to the caller with result
 * code 2 and closes the screen. Otherwise it shows a toast with the server message or a network
 * error.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class BindingTreatmentCard extends BaseActivity {

	/**
	 * Replaced by the decrypted body only on success, and then handed back to the caller under the
	 * "dataList" key.
	 */
	private ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();//存储网络请求返回的数据
	private ImageView back_btn;
	private TextView hospnameView,typeView,outpatientNameView;
	private EditText outpatientIdView;
	private Button bingdingView,applyView;
	/**
	 * hospid, hospname, outpatientid, outpatientname, idno, birthdate and phone are overwritten
	 * from the intent extras in onCreate; nation, nationality and address keep these initial
	 * values and are sent as they are.
	 */
	private String outpatientid="",hospid="8710007",hospname="昆明医科大学第二附属医院",outpatientname="",idno="",birthdate="",
			sex="",nation="中国",nationality="86",address="云南省昆明市",phone="";
	private Bundle bul = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_treatment_card);
		setTitle("绑卡");
		
		// The launching intent must carry extras, including "sex", or the calls below fail.
		bul = getIntent().getExtras();
		hospname=bul.getString("hospname");
		outpatientid=bul.getString("outpatientid");
		outpatientname=bul.getString("outpatientname");
		hospid=bul.getString("hospid");
		phone=bul.getString("phone");
		birthdate=bul.getString("birthdate");
		// Only the code "1" maps to 男; any other value, for example "2", maps to 女.
		if(bul.getString("sex").equals("1"))
		{
			sex="男";
		}
		else
		{
			sex="女";
		}
		idno=bul.getString("idno");
		initview();
	}
	private void initview()
	{
		bingdingView=(Button)findViewById(R.id.bingdingView);
		applyView=(Button)findViewById(R.id.applyView);
		typeView=(TextView)findViewById(R.id.typeview);
		outpatientIdView=(EditText)findViewById(R.id.outpatientIdView);
		outpatientNameView=(TextView)findViewById(R.id.outpatientNameView);
		outpatientNameView.setText(outpatientname);
		hospnameView=(TextView)findViewById(R.id.hospnameView);
		hospnameView.setText(hospname);
		
		back_btn=(ImageView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new onClickListener());
		
		bingdingView.setOnClickListener(new onClickListener());
		applyView.setOnClickListener(new onClickListener());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the screen; the method returns false for every key, so no key event is
		// reported as consumed.
		return false;
	}
	@Override
	protected void delayRunAction(String tag) {
		// The tags match the strings passed to startDelayLanuch in onClick, and each one picks the
		// button id that sendrequest uses to decide whether to send the typed card number.
		if (tag.equals("bingdingView")) {
			//绑卡
			sendrequest(R.id.bingdingView);
		}
		if (tag.equals("applyView")) {
			//申请就诊卡
			sendrequest(R.id.applyView);
		}
	}
	
	public void sendrequest(int type) {
		// 处理网络请求业务逻辑
		// 1.配置包头信息
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		// secretkeyid comes from the private "lock" preferences and is sent as an empty string
		// when it was never stored.
		SharedPreferences share=getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020012");//绑卡服务号
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid=share.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");

		// 2.包体的操作
		HashMap<String, String> input = new HashMap<String, String>();
		// 2.1配置正文
		input.put("hospid", hospid);// 院区ID
		input.put("idno", idno);//身份证号
		input.put("outpatientname",outpatientname);//姓名
		input.put("birthdate", birthdate);//出生日期
		input.put("sex", sex);//性别
		input.put("nation", nation);//民族
		input.put("nationality", nationality);//国籍
		input.put("address", address);//地址
		input.put("phone", phone);//手机号
		// Binding sends the number read from the EditText in onClick; applying, or any other id,
		// sends an empty outpatientid.
		if(type==R.id.bingdingView)
		{
			input.put("outpatientid", outpatientid);//病历号	或卡号	
		}
		else if(type==R.id.applyView)
		{
			input.put("outpatientid", "");//病历号	或卡号	
		}
		else 
		{
			input.put("outpatientid", "");//病历号	或卡号	
		}

		// 3.处理返回的数据 input 是正文
		JSONObject returnJson = HttpRequestService.sendHttpRequest(
				this, httpPacketsObject, input);
		// A null reply is treated the same as a network failure.
		if (returnJson != null) {
			try {
				// getJSONObject throws when a key is missing, so a reply without pspenv, psppilot
				// or pspbody ends in the catch block and the network-error toast.
				JSONObject packetsJson = returnJson
						.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson
							.getJSONObject("pspbody");
					String statuscode = pilotJson
							.optString("statuscode");
					// Only status "900000" counts as success, and the body is decrypted only in
					// that case.
					if ("900000".equals(statuscode)) {

						// 获取数据
						dataList = HttpRequestService
								.decryptBodyData(this, pilotJson,
										bodyJson);
						// 3.1 包体数据的处理
						dismissProgressIndicator(TAG);
						//返回值给就诊人列表
						Intent it = new Intent();
						Bundle bu = new Bundle();
				        bu.putSerializable("dataList",dataList); 
				        it.putExtras(bu);
				        // Result code 2 tells the caller that dataList is in the bundle.
				        setResult(2,it);
						Toast.makeText(this, "绑定或者申请成功!", Toast.LENGTH_LONG).show();
						finish();
					} else {
						// 获取包头出错信息
						dismissProgressIndicator(TAG);
						// Shows the server's statusmessage, which optString returns as an empty
						// string when the key is absent.
						Toast.makeText(
								this,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"),
										Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				// Any failure here, including one inside decryptBodyData, still dismisses the
				// indicator before showing the toast.
				dismissProgressIndicator(TAG);
				Toast.makeText(this, "网络出错，请稍后再试！",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else {
			dismissProgressIndicator(TAG);
			Toast.makeText(this, "网络出错，请稍后再试！",
					Toast.LENGTH_LONG).show();
		}
	}

	class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_btn://返回
				finish();
				break;
			case R.id.bingdingView://绑卡
				// Appending "" converts the Editable to a String; when the field is empty, the
				// toast names the expected input from typeView's label and no request is
				// scheduled.
				outpatientid=outpatientIdView.getText()+"";
				if(outpatientid.equals(""))
				{
					Toast.makeText(BindingTreatmentCard.this, "请输入"+typeView.getText(), Toast.LENGTH_LONG).show();
				}
				else
				{
					showProgressIndicator(TAG, "数据加载中...");
					startDelayLanuch(500, "bingdingView");
				}
				break;
			case R.id.applyView://申请就诊卡
				// Applying needs no card number, so nothing is checked before the request is
				// scheduled.
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(500, "applyView");
				break;
			}
		}
		
	}
}
