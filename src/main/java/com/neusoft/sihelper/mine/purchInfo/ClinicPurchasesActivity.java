/*
 * Shows the signed-in user's clinic purchase records in a list that supports pull-to-refresh and
 * load-more. onCreate builds the list and schedules a delayed first request. sendClinicPurchaseCmd
 * posts a paged request tagged clinicPurchase, and receivedResponse or dataRequestError then
 * finishes it. Returned rows are appended to listData, which the adapter reads directly. The
 * oldPageNumber and currentPageNumber pair decides which page load-more asks for and when paging
 * stops, and onRefresh resets both counters and the list before asking again.
 */
package com.neusoft.sihelper.mine.purchInfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * @ClassName:ClinicPurchasesActivity
 * @Description:门诊消费信息
 * 
 */
public class ClinicPurchasesActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * oldPageNumber is the page the next request sends, and currentPageNumber moves ahead of it
	 * only after a full page. Trace: the first request sends 0. A 5-row reply sets old=1 and
	 * cur=2, so load-more sends 1. A later 3-row reply sets old=cur=2, and load-more then stops.
	 */
	private int oldPageNumber = 0;
	private int currentPageNumber = 1;
	private int pagesize = 5;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_purchase);
		initListView();
		startDelayLanuch(300, "getData");
	}
	
	/**
	 * The tag is ignored here; the first request sends oldPageNumber, which is still 0 at this
	 * point.
	 */
	@Override
	protected void delayRunAction(String tag){
		/**调用接口获取数据**/
		sendClinicPurchaseCmd(oldPageNumber);
	}

	private void initListView() {
		showNavBarToButtom = false;
		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// Each key of a row map fills the TextView at the same index, so the key array and the id
		// array must stay equal in length and matching in order.
		mAdapter = new SimpleAdapter(
				this,
				listData,
				R.layout.lv_item_purchase_clinic,
				new String[] { "AKC264", "AKC255", "AKC260", "AAE040",
						"AKA130", "AKC270", "OTHERPAY", "AREA_FLAG","ORGNAME" },
				new int[] { R.id.tv_akc264, R.id.tv_akc255, R.id.tv_akc260,
						R.id.tv_aae040, R.id.tv_aka130, R.id.tv_akc270,
						R.id.tv_otherPay,R.id.tv_areaFlag,R.id.tv_orgName }){
			// Even positions take the first colour and odd positions the second. The background is
			// set on every call because a recycled convertView still carries the colour of its
			// previous row.
			private int[] colors = new int[] { 0x50a2e0f7, 0xffffffff };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
	}

	/**
	 * 调用门诊消费接口
	 * 
	 */
	private int sendClinicPurchaseCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/MyAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getClinicPurchases");
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		reqParMap.put("pageNum", String.valueOf(pageNum));// 请求的页码
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "clinicPurchase";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle,
			dataRequestPackage dataRequestPackage) {
		// 请求服务器失败
		super.dataRequestError(bundle, dataRequestPackage);
		// Page counters are left untouched, so a later load-more asks for the same page again.
		dismissProgressIndicator(TAG);
		onLoad();
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage dataRequestPackage) {
		// 成功获取服务器返回数据
		dismissProgressIndicator(TAG);
		// onLoad runs for every response, including ones with another tag, so both pull indicators
		// stop.
		onLoad();
		// 返回数据（门诊信息数据）
		if (dataRequestPackage.tagString.equals("clinicPurchase")) {
			DataCenterParser mParser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = mParser.getAppCode();
			String messageDetail = mParser.getMessageDetail();
			// 当返回appCode为0时，则数据加载成功
			if (appCode == 0) {
				messageDetail = "数据获取成功";
			}
			if (appCode != 0) {
				showToast(messageDetail);
			} else {
				ArrayList<HashMap<String, Object>> rowDat = new ArrayList<HashMap<String, Object>>();
				try {
					rowDat = mParser.getRowData("ROWDATAS");
					for (HashMap<String, Object> map : rowDat) {
						listData.add(map);
					}
				} catch (Exception e) {
				}
				// If getRowData throws, rowDat stays the empty list. rowNumber is then 0, and
				// paging ends just as it does for a short page.
				int rowNumber = rowDat.size();
				oldPageNumber = currentPageNumber;
				if (rowNumber >= pagesize) {
					currentPageNumber++; // 返回满页时才可能还有下一页
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	public void onRefresh() {
		// The shown list is emptied and the counters return to their start values, so the next
		// reply is handled as the first page.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		// 重置页码
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendClinicPurchaseCmd(oldPageNumber);
		// 已有数据时停止刷新
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// 判断是否还有更多的数据需要去加载
		if (oldPageNumber < currentPageNumber) {
			sendClinicPurchaseCmd(oldPageNumber);
		} else {
			// 数据已经全部加载完毕再刷新则显示没有更多的数据
			showToast("已加载全部数据");
			// No request is sent on this branch, so the load-more indicator has to be stopped
			// here.
			onLoad();
		}
	}

	// 停止刷新并显示刷新时间
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView
				.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
}
