/*
 * Shows per-day glucose statistics for the current user over a date range, page by page. Both date
 * fields start at today and open a date picker when tapped. The search button reads both fields,
 * clears the list and requests page 0 with the new range. Pull-to-refresh does the same with the
 * stored range, and load-more requests the next page. Each successful response appends rows and
 * advances the page counters. The first load runs through the delayed action scheduled in
 * onCreate.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.os.Bundle;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GlucoseAnalysis_Activity extends BaseActivity implements
		XListView.IXListViewListener {
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mAdapter;
	private XListView mListView;
	private int oldPageNumber = 0;// 页面需要显示的新数据页码
	/**
	 * Starts at 1, not 0, so the first onLoadMore can already request page 0; each reset sets the
	 * same 1/0 pair.
	 */
	private int currentPageNumber = 1;// 页面现在显示的数据的最大 页码
	private int countPerPage = 10;// 每页显示数量

	private EditText startDateTime;
	private EditText endDateTime;
	/**
	 * Last searched range; refresh and load-more reuse these, not whatever the fields show now.
	 */
	private String startTime = "";
	private String endTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glucose_analysis);
		createTitle("分析报告");// 标题

		startDateTime = (EditText) findViewById(R.id.startime);
		endDateTime = (EditText) findViewById(R.id.endtime);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		startTime = sdf.format(date);
		endTime = sdf.format(date);
		startDateTime.setText(startTime);
		endDateTime.setText(endTime);
		// Not focusable, so a tap opens the picker instead of the keyboard.
		startDateTime.setFocusable(false);
		endDateTime.setFocusable(false);

		startDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field gets its own picker instance, which is passed the EditText it belongs
				// to.
				DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
						GlucoseAnalysis_Activity.this, null);
				dateTimePicKDialog.dateTimePicKDialog(startDateTime);
			}
		});
		endDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
						GlucoseAnalysis_Activity.this, null);
				dateTimePicKDialog.dateTimePicKDialog(endDateTime);
			}
		});

		Button bt_search = (Button) findViewById(R.id.search_btn);
		bt_search.setOnClickListener(onClickListener);

		initListView();
		// delayRunAction ignores the tag and sends the first request for oldPageNumber with
		// today's range.
		startDelayLanuch(100, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendGlucoseListCmd(oldPageNumber, startTime, endTime);
	}

	private void initListView() {
		showNavBarToButtom = false;
		
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// TIME plus eight TIMESLOTn_BLOOD keys fill one row's text views, matched by position.
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_glucose_list, new String[] { "TIME",// 列表项标题
						"TIMESLOT0_BLOOD", "TIMESLOT1_BLOOD",
						"TIMESLOT2_BLOOD", "TIMESLOT3_BLOOD",
						"TIMESLOT4_BLOOD", "TIMESLOT5_BLOOD",
						"TIMESLOT6_BLOOD", "TIMESLOT7_BLOOD" }, new int[] {
						R.id.time,
						R.id.timeslot0_blood, R.id.timeslot1_blood,
						R.id.timeslot2_blood, R.id.timeslot3_blood,
						R.id.timeslot4_blood, R.id.timeslot5_blood,
						R.id.timeslot6_blood, R.id.timeslot7_blood });
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		Button bt_search = (Button) findViewById(R.id.search_btn);
		bt_search.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		startTime = ((EditText) findViewById(R.id.startime)).getText()
				.toString();
		endTime = ((EditText) findViewById(R.id.endtime)).getText().toString();
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendGlucoseListCmd(oldPageNumber, startTime, endTime);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 设置刷新时间
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		oldPageNumber = 0;
		sendGlucoseListCmd(oldPageNumber, startTime, endTime);
	}

	@Override
	public void onLoadMore() {
		// Example: after 10 rows for page 0, old=1 and cur=2, so page 1 is sent. After 3 rows,
		// old=cur=2, and the next call only stops the indicator.
		if (oldPageNumber < currentPageNumber) {
			sendGlucoseListCmd(oldPageNumber, startTime, endTime);
		} else {
			onLoad();
		}
	}

	/**
	 * 获取血糖统计列表
	 * 
	 * @param pageNum
	 *            从0页开始
	 */
	private int sendGlucoseListCmd(int pageNum, String startTime, String endTime) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/GlucoseAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getStatistics");
		String aac001 = (String) Constant.userInfMap.get("aac001");
		reqParMap.put("aac001", aac001);
		reqParMap.put("startime", startTime);
		reqParMap.put("endtime", endTime);
		// Page number is sent as a decimal string, counting from 0.
		reqParMap.put("pageNum", pageNum + "");

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "glucoseList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Stops the pull indicators before parsing, whatever the tag or result.
		onLoad();
		if (reqPackage.tagString.equals("glucoseList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode != 0) ? errMessage : "数据获取成功";
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> rowDat = parser
						.getRowData();
				for (HashMap<String, Object> map : rowDat) {
					listData.add(map);
				}
				int rowNumber = rowDat.size();
				// Only a full page of countPerPage rows lets currentPageNumber move past the page
				// just loaded.
				oldPageNumber = currentPageNumber;
				if (rowNumber >= countPerPage) {
					currentPageNumber++;
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(messageStr);
			}
		}
		return true;
	}

}
