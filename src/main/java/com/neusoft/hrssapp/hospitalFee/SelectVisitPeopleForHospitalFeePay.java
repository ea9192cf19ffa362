/*
 * A screen for choosing which family member is the patient for a hospital fee payment. It loads
 * the current user's family members into a grid after a short delay, and reloads them when the
 * MEMBER_ADD_ZJ message arrives. Tapping a member stores that member's map and, after another
 * delay, asks the server whether the person has a patient record at the chosen hospital. If a
 * record exists, the first record's id opens OutpatientList. If not, BindTreatmentCard is opened
 * for a result, and onActivityResult with request code 2 continues to OutpatientList once it
 * returns an outpatientid.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.registration.FamilyMemberUtil;
import com.neusoft.hrssapp.registration.SelectRelationship;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectVisitPeopleForHospitalFeePay extends BaseActivity {
	/**
	 * This list backs the grid adapter directly, so it is cleared and refilled in place and the
	 * adapter is notified; assigning a new list object would leave the adapter showing the old
	 * one.
	 */
	private ArrayList<HashMap<String, Object>> familyMember_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Appending the class string makes this name distinct from names other classes build the same
	 * way; initView registers it, and UIMessageHandler reloads the member list when it arrives.
	 */
	public static String MEMBER_ADD_ZJ = "MEMBER_ADD_ZJ" + SelectVisitPeopleForHospitalFeePay.class.toString();
	private SimpleAdapter adapter;
	private GridView select_grid_member;
	/**
	 * Each grid tap sets this to the tapped row's map; sentDataRequest2 and onActivityResult read
	 * it afterwards.
	 */
	HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();
	/**
	 * These stay empty when no parameterBundle is passed in, and are forwarded unchanged to
	 * BindTreatmentCard and OutpatientList.
	 */
	private String hospid = "";
	private String hospname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_member);
		createTitle("选择就诊人");
		// 从上页面获得的参数集合
		Bundle parameterBundle = getIntent().getBundleExtra("parameterBundle");
		// 获得上页面传递过来的参数
		if (parameterBundle != null) {
			// Bundle.getString returns null for an absent key, so these fields can become null
			// here.
			hospid = parameterBundle.getString("hospid");
			hospname = parameterBundle.getString("hospname");
		}
		// initView must run before the delayed load, because sentDataRequest1 calls
		// notifyDataSetChanged on the adapter it creates.
		initView();
		showProgressIndicator(TAG, "正在加载中......");
		// sentDataRequest1 runs after 1000 ms through delayRunAction with this tag, and it
		// dismisses the indicator shown above on each of its exit paths.
		startDelayLanuch(1000, "queryVisitPeoples");
		// 创建导航栏右侧按钮，本页面用于添加家庭成员
		ImageButton ImageButtonRight = new ImageButton(this);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.nav_rt);
		ImageButtonRight.setImageDrawable(rightDrawable);
		// Alpha 0 hides the button's default background, so only the icon shows.
		ImageButtonRight.getBackground().setAlpha(0);
		ImageButtonRight.setId(1);
		ImageButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the grid holds 8 or more entries, a toast is shown and the add page is not
				// opened.
				if (familyMember_list != null && familyMember_list.size() >= 8) {
					showToast("一个人只允许添加7个家庭成员！");
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("frompage", "SelectVisitPeopleForHospitalFeePay");
				// The page opened here receives the loaded members in the form
				// FamilyMemberUtil.getPeopleInfo builds, plus a frompage string naming this class.
				bundle.putSerializable("peopleInfo", FamilyMemberUtil.getPeopleInfo(familyMember_list));
				intent.putExtra("bundle", bundle);
				intent.setClass(SelectVisitPeopleForHospitalFeePay.this, SelectRelationship.class);
				startActivity(intent);
			}
		});
		// The button reaches the base activity through its rightButton field.
		rightButton = ImageButtonRight;
	}

	public void initView() {
		// Registering this name is what lets UIMessageHandler receive the reload message.
		addMessage(MEMBER_ADD_ZJ);
		select_grid_member = (GridView) findViewById(R.id.select_grid_member);
		// 生成适配器的Item和动态数组对应的元素
		adapter = new SimpleAdapter(this, familyMember_list, R.layout.select_relationship_griditem, new String[] { "itemUnSelectedImage", "relationAndName" }, new int[] { R.id.iv_app_center_item_image, R.id.relationship });
		// GridView添加适配器
		select_grid_member.setAdapter(adapter);
		// The adapter fills each row's image and text from the itemUnSelectedImage and
		// relationAndName keys, so the maps put into familyMember_list must carry those keys; a
		// tap's position indexes that same list.
		select_grid_member.setOnItemClickListener(new myOnItemClickListener());
	}

	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		String name = msg.getData().getString("name");
		if (name.equals(MEMBER_ADD_ZJ)) {
			showProgressIndicator(TAG, "正在加载......");
			// This reload uses a shorter 300 ms delay than the first load, and it goes through the
			// same queryVisitPeoples path.
			startDelayLanuch(300, "queryVisitPeoples");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void delayRunAction(String delayTag) {
		// Only the two tags scheduled in this class are handled; any other tag is ignored.
		if (delayTag.equals("queryVisitPeoples")) {
			sentDataRequest1();
		} else if (delayTag.equals("queryVisitPeopleInfo")) {
			sentDataRequest2();
		}
	}

	// 查询就诊人信息
	private void sentDataRequest1() {
		// secretkeyid falls back to an empty string when the "lock" preferences have never stored
		// it.
		SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
		HttpPacketsObject hpo = new HttpPacketsObject();
		hpo.setUserid("");
		// Both requests set the same header fields; only the service id and the data map differ
		// between them.
		hpo.setServiceid("8008010001");
		hpo.setEncryptkeymode("2");
		hpo.setBodyencryptedflag("1");
		hpo.setHeaderencryptedflag("1");
		hpo.setSrcsysauthtype("1");
		hpo.setSrcsystoken("1233333321");
		hpo.setUserauthtype("0");
		String secretkeyid = sp.getString("secretkeyid", "");
		hpo.setSecretkeyid(secretkeyid);
		hpo.setUsertoken("");
		hpo.setBatchno("x");
		hpo.setSrcmsgid("x");
		hpo.setDesmsgid("x");
		hpo.setDistrictid("");

		// The member query is keyed by the logged-in user's aac002 and aac003 values from
		// Constant.userInfMap.
		String aac002 = (String) Constant.userInfMap.get("aac002");
		String aac003 = (String) Constant.userInfMap.get("aac003");
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("aac002", aac002);
		dataMap.put("aac003", aac003);
		// 当网络异常或返回异常数据时，程序出异常，会弹出FC
		try {
			JSONObject resultJson = HttpRequestService.sendHttpRequest(this, hpo, dataMap);
			// A null response ends the load quietly, and the grid keeps whatever it showed before.
			if (resultJson == null) {
				dismissProgressIndicator(TAG);
				return;
			} else {
				// org.json's getJSONObject throws JSONException when the key is missing or not an
				// object, so a missing envelope or pilot ends in the catch block.
				JSONObject jsonObject = resultJson.getJSONObject("pspenv");
				if (jsonObject == null) {
					dismissProgressIndicator(TAG);
					return;
				}
				JSONObject psppilot = jsonObject.getJSONObject("psppilot");
				// statuscode 返回码 900000 处理成功
				String statuscode = psppilot.get("statuscode") == null ? "" : psppilot.get("statuscode").toString();
				String statusmessage = psppilot.optString("statusmessage") == null ? "" : psppilot.optString("statusmessage");
				// Only status 900000 counts as success; any other code closes the indicator
				// without a message.
				if ("900000".equals(statuscode)) {
					dismissProgressIndicator(TAG);
					JSONObject psbody = jsonObject.getJSONObject("pspbody");
					HashMap<String, Object> returnMap = HttpRequestService.decryptBodyDataForSelectVisitPeople(this, psppilot, psbody);
					// The list is cleared only after the body has been decrypted, so a failed send
					// or decrypt leaves the previous members on screen.
					familyMember_list.clear();
					ArrayList<HashMap<String, Object>> returnlist = FamilyMemberUtil.dealQueryFamilyMemberReturn(returnMap);
					for (HashMap<String, Object> returnMap2 : returnlist) {
						familyMember_list.add(returnMap2);
					}
					adapter.notifyDataSetChanged();
				} else {
					dismissProgressIndicator(TAG);
					return;
				}
			}
		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			return;
		}
	}

	// 根据就诊人信息查询人员信息
	private void sentDataRequest2() {
		SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
		HttpPacketsObject hpo = new HttpPacketsObject();
		hpo.setUserid("");
		hpo.setServiceid("8008020005");
		hpo.setEncryptkeymode("2");
		hpo.setBodyencryptedflag("1");
		hpo.setHeaderencryptedflag("1");
		hpo.setSrcsysauthtype("1");
		hpo.setSrcsystoken("1233333321");
		hpo.setUserauthtype("0");
		String secretkeyid = sp.getString("secretkeyid", "");
		hpo.setSecretkeyid(secretkeyid);
		hpo.setUsertoken("");
		hpo.setBatchno("x");
		hpo.setSrcmsgid("x");
		hpo.setDesmsgid("x");
		hpo.setDistrictid("");

		// Each field falls back to "" when the selected map lacks it; for example, a member with
		// no phonenumber entry passes phone as "" to BindTreatmentCard.
		String outpatientname = selected_familyMemberMap.get("membername") == null ? "" : selected_familyMemberMap.get("membername").toString();
		String idno = selected_familyMemberMap.get("idnumber") == null ? "" : selected_familyMemberMap.get("idnumber").toString();
		String phone = selected_familyMemberMap.get("phonenumber") == null ? "" : selected_familyMemberMap.get("phonenumber").toString();
		String sextype = selected_familyMemberMap.get("sextype") == null ? "" : selected_familyMemberMap.get("sextype").toString();
		String birthdate = selected_familyMemberMap.get("birthday") == null ? "" : selected_familyMemberMap.get("birthday").toString();

		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Only the hospital id, name and id number go to the server; phone, sex and birth date are
		// kept for the binding screen.
		dataMap.put("hospid", hospid);
		dataMap.put("outpatientname", outpatientname);
		dataMap.put("idno", idno);
		// 当网络异常或返回异常数据时，程序出异常，会弹出FC
		try {
			JSONObject resultJson = HttpRequestService.sendHttpRequest(this, hpo, dataMap);
			if (resultJson == null) {
				return;
			} else {
				JSONObject jsonObject = resultJson.getJSONObject("pspenv");
				if (jsonObject == null) {
					return;
				}
				JSONObject psppilot = jsonObject.getJSONObject("psppilot");
				// statuscode 返回码 900000 处理成功
				String statuscode = psppilot.get("statuscode") == null ? "" : psppilot.get("statuscode").toString();
				String statusmessage = psppilot.optString("statusmessage") == null ? "" : psppilot.optString("statusmessage");
				if ("900000".equals(statuscode)) {
					JSONObject psbody = jsonObject.getJSONObject("pspbody");
					// The body is decrypted only after a success status, so a failure there ends in
					// the catch block and shows the network message.
					ArrayList<HashMap<String, Object>> returnArray = HttpRequestService.decryptBodyData(this, psppilot, psbody);
					dismissProgressIndicator(TAG);
					// An empty result means the person has no patient record at this hospital. The
					// server message is shown and the binding screen opens with request code 2,
					// with outpatientid, nation, nationality and address left empty.
					if (returnArray.isEmpty()) {
						Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
						String membertype = selected_familyMemberMap.get("membertype") == null ? "" : selected_familyMemberMap.get("membertype").toString();
						String sipersonno = selected_familyMemberMap.get("minumber") == null ? "" : selected_familyMemberMap.get("minumber").toString();
						String nation = "";
						String nationality = "";
						String address = "";
						Intent intent = new Intent(SelectVisitPeopleForHospitalFeePay.this, BindTreatmentCard.class);
						Bundle b = new Bundle();
						b.putString("hospid", hospid);
						b.putString("hospname", hospname);
						b.putString("outpatientid", "");
						b.putString("outpatientname", outpatientname);
						b.putString("sipersonno", sipersonno);
						b.putString("idno", idno);
						b.putString("sextype", sextype);
						b.putString("membertype", membertype);
						b.putString("nation", nation);
						b.putString("nationality", nationality);
						b.putString("address", address);
						b.putString("phone", phone);
						b.putString("birthdate", birthdate);
						intent.putExtras(b);
						this.startActivityForResult(intent, 2);
						dismissProgressIndicator(TAG);
					} else {
						// When several records come back, only the first record's outpatientid is
						// used.
						String outpatientid = returnArray.get(0).get("outpatientid") == null ? "" : returnArray.get(0).get("outpatientid").toString();
						// 默认进入第一条信息
						// 进入选择门诊列表
						Bundle b = new Bundle();// 新建Bundle对象
						b.putString("hospid", hospid);
						b.putString("hospname", hospname);
						b.putString("outpatientid", outpatientid);
						b.putString("outpatientname", outpatientname);
						b.putSerializable("selected_familyMemberMap", selected_familyMemberMap);
						// The selected member map travels as a Serializable together with the
						// hospital and patient ids.
						SimpleActivityLaunchManager.getInstance().lanunch(OutpatientList.class, b);
					}
				} else {
					dismissProgressIndicator(TAG);
					// For a non-success status, the server's statusmessage is shown, or an empty
					// toast if the server sent none.
					Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			// Any exception thrown inside the try, whether from the request, the JSON parsing or
			// the decryption, shows the same generic network message.
			Toast.makeText(this, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * As an inner class, this listener writes selected_familyMemberMap on the enclosing activity.
	 */
	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where the click happened
				View view, // The view within the AdapterView that was clicked (this will be a view provided by the adapter)
				int position, // The position of the view in the adapter
				long id // The row id of the item that was clicked
		) {
			// 选中一个就诊人
			selected_familyMemberMap = familyMember_list.get(position);
			// The selection is stored before the 1000 ms delay, so a second tap before the query
			// runs replaces the member that query will read.
			showProgressIndicator(TAG, "正在加载......");
			startDelayLanuch(1000, "queryVisitPeopleInfo");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 comes only from the BindTreatmentCard launch in sentDataRequest2.
		case 2:
			// A cancel that returns no data is ignored silently; a cancel that returns data is
			// still processed below.
			if (resultCode == RESULT_CANCELED && data == null) {
				break;
			}
			boolean isErrorflag = false;
			String errormessage = "";
			if (data != null) {
				if (data.getExtras() != null) {
					Bundle extras = data.getExtras();
					ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) extras.getSerializable("dataList");
					// The returned extras must hold a "dataList" with at least one map, and the
					// first map's outpatientid decides the next step.
					HashMap<String, Object> returnMap = dataList.get(0);

					// 就诊人ID
					String outpatientid = (String) (returnMap.get("outpatientid") == null ? "" : returnMap.get("outpatientid"));
					// 如果正常获得的门诊信息那么outpatientid不为空 ，执行下一步，否则返回报错信息
					if (!outpatientid.equals("")) {
						// 进入选择门诊列表
						Bundle b = new Bundle();// 新建Bundle对象
						// This uses the same bundle keys as the record-found branch of
						// sentDataRequest2, so OutpatientList is opened the same way from both
						// paths.
						b.putString("hospid", hospid);
						b.putString("hospname", hospname);
						b.putString("outpatientid", outpatientid);
						b.putString("outpatientname", selected_familyMemberMap.get("membername") == null ? "" : selected_familyMemberMap.get("membername").toString());
						b.putSerializable("selected_familyMemberMap", selected_familyMemberMap);
						SimpleActivityLaunchManager.getInstance().lanunch(OutpatientList.class, b);
					} else {
						// An empty outpatientid, missing extras and null data all lead to the same
						// service error toast after the branches.
						isErrorflag = true;
						errormessage = "服务异常，请稍后重试！";
					}
				} else {
					isErrorflag = true;
					errormessage = "服务异常，请稍后重试！";
				}
			} else {
				isErrorflag = true;
				errormessage = "服务异常，请稍后重试！";
			}
			if (isErrorflag) {
				Toast.makeText(this, errormessage, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
