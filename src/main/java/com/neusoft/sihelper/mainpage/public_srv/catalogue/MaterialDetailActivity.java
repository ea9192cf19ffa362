/*
 * Shows the detail form of one material entry. The entry id comes from a serialized map in the
 * launch intent. After a short delay, one request tagged "medildatil" fetches the detail, and a
 * reply holding exactly one row fills the form through initFormValue. Until then, the form is
 * blanked with an empty map.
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
import java.util.Map;

public class MaterialDetailActivity extends BaseActivity{

    private String id=null;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mater_datil);
		showNavBarToButtom = false;
		createTitle("材料条目详情");
		initFormValue(new HashMap<String, Object>());
		Bundle bun = getIntent().getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		Map<String, Object> detailMap = (HashMap<String, Object>) bun.getSerializable("detailData");
		// String concatenation turns a missing ID into the text "null", which is then sent as the
		// id.
		id=""+detailMap.get("ID");
		startDelayLanuch(100, "getdata");
	}
	
	@Override
	protected void delayRunAction(String tag) {
			// Ignores the tag and always requests the detail for the id captured in onCreate.
			sendArticleListCmd(id);
	}
	
	private int sendArticleListCmd(String id) {
		dataRequestPackage reqPackage = new dataRequestPackage (MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/DirectoryAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getMaterialDetail");
		reqParMap.put("id", id);
		reqPackage.reqParMap  = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "medildatil";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	
	@Override
	public void dataRequestError(Bundle bundle,dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		
		if (reqPackage.tagString.equals("medildatil")) {
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode!=0)?errMessage:"数据获取成功";
			if (appCode != 0) {
				showToast(messageStr);
			}			
			else{
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				// Zero rows or several rows leave the form unchanged, which after onCreate means
				// blank.
				if(rowDat.size()==1){
					HashMap<String, Object> map=rowDat.get(0);
					initFormValue(map);
				}
			}
		}
		return true;
	}
	

	
	//初始化 
	private void initFormValue(HashMap<String, Object> dataMap) {
		if (dataMap!= null) {
			// Keys and view ids are paired by index, so both arrays must keep the same length and
			// order.
			String[] tag = new String[] { "AKA091", "AKA065_NAME", "AKA068","AKA072","AKA050","AKA079","AAE013"};
			int[] index = new int[] { R.id.TextView01, R.id.TextView05, R.id.TextView99,
					R.id.TextView22,R.id.TextView07,R.id.TextView13,R.id.TextView66 };
			for (int i = 0; i < index.length; i++) {
				TextView etCtrl = (TextView) findViewById(index[i]);
				Object value = dataMap.get(tag[i]);
				// Only String values are shown. A missing key, or a value of any other type such
				// as a number, leaves the field empty.
				if (value instanceof String)
					etCtrl.setText((String) value);
				else
					etCtrl.setText("");
			}
		}
	}
}
