/*
 * Lets the user either bind a typed outpatient card number to a hospital or apply without one,
 * then hands the server's decrypted reply back to the calling screen. onCreate copies the patient
 * and hospital details from the Intent extras into fields. A button click checks input, shows a
 * progress indicator and schedules a tagged delayed action through the base class; delayRunAction
 * routes that tag to sendrequest. sendrequest builds the request header and body from the fields
 * and waits for the returned JSON. On success it sets result code 2 with the decrypted list and
 * finishes.
 */
package com.neusoft.hrssapp.hospitalFee;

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

public class BindTreatmentCard extends BaseActivity {

	/**
	 * Replaced by the decrypted response body on success and passed back to the caller as a
	 * Serializable extra.
	 */
	private ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private Button bingdingView;
	private EditText outpatientIdView;
	private TextView outpatientNameView;
	private ImageView back_btn;
	private Button applyView;
	private TextView typeView;
	/**
	 * Comes from the extras at first, but a bind click overwrites it with the text typed into
	 * outpatientIdView.
	 */
	private String outpatientid = "";
	private String hospid = "";
	private String hospname = "";
	private String outpatientname = "";
	private String sipersonno = "";
	private String idno = "";
	private String birthdate = "";
	private String sex = "";
	String sextype = "";
	private TextView hospnameView;
	/**
	 * Fixed values sent in every request body, alongside address, which this class never changes
	 * from empty.
	 */
	private String nation = "中国";
	private String nationality = "86";
	private String address = "";
	private String phone = "";
	private Bundle bul = null;
	private String membertype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_treatment_card_hos);
		createTitle("绑卡");
		// getString returns null for a key absent from the extras, which replaces the empty-string
		// default of that field.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			hospid = bundle.getString("hospid");
			hospname = bundle.getString("hospname");
			outpatientid = bundle.getString("outpatientid");
			outpatientname = bundle.getString("outpatientname");
			sipersonno = bundle.getString("sipersonno");
			sextype = bundle.getString("sextype");
			membertype = bundle.getString("membertype");
			phone = bundle.getString("phone");
			birthdate = bundle.getString("birthdate");
			idno = bundle.getString("idno");
		}
		// A sextype of "1" gives the male label and any other value the female label; this label
		// is what goes into the request as "sex".
		if (sextype.equals("1")) {
			sex = "男";
		} else {
			sex = "女";
		}
		initview();
	}

	private void initview() {

		bingdingView = (Button) findViewById(R.id.bingdingView);
		applyView = (Button) findViewById(R.id.applyView);
		typeView = (TextView) findViewById(R.id.typeview);
		outpatientIdView = (EditText) findViewById(R.id.outpatientIdView);
		outpatientNameView = (TextView) findViewById(R.id.outpatientNameView);
		outpatientNameView.setText(outpatientname);
		hospnameView = (TextView) findViewById(R.id.hospnameView);
		hospnameView.setText(hospname);
		// Both buttons share one listener class, which switches on the clicked view's id.
		bingdingView.setOnClickListener(new onClickListener());
		applyView.setOnClickListener(new onClickListener());
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BindTreatmentCard.this.finish();

		}
		return false;
	}

	/**
	 * Called back by the base class after startDelayLanuch; the tags must match the strings passed
	 * in onClick.
	 */
	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("bingdingView")) {
			sendrequest(R.id.bingdingView);
		}
		if (tag.equals("applyView")) {
			sendrequest(R.id.applyView);
		}
	}

	/**
	 * param_id only decides whether the typed outpatient id goes into the body; every other field
	 * is the same for bind and apply.
	 */
	public void sendrequest(int param_id) {

		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		// The secret key id comes from the private "lock" preferences and is sent as an empty
		// string if it was never stored.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020012");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");

		HashMap<String, String> httpBodyObject = new HashMap<String, String>();
		httpBodyObject.put("hospid", hospid);
		httpBodyObject.put("idno", idno);
		httpBodyObject.put("outpatientname", outpatientname);
		httpBodyObject.put("birthdate", birthdate);
		httpBodyObject.put("sex", sex);
		httpBodyObject.put("nation", nation);
		httpBodyObject.put("nationality", nationality);
		httpBodyObject.put("address", address);
		httpBodyObject.put("phone", phone);
		// Bind sends the number typed in the field, while apply, or any other id, sends an empty
		// outpatientid.
		if (param_id == R.id.bingdingView) {
			httpBodyObject.put("outpatientid", outpatientid);

		} else if (param_id == R.id.applyView) {
			httpBodyObject.put("outpatientid", "");
		} else {
			httpBodyObject.put("outpatientid", "");
		}

		JSONObject returnJson = null;
		returnJson = HttpRequestService.sendHttpRequest(BindTreatmentCard.this,
				httpPacketsObject, httpBodyObject);
		// A null reply is treated as a network error, just like an exception while reading the
		// reply.
		if (returnJson != null) {
			try {
				// getJSONObject throws if "pspenv", "psppilot" or "pspbody" is missing, and the
				// catch below then reports a network error.
				JSONObject packetsJson = returnJson
						.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson
							.getJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					// Only status code "900000" takes the success path; any other code shows the
					// server's statusmessage instead.
					if ("900000".equals(statuscode)) {
						dataList = HttpRequestService.decryptBodyData(
								BindTreatmentCard.this, pilotJson, bodyJson);
						dismissProgressIndicator(TAG);
						Toast.makeText(BindTreatmentCard.this, "绑定或者申请成功!",
								Toast.LENGTH_LONG).show();
						Intent it = new Intent();
						Bundle bu = new Bundle();
						bu.putSerializable("dataList", dataList);
						it.putExtras(bu);
						// The caller reads the list under the "dataList" key from the result
						// extras with result code 2.
						setResult(2, it);
						Toast.makeText(BindTreatmentCard.this, "绑定或者申请成功!",
								Toast.LENGTH_LONG).show();
						BindTreatmentCard.this.finish();
					} else {
						dismissProgressIndicator(TAG);
						Toast.makeText(
								BindTreatmentCard.this,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson
												.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
					}
				}

			} catch (Exception e) {
				// Also catches failures thrown by decryptBodyData, so the progress indicator is
				// dismissed on every path.
				dismissProgressIndicator(TAG);
				Toast.makeText(BindTreatmentCard.this, "网络出错，请稍后再试！",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else {
			dismissProgressIndicator(TAG);
			Toast.makeText(BindTreatmentCard.this, "网络出错，请稍后再试！",
					Toast.LENGTH_LONG).show();
		}

	}

	class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.back_btn:
				BindTreatmentCard.this.finish();
				break;

			case R.id.bingdingView:

				// Appending "" turns the Editable into a String; an empty field prompts with the
				// label in typeView and sends nothing.
				outpatientid = outpatientIdView.getText() + "";
				if (outpatientid.equals("")) {
					Toast.makeText(BindTreatmentCard.this,
							"请输入" + typeView.getText(), Toast.LENGTH_LONG).show();
				} else {
					showProgressIndicator(TAG, "数据加载中...");
					startDelayLanuch(500, "bingdingView");
				}

				break;
			case R.id.applyView:
				// Applying needs no typed number, so no check is made before the request.
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(500, "applyView");
				break;

			default:
				break;
			}

		}

	}

}
