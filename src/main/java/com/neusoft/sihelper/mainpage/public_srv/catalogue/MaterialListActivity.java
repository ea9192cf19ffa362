/*
 * Shows a searchable, paged material catalogue. The delayed first load, the search button,
 * pull-to-refresh and load-more all send requests through sendArticleListCmd, and receivedResponse
 * appends each page's rows to listData, which the SimpleAdapter binds to the XListView. Paging
 * state is shared across these paths in two counters: oldPageNumber is the page to ask for next,
 * and currentPageNumber moves ahead of it only when a full page arrives. Only the reply to the
 * most recent request is applied. Tapping a row opens MaterialDetailActivity with that row's map.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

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

public class MaterialListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView mListView;
    /**
     * Rows from every page received since the last reset, in arrival order. The adapter reads this
     * list directly, so every change is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter mAdapter;
    private String searchStr = "";
    /**
     * Page number sent on the next request. It starts at 0 and is set to currentPageNumber after
     * each successful reply.
     */
    private int oldPageNumber = 0;
    /**
     * Runs one ahead of oldPageNumber only while the last page was full; once the two are equal,
     * load-more stops asking.
     */
    private int currentPageNumber = 1;
    /**
     * A reply with fewer rows than this is treated as the last page.
     */
    private int countPerPage = 10;
    // 最近一次发出的目录请求，只处理它的返回
    private dataRequestPackage lastMaterialRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);

        initListView();
        startDelayLanuch(200, "getdata");
    }

    @Override
    protected void delayRunAction(String tag) {
        // The tag is ignored; this requests page oldPageNumber, which is 0 with an empty search on
        // first start.
        sendArticleListCmd(oldPageNumber, searchStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // hide input method
        EditText ed = (EditText) findViewById(R.id.et_query);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the query field's window token to close the soft keyboard before the screen leaves
        // the foreground.
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0); // 强制隐藏键盘
        ed.clearFocus();
    }

    // ============================Data=============================================//

    private int sendArticleListCmd(int pageNum, String searchStr) {
        dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
        reqPackage.host = Constant.serverURL;
        reqPackage.url = "/DirectoryAction.do";
        reqPackage.method = "POST";
        HashMap<String, Object> reqParMap = new HashMap<String, Object>();
        reqParMap.put("method", "getMaterialList");
        reqParMap.put("searchStr", searchStr);
        reqParMap.put("pageNum", "" + pageNum);
        reqPackage.reqParMap = reqParMap;
        reqPackage.reqTimeout = 30;
        reqPackage.tagString = "Treat";
        // Kept so receivedResponse can drop replies to earlier requests, for example a slow
        // load-more reply that arrives after a new search was started.
        lastMaterialRequest = reqPackage;
        dataRequestInterface.getInstance().sendRequest(reqPackage);
        return 1;
    }
    
    //ERROR PROCESS
  	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage){
  		super.dataRequestError(bundle, reqPackage);
  		// Stops the progress indicator and the list spinners. The paging counters are left alone,
  		// so the next load-more retries the same page.
  		dismissProgressIndicator(TAG);
  		onLoad();
  		showToast(bundle.getString("errorMessage"));
  	}

    @Override
    public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
        dismissProgressIndicator(TAG);
        onLoad();
        // A reply is used only if its tag and reqMd5 match the latest request. An older reply is
        // ignored, although the spinners above were already stopped.
        if(reqPackage.tagString.equals("Treat") && reqPackage.reqMd5.equals(lastMaterialRequest.reqMd5)){
        	
        	DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr;
			if (appCode == 0) {
				messageStr = "数据获取成功";
			} else {
				messageStr = errMessage;
			}

			if (appCode == 0) {

				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}
				int rowNumber = rowDat.size();
				// Example: a first reply of 10 rows gives old=1 and current=2, so load-more asks
				// for page 1. If that page returns 4 rows, old=2 and current stays 2, and the next
				// load-more shows the all-loaded toast.
				this.oldPageNumber = this.currentPageNumber;
				if(rowNumber >= this.countPerPage){
					this.currentPageNumber += 1;
				}
				mAdapter.notifyDataSetChanged();
				
			} else {
				// On a non-zero appCode no rows are appended and the counters stay unchanged, so
				// the same page can be asked for again.
				showToast(messageStr);
			}
        }

        return true;
    }

    // ============================Action Method===================================//
    @SuppressWarnings("unchecked")
    private void initListView() {
        showNavBarToButtom = false;
        this.createTitle("材料目录");
        mListView = (XListView) findViewById(R.id.listView1);
        mListView.setPullLoadEnable(true);

        // 绑定到ListView需要一个适配器
        mAdapter = new SimpleAdapter(this, listData, R.layout.lv_item_material_indicator, new String[] { "AKA091",
                "AKA090", "AKA065_NAME", "AKA072", "AAE101_NAME", "AKA079" }, new int[] { R.id.TextView01,
                R.id.TextView02, R.id.TextView04, R.id.TextView03, R.id.TextView05, R.id.TextView08 }) {
            private int[] colors = new int[] { 0x50A2E0F7, 0xFFFFFFFF };

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Even positions get the first color and odd ones the second, which gives striped
                // rows.
                int colorPos = position % colors.length;
                view.setBackgroundColor(colors[colorPos]);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new onItemClickListener());

        // 绑定查询功能
        Button bt_search = (Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(onClickListener);
    }

    @Override
    protected void onClickEvent(View v) {
        // A new search empties the list, resets both counters and asks for page 0 with the new
        // text. Later refresh and load-more calls reuse that text.
        searchStr = ((EditText) findViewById(R.id.et_query)).getText().toString();
        listData.clear();
        mAdapter.notifyDataSetChanged();
        this.currentPageNumber = 1;
        oldPageNumber = 0;
        sendArticleListCmd(oldPageNumber, searchStr);
    }

    // 更新列表需要的方法
    private void onLoad() {
        // Runs on every reply and every error so the pull header and footer stop spinning, and
        // stamps the current time as the refresh time.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
    }

    // 刷新
    @Override
    public void onRefresh() {
        // Same reset as a new search, but it keeps the current search text. The spinner is stopped
        // later, when the reply or error arrives.
        listData.clear();
        mAdapter.notifyDataSetChanged();
        this.currentPageNumber = 1;
        oldPageNumber = 0;
        sendArticleListCmd(oldPageNumber, searchStr);
        if (!listData.isEmpty())
            onLoad();
    }

    @Override
    public void onLoadMore() {
        // Sends page oldPageNumber only while the last page was full; otherwise it tells the user
        // everything is loaded and stops the footer spinner.
        if (oldPageNumber < this.currentPageNumber) {
            sendArticleListCmd(oldPageNumber, searchStr);
        } else {
            // 出现提示已经加载全部!
            showToast("已加载全部数据");
            onLoad();
        }
    }

    // ============================Classes=======================================//
    class onItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions run one ahead of listData (position 1 is listData[0]), so position 0 and
            // positions past the data are ignored.
            if (position > 0 && position <= listData.size()) {
                Bundle bundle = new Bundle(); // 运用bundle将数据传递
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = listData.get(position - 1);
                // The whole row map is passed to the detail screen under "detailData".
                bundle.putSerializable("detailData", map);
                SimpleActivityLaunchManager.getInstance().lanunch(MaterialDetailActivity.class, bundle);
            }
        }

    }
}
