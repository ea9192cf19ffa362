/*
 * Shows the admission registration details for one hospital stay, or the login view when no user
 * info is loaded. The stay is picked from the detailData map the caller put in parameterBundle:
 * its AKB021 and AKC190 values are sent with the user's stored values to
 * /ThisYearInHospitalAction.do after a short delay. The first row of the response then fills the
 * detail text views.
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

public class InHospitalDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		}else{
		setContentView(R.layout.activity_inhospital_detail);
		showNavBarToButtom=false;
		createTitle("入院登记明细");
		
		// The request goes out from delayRunAction 100 ms later.
		startDelayLanuch(100, "getData");
		}
	}
	
	@Override
	protected void delayRunAction(String tag) {
		// Reads the selected row's map from the caller's bundle; the two values taken from it
		// identify the record to fetch, and the tag argument is ignored.
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> detailMap=(HashMap<String, Object>) bundle.getSerializable("detailData");
		String akb021=(String) detailMap.get("AKB021");
		String akc190=(String) detailMap.get("AKC190");		
		sendBaseInfoCmd(akb021,akc190);
	}
	
	/**
	 * POSTs method getBeHospitalizedRegister with the user's aac001, pwd and aab034_code and the
	 * two keys, tagged beHospitalizedRegister so receivedResponse can match it. Always returns 1.
	 */
	private int sendBaseInfoCmd(String akb021,String akc190) {
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url="/ThisYearInHospitalAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aab034 = (String) Constant.userInfMap.get("aab034_code");
		reqParMap.put("method", "getBeHospitalizedRegister");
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
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// Only responses with this tag are read; true is returned in every case.
		if (reqPackage.tagString.equals("beHospitalizedRegister")){
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();

			String messageStr;
			if (appCode != 0) {
				messageStr = errMessage;
			} else {
				messageStr = "数据获取成功";
			}

			// A non-zero app code shows the parser's message; zero fills the views from the first
			// row.
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				try {
					// An empty result makes get(0) throw, which the outer catch reports as no
					// personal information found.
					Map<String, Object> map=parser.getRowData().get(0);
					try {
						// Each field is written only when present, with a trailing space appended,
						// so absent fields keep the layout's own text; tv_blh and tv_rycwh are
						// always set to a single space.
						if (map.get("AKB021")!=null){
							((TextView)findViewById(R.id.tv_akb021)).setText(map.get("AKB021")+" ");
						}
						((TextView)findViewById(R.id.tv_blh)).setText(" ");
						if (map.get("AKC190")!=null){
							((TextView)findViewById(R.id.tv_akc190)).setText(map.get("AKC190")+" ");
						}
						if (map.get("AKC021")!=null){
							((TextView)findViewById(R.id.tv_akc021)).setText(map.get("AKC021")+" ");
						}
						((TextView)findViewById(R.id.tv_rycwh)).setText(" ");
						if (map.get("AKA121")!=null){
							((TextView)findViewById(R.id.tv_aka121)).setText(map.get("AKA121")+" ");
						}
						if (map.get("AKC193")!=null){
							((TextView)findViewById(R.id.tv_akc193)).setText(map.get("AKC193")+" ");
						}
						if (map.get("AKA120")!=null){
							((TextView)findViewById(R.id.tv_aka120)).setText(map.get("AKA120")+" ");
						}
						if (map.get("AKC346")!=null){
							((TextView)findViewById(R.id.tv_akc346)).setText(map.get("AKC346")+" ");
						}
						if (map.get("AKC192")!=null){
							((TextView)findViewById(R.id.tv_akc192)).setText(map.get("AKC192")+" ");
						}
						if (map.get("AAE011")!=null){
							((TextView)findViewById(R.id.tv_aae011)).setText(map.get("AAE011")+" ");
						}
						if (map.get("AAE036")!=null){
							((TextView)findViewById(R.id.tv_aae036)).setText(map.get("AAE036")+" ");
						}
					} catch (Exception e) {
						// Errors while filling the views show the exception's own message, kept
						// apart from the outer no-data case.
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
