/*
 * Shows one family member's record, which arrives as a serialized map in the intent's "bundle"
 * extra, and lets the user save the default-visit checkbox or delete the member. onCreate reads
 * the ids and the self/member flag into fields, and initview fills the widgets from the same map.
 * Save and delete each show a progress indicator, then use a 500 ms delayed launch whose tag
 * delayRunAction maps to sendrequest or sendrequest2. Both requests use the same service packet
 * and differ only in their input map. On status "900000" the screen posts
 * FamilyMemberMaintain.MEMBER_UPDATE on the internal message bus, sets result 900000 and finishes.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class FamilyMemberUpdate extends BaseActivity{
	
	private EditText personnameView;
	
	private TextView shipView;
	
	private EditText noView;
	
	private EditText phoneView;
	
	private ImageView img;
	
	private Button save_btn;                //保存按钮
	
	private Button delete_btn;              //删除按钮
	
	private CheckBox defaultcheck;
	
	private ImageView back_btn;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a picked
	 * contact from a chosen area.
	 */
	final int PICK_CONTACT = 0;
	final int AREA_CODE = 1;
	
	//统招医保地区编码
	private EditText areaView;

	//统招医保个人编号
	private EditText sipersonnoView;
	
	/**
	 * Stays empty until initdata sets it to "1" or "0" from the checkbox, and sendrequest refuses
	 * to send while it is empty, so initdata must run before the save request.
	 */
	private String default_flag = "";
	
	/**
	 * Filled from the map's "memberid" in onCreate, with "" when that key is absent; both requests
	 * reject "".
	 */
	private String memberid = "";
	
	/**
	 * "1" when the map's membertype is "00", otherwise "2"; "" only if no map was read. A value of
	 * "1" also disables the delete button in initview.
	 */
	private String peopleormember_flag = "";    //是否是本人
	
	/**
	 * For membertype "00" this is the map's memberid, so it equals memberid; for other types it is
	 * the map's "peopleid".
	 */
	private String peopleid="";
	
	/**
	 * Supplies every value initview shows; onCreate replaces it with the map passed in the intent.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member_update);
		
		// With no bundle the screen cannot show anything, so it finishes and returns before
		// initview touches the map.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			selected_familyMemberMap = (HashMap<String, Object>) bundle.getSerializable("selected_familyMemberMap");
			if(selected_familyMemberMap != null){
				// Example: membertype "00" with memberid "17" gives peopleormember_flag "1" and
				// peopleid "17"; membertype "01" with peopleid "5" gives "2" and "5". The
				// membertype key must be present, because equals is called on its value.
				if(selected_familyMemberMap.get("membertype").equals("00")){
					peopleormember_flag = "1";
					peopleid = selected_familyMemberMap.get("memberid") == null ? "" : selected_familyMemberMap.get("memberid").toString();
				}else{
					peopleormember_flag = "2";
					peopleid = selected_familyMemberMap.get("peopleid") == null ? "" : selected_familyMemberMap.get("peopleid").toString();
				}
				
				memberid = selected_familyMemberMap.get("memberid") == null ? "" : selected_familyMemberMap.get("memberid").toString();
			}
		}else{
			Toast.makeText(FamilyMemberUpdate.this, "系统错误", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		initview();
	}


	@SuppressLint("ShowToast")
	private void initview() {
		personnameView = (EditText) findViewById(R.id.personnameView);
		shipView = (TextView) findViewById(R.id.shipView);
		noView = (EditText) findViewById(R.id.noView);
		phoneView = (EditText) findViewById(R.id.phoneView);
		img = (ImageView) findViewById(R.id.img);
		defaultcheck = (CheckBox) findViewById(R.id.defaultcheck);
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
				
		save_btn = (Button) findViewById(R.id.save_btn);
		
		delete_btn = (Button) findViewById(R.id.delete_btn);
		
		back_btn.setOnClickListener(onClickListener);
		save_btn.setOnClickListener(onClickListener);
		delete_btn.setOnClickListener(onClickListener);
		
		// The self record cannot be deleted, so its delete button is disabled and greyed out.
		if(peopleormember_flag.equals("1")){        //如果是个人，则无删除选项
			delete_btn.setEnabled(false);
			delete_btn.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
		}
				
		areaView = (EditText) findViewById(R.id.areaView);
		sipersonnoView = (EditText) findViewById(R.id.sipersonnoView);
		
		// Each value is read through toString, so membername, relation, idnumberShow,
		// phonenumberShow, defaultflag, areano and minumberShow must all be present in the map.
		personnameView.setText(selected_familyMemberMap.get("membername").toString());
		shipView.setText(selected_familyMemberMap.get("relation").toString());
		noView.setText(selected_familyMemberMap.get("idnumberShow").toString());
		phoneView.setText(selected_familyMemberMap.get("phonenumberShow").toString());	
		// The map must hold an Integer resource id under itemUnSelectedImage, because the cast to
		// Integer is unboxed for setBackgroundResource.
		img.setBackgroundResource((Integer) selected_familyMemberMap.get("itemUnSelectedImage"));
		if(selected_familyMemberMap.get("defaultflag").toString().equals("1")){
			defaultcheck.setChecked(true);
		}else{
			defaultcheck.setChecked(false);
		}
		// areano is stored as a code and shown as a city name; for example "5301" is shown as 昆明,
		// and a code not in the table shows as an empty field.
		areaView.setText(transformCity(selected_familyMemberMap.get("areano").toString()));
		sipersonnoView.setText(selected_familyMemberMap.get("minumberShow").toString());
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Opens a picker for a single phone row; the result returns to onActivityResult under
		// PICK_CONTACT.
		case R.id.personimg:
			Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_GET_CONTENT);  
            intent.setType("vnd.android.cursor.item/phone");  
            startActivityForResult(intent, PICK_CONTACT);  
			break;
		case R.id.save_btn:
			// Copies the checkbox into default_flag before the delayed request reads it.
			initdata();
			showProgressIndicator(TAG, "正在加载.....");
			startDelayLanuch(500, "initGetData");
			break;
        case R.id.delete_btn:
            showDialog();
            break;
		// Opens ChoiceCity; its "cityName" extra comes back under AREA_CODE.
		case R.id.areaimg:
			Intent it = new Intent();  
			it.setClass(FamilyMemberUpdate.this, ChoiceCity.class);
			startActivityForResult(it, AREA_CODE);
			break;
		default:
			break;
		}
		
	}
	

	@Override
	protected void delayRunAction(String tag) {
		// The tags must match the strings passed to startDelayLanuch in onClickEvent and
		// showDialog.
		if (tag.equals("initGetData")) {
			sendrequest();
		}else if(tag.equals("deleteFamilyMember")){
			sendrequest2();
		}
	}
	
	//初始化数据
	public void initdata() {	
		if(defaultcheck.isChecked()){
			default_flag = "1";
		}else{
			default_flag = "0";
		}
		
	}
	
	 @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 	// Back finishes the screen directly, and the method returns false for every key.
		 	if(keyCode==KeyEvent.KEYCODE_BACK){
		 		finish();
		 	}
	        return false; 
	}
	 
	/**
	 * Sends the save request. Only the ids, default_flag and the self/member flag are put in the
	 * input map; the name, phone and area fields are not sent.
	 */
	public void sendrequest() {
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		SharedPreferences read = getSharedPreferences("lock", 0);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008010003");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		// The secret key id is read from the "lock" preferences and defaults to "" when it has not
		// been stored.
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		int flag = 0;
		// The checks run in order and the first empty value wins: it shows its toast, finishes the
		// screen and sets flag so that no request is sent.
		if(peopleid.equals("")){         //判断本人id是否为空
			showToast("本人id为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}else if(memberid.equals("")){   //判断是否成员id为空
			showToast("成员id为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}else if(default_flag.equals("")){   //判断默认就诊状态是否为空
			showToast("默认就诊状态为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}else if(peopleormember_flag.equals("")){   //判断是否本人标识是否为空
			showToast("是否是本人为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}
		if(flag != 1){              //可以正常发送
			input.put("member_id", memberid);     
			input.put("people_id", peopleid);     //要更新这个人的
			input.put("default_flag", default_flag);
			input.put("peopleormember_flag", peopleormember_flag);
			// Runs on the thread that called delayRunAction; a null return is taken as a network
			// failure.
			JSONObject JSONReturn = HttpRequestService.sendHttpRequest(this, httpPacketsObject,input);
			if (JSONReturn == null) {
				dismissProgressIndicator(TAG);
				Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!", Toast.LENGTH_LONG).show();
			}
			if (JSONReturn != null) {
				try {
					// 获得消息主体的JSON数据
					JSONObject pspenv = JSONReturn.getJSONObject("pspenv");
					if (pspenv != null) {
						// 获取psppilot部分
						JSONObject psppilot = pspenv.getJSONObject("psppilot");
						// 获取pspbody部分
						pspenv.getJSONObject("pspbody");
						// 获取状态编号
						String statuscode = psppilot.optString("statuscode");
						// Only "900000" counts as success. Any other status shows the server's
						// statusmessage and keeps the screen open so the user can try again.
						if ("900000".equals(statuscode)) {
							MessageBundle msgBundle = new MessageBundle();
							msgBundle.name = FamilyMemberMaintain.MEMBER_UPDATE;
							// The MEMBER_UPDATE message tells any listener on the bus that the
							// member list has changed.
							InternalMessageBus.getInstance().postMessage(msgBundle);
							String showMessage = "";
							if (psppilot.optString("statusmessage") == null) {
								showMessage = "";
							} else {
								showMessage = psppilot.optString("statusmessage");
							}	
							dismissProgressIndicator(TAG);
							setResult(900000);
							Toast.makeText(getApplicationContext(), showMessage, Toast.LENGTH_LONG).show();
							finish();
						} else { 
							String showMessage = "";
							if (psppilot.optString("statusmessage") == null) {
								showMessage = "";
							} else {
								showMessage = psppilot.optString("statusmessage");
							}
							dismissProgressIndicator(TAG);
							Toast.makeText(getApplicationContext(), showMessage,Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					dismissProgressIndicator(TAG);
					Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the delete request. It uses the same packet settings as sendrequest but puts
	 * delete_flag "Y" in place of default_flag, so it does not check default_flag.
	 */
	public void sendrequest2() {  //删除家庭成员
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		SharedPreferences read = getSharedPreferences("lock", 0);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008010003");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();
		int flag = 0;
		// The same first-empty-wins validation as sendrequest, minus the default_flag check.
		if(peopleid.equals("")){    //判断本人id是否为空
			showToast("本人id为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}else if(memberid.equals("")){   //判断是否成员id为空
			showToast("成员id为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}else if(peopleormember_flag.equals("")){   //判断是否本人标识是否为空
			showToast("是否是本人为空，网络错误，请返回重试！");
			flag = 1;
			finish();
		}
		if(flag != 1){      //正常发送
			input.put("member_id", memberid);  
			input.put("people_id", peopleid);     //要删除这个人的
			input.put("delete_flag", "Y");
			input.put("peopleormember_flag", peopleormember_flag);
			JSONObject JSONReturn = HttpRequestService.sendHttpRequest(this, httpPacketsObject,input);
			if (JSONReturn == null) {
				dismissProgressIndicator(TAG);
				Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!", Toast.LENGTH_LONG).show();
			}
			if (JSONReturn != null) {
				try {
					// 获得消息主体的JSON数据
					JSONObject pspenv = JSONReturn.getJSONObject("pspenv");
					if (pspenv != null) {
						// 获取psppilot部分
						JSONObject psppilot = pspenv.getJSONObject("psppilot");
						// 获取pspbody部分
						pspenv.getJSONObject("pspbody");
						// 获取状态编号
						String statuscode = psppilot.optString("statuscode");
						// Success handling is identical to the save path, so the caller sees
						// result 900000 for both a save and a delete.
						if ("900000".equals(statuscode)) {
							MessageBundle msgBundle = new MessageBundle();
							msgBundle.name = FamilyMemberMaintain.MEMBER_UPDATE;
							InternalMessageBus.getInstance().postMessage(msgBundle);
							String showMessage = "";
							if (psppilot.optString("statusmessage") == null) {
								showMessage = "";
							} else {
								showMessage = psppilot.optString("statusmessage");
							}	
							dismissProgressIndicator(TAG);
							setResult(900000);
							Toast.makeText(getApplicationContext(), showMessage, Toast.LENGTH_LONG).show();
							finish();
						} else { 
							String showMessage = "";
							if (psppilot.optString("statusmessage") == null) {
								showMessage = "";
							} else {
								showMessage = psppilot.optString("statusmessage");
							}
							dismissProgressIndicator(TAG);
							Toast.makeText(getApplicationContext(), showMessage,Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					dismissProgressIndicator(TAG);
					Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        switch(requestCode){  
	        case PICK_CONTACT:  
	        	// A cancelled pick returns a result code other than RESULT_OK and leaves the
	        	// fields unchanged.
	        	if (resultCode == RESULT_OK) {  
		                Uri contactData = data.getData(); 
		                @SuppressWarnings("deprecation")
						CursorLoader cursorLoader = new CursorLoader(this,  
		                    contactData, null, null, null, null);  
		                // loadInBackground runs the query synchronously on the calling thread and
		                // returns a cursor over the picked phone row.
		                Cursor c =  cursorLoader.loadInBackground();  
		                if (c.moveToFirst()) {
		                    int id_Idx = c.getColumnIndexOrThrow(Contacts._ID);
		                    // This _ID is the id of the phone data row, so the second query below
		                    // matches it against Phone._ID to read that row's number.
		                    String IdResult = c.getString(id_Idx);  
		                    int column = c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
		                    String name = c.getString(column);
		                    // Stays as the shown placeholder when the phone query finds no row.
		                    String number = "No phone Number";
		                    // 选中的是电话数据行，按数据行 _id 查询号码
		                    Cursor phones = getContentResolver().query(
		                        Phone.CONTENT_URI,
		                        null,
		                        Phone._ID + "=" + IdResult, null, null);
		                    // The loop reads only the first row and then breaks, so it acts as an
		                    // if.
		                    while (phones.moveToFirst()) {
		                        number = phones.getString(phones
		                            .getColumnIndexOrThrow(Phone.NUMBER));
		                        break;                        	
		                    }
		                    phones.close();
		                    personnameView.setText(name);
		                    phoneView.setText(number);
		                }  
		                c.close(); 
	        	}	
	        	break;
	        case AREA_CODE:
	    			// A cancelled ChoiceCity returns no extras and leaves the area field
	    			// unchanged.
	    			if (data != null && data.getExtras() != null) {
	    				String cityName = data.getExtras().getString("cityName");
	    				areaView.setText(cityName);
	    			}
	    			break;
	        default:
	        	break;
	        }
}
	
	/**
	 * Each pattern ".*X.*" matches any name that contains X, and the first match in table order
	 * wins; for example "昆明市" gives "5301", and a name with no match gives "".
	 */
	public String transformCode(String cityname) {
		String code = "";
		String[][] comparison = { { ".*省直.*", "5300" }, { ".*昆明.*", "5301" },
				{ ".*曲靖.*", "5303" }, { ".*玉溪.*", "5304" }, { ".*保山.*", "5305" },
				{ ".*昭通.*", "5306" }, { ".*丽江.*", "5307" }, { ".*普洱.*", "5308" },
				{ ".*临沧.*", "5309" }, { ".*楚雄.*", "5323" }, { ".*红河.*", "5325" },
				{ ".*文山.*", "5326" }, { ".*西双版纳.*", "5328" }, { ".*大理.*", "5329" },
				{ ".*德宏.*", "5331" }, { ".*怒江.*", "5333" }, { ".*迪庆.*", "5334" } };
		for (int v = 0; v < comparison.length; v++) {
			if (cityname.matches(comparison[v][0])) {
				code = comparison[v][1];
				break;
			}
		}

		return code;
	}
	

	/**
	 * The reverse of transformCode. The code must equal a table entry exactly, because matches
	 * requires a whole-string match and the codes hold no regex metacharacters; for example "5325"
	 * gives 红河.
	 */
	public String transformCity(String code) {
		String city = "";
		String[][] comparison = { { "省直", "5300" }, { "昆明", "5301" },
				{ "曲靖", "5303" }, { "玉溪", "5304" }, { "保山", "5305" },
				{ "昭通", "5306" }, { "丽江", "5307" }, { "普洱", "5308" },
				{ "临沧", "5309" }, { "楚雄", "5323" }, { "红河", "5325" },
				{ "文山", "5326" }, { "西双版纳", "5328" }, { "大理", "5329" },
				{ "德宏", "5331" }, { "怒江", "5333" }, { "迪庆", "5334" } };
		for (int v = 0; v < comparison.length; v++) {
			if (code.matches(comparison[v][1])) {
				city = comparison[v][0];
				break;
			}
		}
		return city;
	}
	
	public void showDialog(){
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("你确定要删除该家庭成员吗？");
		// The "取消" button does nothing beyond the dialog's own dismissal.
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Confirmation is on the "确定" button, which starts the delayed "deleteFamilyMember" launch
		// that leads to sendrequest2.
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressIndicator(TAG, "正在处理.....");
				startDelayLanuch(500, "deleteFamilyMember");
			}
		});
		builer.create().show();
	}

}
