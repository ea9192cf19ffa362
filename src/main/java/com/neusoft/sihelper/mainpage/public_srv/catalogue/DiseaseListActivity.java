/*
 * Lists disease entries from the directory service under a special-disease header and a
 * chronic-disease header, and opens the drug list of a tapped entry. Search, pull-to-refresh,
 * load-more and the first delayed load all go through sendArticleListCmd with the "Treat" tag.
 * Each successful reply puts a header row before each non-empty group and appends the rows to
 * MyCustomAdapter. The adapter tracks header positions so it can inflate a different layout for
 * them and keep them unclickable. Paging uses an old/current page pair, but it counts only the
 * special-disease rows.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class DiseaseListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
    private MyCustomAdapter mAdapter;
    private String searchStr = "";
    private int oldPageNumber = 0;
    private int currentPageNumber = 1;
    /**
     * Page size: a reply with at least this many special-disease rows counts as full, so load-more
     * may ask for another page.
     */
    private int countPerPage=20;
    int tssize=0,mxsize=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_disease_list);
		initListView();
		startDelayLanuch(100, "getdata");
	}
	
	@Override
	protected void delayRunAction(String tag) {
		sendArticleListCmd(oldPageNumber,searchStr);
	}
	
    @Override
	protected void onPause() {
		super.onPause();
        EditText ed = (EditText) findViewById(R.id.et_query);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        ed.clearFocus();		
	}

	private int sendArticleListCmd(int pageNum,String searchStr) {
		dataRequestPackage reqPackage = new dataRequestPackage (MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/DirectoryAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getTMBList");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("pageNum", ""+pageNum);
		reqPackage.reqParMap  = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "Treat";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}
	  
	@Override
	public void dataRequestError(Bundle bundle,dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(bundle.getString("errorMessage"));	
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// The animations are stopped before parsing, so the header and footer settle even when the
		// tag does not match or the app code reports an error.
		onLoad();
		if (reqPackage.tagString.equals("Treat")) {
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode!=0)?errMessage:"数据获取成功";
			if (appCode != 0) {
				showToast(messageStr);
			}				
			else{
			ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
			tssize=rowDat.size();
			// Example: 3 special rows and 2 chronic rows give [header, s1, s2, s3, header, c1,
			// c2], with headers at positions 0 and 4. Each reply adds its own headers, so a second
			// page appends new header rows after the first page's items.
			if(rowDat.size()>0){
				HashMap<String, Object> sepMap = new HashMap<String, Object>() {{ put("groupTag", "特殊病"); }};
				mAdapter.addSeparatorItem(sepMap);
				for (HashMap<String, Object> map : rowDat) {
					mAdapter.addItem(map);
				}
			}
			// Chronic-disease rows come from a separate named row set in the same reply.
			ArrayList<HashMap<String, Object>> MxbDat = parser.getRowData("MXBDatas");
			mxsize=MxbDat.size();
			if(MxbDat.size()>0){
				HashMap<String, Object> sepMap = new HashMap<String, Object>() {{ put("groupTag", "慢性病"); }};
				mAdapter.addSeparatorItem(sepMap);
				for (HashMap<String, Object> map : MxbDat) {
					mAdapter.addItem(map);
				}
			}
				// Only the special-disease count drives paging. With 3 special rows, old becomes 1
				// while current stays 1, so onLoadMore stops. With 20 rows, current becomes 2 and
				// page 1 may be fetched.
				int rowNumber = rowDat.size();
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {
					currentPageNumber ++;
				}				
				mAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}
	
	private void initListView() {
		showNavBarToButtom = false;
		
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		mAdapter  = new MyCustomAdapter();
		mListView.setAdapter(mAdapter);		
		mListView.setXListViewListener(this);	
		mListView.setOnItemClickListener(new onItemClickListener());		
        Button bt_search=(Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onClickEvent(View v) {   
		EditText et_query=(EditText) findViewById(R.id.et_query);
		searchStr=et_query.getText().toString();
		// Clears the rows and the header positions together, then restarts at page 0 with the
		// typed text.
		mAdapter.clearItem();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr);
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	

	@Override
	public void onRefresh() {
		mAdapter.clearItem();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendArticleListCmd(oldPageNumber, searchStr);
	}

	@Override
	public void onLoadMore() {
		if (oldPageNumber < currentPageNumber) {
			sendArticleListCmd(oldPageNumber, searchStr);
		}
		else {
			onLoad();
		}
	}
	
    /**
     * Mixes two row kinds in one list: data rows and group headers. Header indexes live in
     * mSeparatorsSet and are read by getItemViewType and isEnabled. So every insert must go
     * through addItem or addSeparatorItem, and clearing must empty both collections.
     */
    private class MyCustomAdapter extends BaseAdapter {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

        private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
        private LayoutInflater mInflater;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void clearItem() {
            mData.clear();
            mSeparatorsSet.clear();
            notifyDataSetChanged();
        }
        
        public void addItem(final HashMap<String, Object> item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSeparatorItem(final HashMap<String, Object> item) {
            mData.add(item);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public boolean isEnabled(int position) {
            // Headers report as disabled, so they cannot be clicked or selected.
            return mSeparatorsSet.contains(position) ? false : super.isEnabled(position);
        }

        private String getMapValue(String name, int position) {
            Object object = mData.get(position).get(name);
            // A missing key or a null value shows as an empty string.
            return (object == null) ? "" : object.toString();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.lv_item_disease_indicator, null);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.lv_group_tag, null);
                    break;
                }
            } 
            
            if (type == TYPE_ITEM) {
                TextView view = (TextView) convertView.findViewById(R.id.TextView01);
                view.setText(getMapValue("AKA121", position));
            } 
            else {
                TextView view = (TextView) convertView.findViewById(R.id.textView1);
                view.setText(getMapValue("groupTag", position));
            }
            
            return convertView;
        }
    }
    
    class onItemClickListener implements AdapterView.OnItemClickListener {
    	@Override
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    			long arg3) {
    		// The list position is shifted down by one before lookup. Position 0 never opens
    		// anything, position p opens adapter item p-1, and the bound keeps p-1 within
    		// 0..count-1. The map goes under "detailData", the key DiseaseDetailActivity reads.
    		if(arg2>0 && arg2 <= mAdapter.getCount()){
    			 Bundle bundle = new Bundle();
    			 bundle.putSerializable("detailData", mAdapter.getItem(arg2-1));
    			 SimpleActivityLaunchManager.getInstance().lanunch(DiseaseDetailActivity.class, bundle);
    		}
    	}
    }
}
