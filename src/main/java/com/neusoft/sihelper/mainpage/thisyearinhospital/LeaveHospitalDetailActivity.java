/*
 * Shows the discharge registration details of one hospital stay, or the login-required view when
 * no user info is held. onCreate hands the tag getData to startDelayLanuch; delayRunAction, which
 * ignores its tag, takes AKB021 and AKC190 from the detailData row in the launch bundle,
 * sendBaseInfoCmd posts them with the user's credentials, and receivedResponse fills the text
 * views from the first returned row.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class LeaveHospitalDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_leavehospital_detail);
			showNavBarToButtom = false;
			createTitle("出院登记明细");

			startDelayLanuch(100, "getData");
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		// detailData is expected to be the row map that LeaveHospitalListActivity puts in its
		// launch bundle, with AKB021 and AKC190 among its keys.
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> detailMap = (HashMap<String, Object>) bundle
				.getSerializable("detailData");

		String akb021 = (String) detailMap.get("AKB021");
		String akc190 = (String) detailMap.get("AKC190");
		sendBaseInfoCmd(akb021, akc190);
	}

	/**
	 * Posts one getLeaveHospitalRegister request for the record identified by akb021 and akc190,
	 * adding the user's aac001, pwd and aab034_code; the tag must match the check in
	 * receivedResponse or the reply is ignored. Always returns 1.
	 */
	private int sendBaseInfoCmd(String akb021, String akc190) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;

		reqPackage.url = "/ThisYearInHospitalAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();

		String aab034 = (String) Constant.userInfMap.get("aab034_code");

		reqParMap.put("method", "getLeaveHospitalRegister");
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		reqParMap.put("akb021", akb021);
		reqParMap.put("akc190", akc190);
		reqParMap.put("aab034", aab034);

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "beHospitalizedRegister";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		// No paging or refresh state is kept here, so an error only clears the indicator and shows
		// the server's message.
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));

	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {

		dismissProgressIndicator(TAG);

		// Replies carrying another tag are left alone and still reported as handled by returning
		// true.
		if (reqPackage.tagString.equals("beHospitalizedRegister")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = appCode == 0 ? "数据获取成功" : errMessage;

			// A non-zero appCode means the server refused; its message detail is shown and no view
			// is changed.
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				// The outer catch covers reading the first row, for example when the row list is
				// empty, and reports that no record was found.
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parser
							.getRowData().get(0);
					try {
						// Each field is written only when present, with a trailing space, so a
						// missing key leaves the layout's own text in that view; tv_cycw and
						// tv_ssmc are always set to a single space whatever the reply holds.
						if (map.get("AKC201") != null) {
							((TextView) findViewById(R.id.tv_akc201))
									.setText(map.get("AKC201") + " ");
						}
						((TextView) findViewById(R.id.tv_cycw)).setText(" ");
						if (map.get("AAA103") != null) {
							((TextView) findViewById(R.id.tv_aaa103))
									.setText(map.get("AAA103") + " ");
						}
						if (map.get("AKC196") != null) {
							((TextView) findViewById(R.id.tv_akc196))
									.setText(map.get("AKC196") + " ");
						}
						if (map.get("AKA120") != null) {
							((TextView) findViewById(R.id.tv_aka120))
									.setText(map.get("AKA120") + " ");
						}
						if (map.get("AKC346") != null) {
							((TextView) findViewById(R.id.tv_akc346))
									.setText(map.get("AKC346") + " ");
						}
						if (map.get("AKC195") != null) {
							((TextView) findViewById(R.id.tv_akc195))
									.setText(map.get("AKC195") + " ");
						}
						((TextView) findViewById(R.id.tv_ssmc)).setText(" ");
						if (map.get("AKC194") != null) {
							((TextView) findViewById(R.id.tv_akc194))
									.setText(map.get("AKC194") + " ");
						}
						if (map.get("ZYCR") != null) {
							((TextView) findViewById(R.id.tv_zycr))
									.setText(map.get("ZYCR") + " ");
						}
						if (map.get("AAE011") != null) {
							((TextView) findViewById(R.id.tv_aae011))
									.setText(map.get("AAE011") + " ");
						}
						if (map.get("AAE036") != null) {
							((TextView) findViewById(R.id.tv_aae036))
									.setText(map.get("AAE036") + " ");
						}
					} catch (Exception e) {
						// A failure while filling views stops the remaining fields and shows the
						// exception message; fields already written keep their values.
						showToast(e.getMessage());
					}

				} catch (Exception e) {
					showToast("未查询到个人基本信息！");
				}
			}
		}

		return true;
	}

}
