/*
 * Shows the drugs that apply to one disease, fetched page by page from the directory service. The
 * disease code and name come from a serialized map in the launch intent: the code filters every
 * request and the name builds the title. Each successful reply appends its rows to listData, which
 * the SimpleAdapter renders. Search and pull-to-refresh clear that list and restart at page 0,
 * while load-more asks for the next page only while the last reply looked full.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiseaseDetailActivity  extends BaseActivity implements XListView.IXListViewListener{

	private XListView mListView;
    private SimpleAdapter mAdapter;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private String searchStr = "";
    /**
     * Both values are built by string concatenation, so a missing map entry becomes the text
     * "null" rather than a null reference.
     */
    private String aka120=null;
    private String aka121=null;
    /**
     * Paging pair: oldPageNumber is the page number sent next, and currentPageNumber moves one
     * past it once a full page has been seen. While old < current, load-more fetches. Once they
     * are equal, paging stops.
     */
    private int oldPageNumber = 0;
    private int currentPageNumber = 1;
    private int countPerPage = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicinal_list);
		Bundle bun = getIntent().getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		Map<String, Object> detailMap = (HashMap<String, Object>) bun.getSerializable("detailData");
		
		if (detailMap != null) {
			aka120=""+detailMap.get("AKA120");
			aka121=""+detailMap.get("AKA121");
			// The first request asks for page 0 with an empty search string. If the map is absent,
			// nothing is fetched and the list stays empty.
			sendArticleListCmd(oldPageNumber, searchStr,aka120);
		}
		initListView();
	}
	@Override
	public void dataRequestError(Bundle bundle,
			dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
		onLoad();
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		
		if (reqPackage.tagString.equals("medilise")) {
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode!=0)?errMessage:"数据获取成功";
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}

				int rowNumber = rowDat.size();
				// Trace: from old=0 and current=1, a reply of 20 rows sets old=1 and current=2, so
				// load-more asks for page 1. A later reply of 5 rows sets old=2 and leaves current
				// at 2, so load-more only stops the animation. The threshold here is 10 rows.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= 10) {
					currentPageNumber ++;
				}
				
				mAdapter.notifyDataSetChanged();
			}
			else{
				showToast(messageStr);
			}
		}
		// This runs after every reply, whatever its tag or app code. It stops the refresh and
		// load-more animations.
		onLoad();
		return true;
	}
	
	private void initListView() {
		showNavBarToButtom = false;
		createTitle(aka121+"适用药");
		
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// Each key in the first array fills the view at the same index in the second, so both
		// arrays must keep the same length and order. Here AKA065_NAME goes to TextView04 and
		// AKA070 goes to TextView03.
		mAdapter  = new SimpleAdapter(
			DiseaseDetailActivity.this, 
			listData,
			R.layout.lv_item_disease_datil, 
            new String[] {
                    "AKA061",
                    "AKA060",
                    "AKA065_NAME",
                    "AKA070",
                    "AKA067",
                    "AKA074",
                    "AKA079"
            },
            new int[] {
                    R.id.TextView01,
                    R.id.TextView02,
                    R.id.TextView04,
                    R.id.TextView03,
                    R.id.TextView05,
                    R.id.TextView06,
                    R.id.TextView08
            })
		{	
			private int[] colors=new int[]{0x50A2E0F7, 0xFFFFFFFF}; 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view=super.getView(position, convertView, parent);
				int colorPos=position%colors.length;
				view.setBackgroundColor(colors[colorPos]); 
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
		
		mListView.setXListViewListener(this);
        
        Button bt_search=(Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(onClickListener);

	}
	
	/**
	 * Builds a POST asking for the drug list of one disease. The "medilise" tag is what
	 * receivedResponse matches, so a change here needs the same change there. The method always
	 * returns 1.
	 */
	private int sendArticleListCmd(int pageNum,String searchStr,String aka120) {
		dataRequestPackage reqPackage = new dataRequestPackage (MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/DirectoryAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getMedicinalListByTMB");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("pageNum", ""+pageNum);
		reqParMap.put("aka120",aka120);
		reqPackage.reqParMap  = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "medilise";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	
	@Override
	protected void onClickEvent(View v) {
		EditText et_query=(EditText) findViewById(R.id.et_query);
		searchStr=et_query.getText().toString();
		listData.clear();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr,aka120);
		initListView();
	}
	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr,aka120);
		if (!listData.isEmpty()) {
			onLoad();
		}
	}
	
	@Override
	public void onLoadMore() {
		// When no further page is expected, only the animations are stopped, so the footer does
		// not keep spinning.
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber, searchStr,aka120);
		}
		else {
			onLoad();
		}
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	
}
