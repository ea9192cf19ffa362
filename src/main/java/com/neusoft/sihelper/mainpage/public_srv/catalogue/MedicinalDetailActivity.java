/*
 * Shows one medicine's details. onCreate clears the form, reads the row map passed under
 * "detailData" and keeps its ID, then after a short delay requests the full record with
 * getMedicinalDetail. receivedResponse fills eight text views from the returned row through
 * initFormValue, which pairs an array of keys with an array of view ids. Failures appear as
 * toasts, and the form stays blank unless exactly one row comes back.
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

public class MedicinalDetailActivity extends BaseActivity {

    private String id = null;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_datil);
        showNavBarToButtom = false;
        createTitle("药品详情");
        // clear the form
        initFormValue(new HashMap<String, Object>());

        //load data 
        Bundle bundle=getIntent().getBundleExtra("parameterBundle");
        // Expects the row map under the same "detailData" key that the medicinal list puts in its
        // bundle.
        Map<String, Object> map = (HashMap<String, Object>)bundle.getSerializable("detailData");
	    // String concatenation turns a missing ID into the text "null", which is then sent to the
	    // server as is.
	    id =""+ map.get("ID");
	    
        startDelayLanuch(100, "getdata");
    }
    
    @Override
    protected void delayRunAction(String tag) {
    	// The tag is ignored; the delay only defers the single detail request for the stored id.
    	sendArticleListCmd(id);
    }

    // ============================Data=============================================//
    
    private int sendArticleListCmd(String id) {
    	dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
        reqPackage.host = Constant.serverURL;
        reqPackage.url = "/DirectoryAction.do";
        reqPackage.method = "POST";
        HashMap<String, Object> reqParMap = new HashMap<String, Object>();
        reqParMap.put("method", "getMedicinalDetail");
        reqParMap.put("id", id);
        reqPackage.reqParMap = reqParMap;
        // Shorter timeout than the list screens, which use 30 for paged queries.
        reqPackage.reqTimeout = 10;
        reqPackage.tagString = "medildatil";
        dataRequestInterface.getInstance().sendRequest(reqPackage);
        return 1;
    }
    
    //ERROR PROCESS
  	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage){
  		super.dataRequestError(bundle, reqPackage);
  		dismissProgressIndicator(TAG);
  		showToast(bundle.getString("errorMessage"));
  	}

    @Override
    public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
    	dismissProgressIndicator(TAG);
    	// Only the tag is checked; there is no record of the last request here, so every detail
    	// reply with this tag is applied.
    	if(reqPackage.tagString.equals("medildatil")){
    		DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr;
			if (appCode == 0) {
				messageStr = "数据获取成功";
			} else {
				messageStr = errMessage;
			}

			if (appCode != 0) {
				showToast(messageStr);
			} else {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				// Zero rows or more than one row leave the form as it was, which is blank after
				// onCreate.
				if(rowDat.size()==1){
					HashMap<String, Object> map = rowDat.get(0);
					initFormValue(map);
				}
			}
    	}
        return true;
    }

 // ============================Action Method===================================//
    @SuppressWarnings("rawtypes")
	private void initFormValue(HashMap<String, Object> dataMap) {
		if (dataMap != null) {
			// Parallel to index: tag[i] fills index[i], for example "AKA065_NAME" into TextView05.
			// Both arrays hold eight entries and must stay aligned.
			String[] tag = { "AKA061", "AKA065_NAME", "AKA070", "AKA067",
					"AKA074", "AKA079", "AKA999", "AKA073"};
			int[] index = { R.id.TextView01, R.id.TextView05,
					R.id.TextView08, R.id.TextView09, R.id.TextView12,
					R.id.TextView13, R.id.TextView16, R.id.TextView18};
			for (int i = 0; i < index.length; i++) {
				TextView etCtrl = (TextView) findViewById(index[i]);
				Object value = dataMap.get(tag[i]);
				// Only String values are shown; numbers, nulls and other types clear the field.
				if (value instanceof java.lang.String) {
					etCtrl.setText((String) value);
				} else {
					etCtrl.setText("");
				}
			}
		}
	}
}
