/*
 * Lists the user's payment records in a pull-to-refresh XListView. Each page is requested with
 * pageNum taken from oldPageNumber, and returned rows are appended to listData, which the
 * SimpleAdapter displays directly. After each successful reply, oldPageNumber takes the value of
 * currentPageNumber, and currentPageNumber moves ahead only if the page held at least pagesize
 * rows. Load-more sends a request only while oldPageNumber is below currentPageNumber; otherwise
 * it reports that everything is loaded. Refresh clears the list and resets both counters.
 */
package com.neusoft.sihelper.mine.baseInfo;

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
 * 缴费信息
 *
 */
public class PaymentInfoActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * This is the page number sent next; it starts at 0, so the first request asks for page 0.
	 */
	private int oldPageNumber = 0;
	/**
	 * This moves ahead only after a full page, and gates load-more.
	 */
	private int currentPageNumber = 1;
	private int pagesize = 5;

	/**
	 * This is shared with mAdapter, so adding to it plus notifyDataSetChanged is what updates the
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_info);

		initListView();
		startDelayLanuch(300, "getData");
	}

	/**
	 * 实现加载缴费信息的功能
	 */
	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; the request is always for the page in oldPageNumber.
		sendPaymentInfoCmd(oldPageNumber);
	}
	/**
	 * 初始化功能；绑定数据。
	 */
	private void initListView() {
		showNavBarToButtom = false;

		mListView = (XListView) findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);

		// 绑定数据
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_payment_info, new String[] { "AAE041",
						"AAE042", "AAE040", "AAE011", "UNIT_RATIO",
						"PERSONAL_RATIO", "AAB004" }, new int[] {
						R.id.tv_aae041, R.id.tv_aae042, R.id.tv_aae040,
						R.id.tv_aae011, R.id.tv_unit_ratio,
						R.id.tv_personal_ratio, R.id.tv_aab004 }) {
			// Rows alternate colours by position: even rows get the first colour, odd rows white.
			private int[] colors = new int[] { 0x50a2e0f7, 0xFFffffff };
			// 重写SimpleAdapter设置背景
			public View getView(int position, View convertView, ViewGroup parent) {
				// Calling super first keeps SimpleAdapter's view recycling and data binding; only
				// the background is changed afterwards.
				View view = super.getView(position, convertView, parent);
				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				return view;
			};
		};
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
	}
	/**
	 * 发送指令向网络中请求缴费信息。
	 * @param pageNum--页号
	 * @return 1--发送请求数据包
	 */
	private int sendPaymentInfoCmd(int pageNum) {
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/MyAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getPaymentInfo");
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));
		// The page number is sent as a string.
		reqParMap.put("pageNum", pageNum + "");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;

		reqPackage.tagString = "paymentInfo";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		return 1;

	}
	/**
	 * 程序异常的处理方法
	 * @param bundle
	 * @param reqPackage
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);

		// onLoad stops both pull indicators, so a failed request does not leave the list spinning.
		onLoad();
		dismissProgressIndicator(TAG);

		String errMessage = bundle.getString("errorMessage");
		showToast(errMessage);
	}
	/**
	 * 获取服务器返回的消息包，并实现相应的逻辑
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// Runs for every reply, whatever its tag, so the indicators stop even for unrelated
		// responses.
		onLoad();

		if (reqPackage.tagString.equals("paymentInfo")) {
			//获取服务器返回的数据，原始数据
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			//获取服务器返回消息包中的响应值。
			int appCode = parser.getAppCode();
			//返回消息包中返回相应的详细信息
			String messageStr = parser.getMessageDetail();
			if (appCode != 0)
				messageStr = messageStr;
			else
				messageStr = "数据获取成功";
			// A non-zero code leaves the list and both counters unchanged.
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				// It starts as an empty list, so if getRowData throws, rowNumber is 0 below.
				ArrayList<HashMap<String, Object>> rowDat = new ArrayList<HashMap<String, Object>>();
				try {
					//获取服务器返回的缴费信息的ArrayList类型集合。
					rowDat = parser.getRowData("ROWDATAS");
					//将服务器返回的数据放入初始化时加载缴费数据的listData集合中
					for (HashMap<String, Object> map : rowDat) {
						listData.add(map);
					}

				} catch (Exception e) {
					showToast("未查询到个人缴费记录！");
				}
				int rowNumber = rowDat.size();
				// Example: starting at 0 and 1, a reply of 5 rows gives 1 and 2; the next
				// load-more sends page 1, and a reply of 3 rows gives 2 and 2, which stops
				// load-more.
				oldPageNumber = currentPageNumber;

				// A short or empty page leaves currentPageNumber equal to oldPageNumber.
				if (rowNumber >= pagesize) {
					currentPageNumber++;
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}
	
	/**
	 * XListView中实现的两个事件：下拉刷新，上拉加载
	 */
	@Override
	public void onRefresh() {
		// The rows are cleared and the adapter notified before the request, so the old records
		// disappear at once.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		// Resetting both counters lets load-more work again after refresh.
		oldPageNumber = 0;
		currentPageNumber = 1;
		sendPaymentInfoCmd(oldPageNumber);
		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// A request is sent only while the last page received was full; the indicators then stop
		// when the reply or an error arrives.
		if (oldPageNumber < currentPageNumber) {
			sendPaymentInfoCmd(oldPageNumber);

		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}
	/**
	 * 停止下拉刷新、上拉加载并更新刷新时间
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The last-refresh label uses the current time formatted as HH:mm:ss.
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
}
