/*
 * Shows the settlement detail for one record in fourteen text fields, or a login view when no user
 * is logged in. onCreate blanks the fields and takes BALANCEID from the detailData map in the
 * launch bundle. After 100 ms it posts getBalanceInfo with the user's credentials and that id.
 * receivedResponse fills the fields from the parser's parameters on success and blanks them on an
 * error code.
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

/**
 * 结算明细页面
 * 
 */
public class BalanceInfoDetailActivity extends BaseActivity {
	/**
	 * Set once in onCreate and sent by the delayed request.
	 */
	private String balanceid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_balanceinfo_detail);
			showNavBarToButtom = false;
			this.createTitle("结算明细");
			// Clears every field to empty until the response arrives.
			initFormValue(new HashMap<String, Object>());
			@SuppressWarnings("unchecked")
			Map<String, Object> detailMap = (HashMap<String, Object>) this
					.getIntent().getBundleExtra("parameterBundle")
					.getSerializable("detailData");

			// String concatenation turns a missing BALANCEID into the text "null", which is then
			// sent as the id.
			balanceid=(detailMap.get("BALANCEID"))+"";

			this.startDelayLanuch(100, "getData");

		}

	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; the one delayed action sends the detail request.
		sendArticleListCmd(balanceid);
	}

	private int sendArticleListCmd(String balanceid) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/BalanceInfoAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getBalanceInfo");
		String aac001 = (String) Constant.userInfMap.get("aac001");
		String pwd = (String) Constant.userInfMap.get("pwd");
		String aab034 = (String) Constant.userInfMap.get("aab034_code");
		reqParMap.put("aac001", aac001);
		reqParMap.put("pwd", pwd);
		reqParMap.put("aab034", aab034);
		reqParMap.put("balanceid", balanceid);

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "balanceInfoDetail";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// The indicator shown here is dismissed in both receivedResponse and dataRequestError.
		this.showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);

		this.showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Matched by tag only; on a non-zero app code the fields are blanked and the server
		// message is shown.
		if (reqPackage.tagString.equals("balanceInfoDetail")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();

			String errMessage = parser.getMessageDetail();

			String messageStr = appCode != 0 ? errMessage : "数据获取成功";
			if (appCode != 0) {
				this.initFormValue(new HashMap<String, Object>());
				this.showToast(messageStr);
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> mapp = (HashMap<String, Object>) parser
						.getParameters();
				// The cast requires the parser's parameters to be a HashMap.
				initFormValue(mapp);
			}
		}
		return true;
	}

	private void initFormValue(HashMap<String, Object> dataMap) {
		// A null map leaves the fields as they are.
		if (dataMap != null) {
			// tag and index are parallel: tag[i] is the response key shown in the view index[i],
			// so both need the same length and order.
			String[] tag = { "akc271", "totalnum", "init_id", "feebyday",
					"akc264", "akc256", "akc255", "akc260", "akc262",
					"specialfee", "csmedicalfee", "akc260_ecbx",
					"csoverrunfee", "otherfee" };
			int[] index = { R.id.tv_akc271, R.id.tv_totalnum, R.id.tv_init_id,
					R.id.tv_feebyday, R.id.tv_akc264, R.id.tv_akc256,
					R.id.tv_akc255, R.id.tv_akc260, R.id.tv_akc262,
					R.id.tv_specialfee, R.id.tv_csmedicalfee,
					R.id.tv_akc260_ecbx, R.id.tv_csoverrunfee,
					R.id.tv_otherfee };
			for (int i = 0; i < index.length; i++) {
				TextView etCtrl = (TextView) this.findViewById(index[i]);
				Object value = dataMap.get(tag[i]);
				// Only String values are displayed; numbers, null or any other type leave the
				// field empty.
				if (value instanceof String) {
					etCtrl.setText((CharSequence) value);
				} else {
					etCtrl.setText("");
				}
			}
		}
	}
}
