/*
 * Loads one catalogue record by its ID from the directory server and fills the detail form with
 * it. onCreate blanks the form, reads ID from the passed "detailData" map and schedules the
 * request 100 ms later through delayRunAction. receivedResponse fills the form only when the reply
 * holds exactly one row.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 诊疗目录详细信息
 * 
 */
public class TreatmentDetailActivity extends BaseActivity {
	// 目录记录ID
	private String id = null;
	// 保存记录
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatmen_datil);
		showNavBarToButtom = false;
		createTitle("诊疗目录详情");
		// An empty map blanks every mapped text view, because initFormValue writes empty text for
		// each missing field.
		initFormValue(new HashMap<String, Object>());
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> detailMap = (HashMap<String, Object>) bundle.getSerializable("detailData");
		// A missing ID key becomes the text "null", which is still sent as the id parameter.
		id = detailMap.get("ID") + "";
		startDelayLanuch(100, "getdata");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendArticleListCmd(id);
	}

	/**
	 * 查询
	 * 
	 * @param id
	 * @return
	 */
	private int sendArticleListCmd(String id) {
		// 数据请求package
		dataRequestPackage reqPackage = new dataRequestPackage(this.MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 设置远程服务器
		reqPackage.host = Constant.serverURL;
		// 设置远程服务器动作
		reqPackage.url = "/DirectoryAction.do";
		// 设置通信methd 可以是post或get
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getDiagnosisDetail");
		reqParMap.put("id", id);
		// 设置义务参数Map
		reqPackage.reqParMap = reqParMap;
		// 设置request timeout
		reqPackage.reqTimeout = 30;
		// 设置服务请求附带信息
		reqPackage.tagString = "medildatil";
		// 发送服务请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}

	@Override
	public void dataRequestError(Bundle errorBundle, dataRequestPackage reqPage) {
		super.dataRequestError(errorBundle, reqPage);
		dismissProgressIndicator(TAG);
		// The form is left as it stands on error, so the blank values from onCreate remain.
		showToast(errorBundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("medildatil")) {
			byte[] jsonByte = (byte[]) bundle.getByteArray("revedData");
			DataCenterParser dataCenterParser = new DataCenterParser(jsonByte);
			int appCode = dataCenterParser.getAppCode();
			String messageStr = dataCenterParser.getMessageDetail();
			messageStr = (appCode == 0 ? "数据获取成功" : messageStr);
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowData = dataCenterParser.getRowData();
				// A reply with zero rows or several rows leaves the form as onCreate blanked it.
				if (rowData.size() == 1) {
					HashMap<String, Object> dataMap = rowData.get(0);
					initFormValue(dataMap);
				}
			} else {
				showToast(messageStr);
			}
		}
		return true;
	}

	/**
	 * 初始化form
	 */
	private void initFormValue(HashMap<String, Object> dataMap) {
		if (dataMap != null) {
			// The two arrays pair up by index (AKA091 goes to TextView01, AKA065_NAME to
			// TextView05, and so on), so both must keep the same length and order.
			String[] etCtrlTag = { "AKA091", "AKA065_NAME", "AKA072", "AKA073", "AKA074", "AKA075", "AAE101_NAME" };
			int[] etCtrlID = { R.id.TextView01, R.id.TextView05, R.id.TextView09, R.id.TextView12, R.id.TextView07,
					R.id.TextView14, R.id.TextView15 };
			for (int i = 0; i < etCtrlID.length; i++) {
				TextView etCtrl = (TextView) findViewById(etCtrlID[i]);
				Object obj = dataMap.get(etCtrlTag[i]);
				// Only String values are shown; a number or any other type from the parser appears
				// as empty text.
				if (obj instanceof String) {
					etCtrl.setText((CharSequence) obj);
				} else {
					etCtrl.setText("");
				}
			}
		}
	}

}
