/*
 * Shows an editable form for the sub-items of one exam item and saves each entry to the server.
 * onCreate takes CODE and NAME from the "detailData" map it was launched with, titles the screen
 * with NAME and requests the sub-items for that code and Constant.physical_id. When the reply
 * tagged "glucoseList" arrives, its rows go into listData, and initListView builds one row per
 * entry into R.id.relativeLayout3 by hand, with either a text box or a two-choice spinner
 * depending on TYPE. The save button drives onClickEvent, which sends one saveProjectInfo request
 * per row. receivedResponse tells the two kinds of reply apart by tag.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhysicalTwoActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Context context;
	private SimpleAdapter mAdapter;
	private XListView mListView;
	// 当前加载数据的页码
	private int oldPageNumber = 0;
	// 当前请求数据的页码
	private int currentPageNumber = 0;
	// 每页数据（条）
	private int countPerPage = 10;
	/**
	 * Set once in onCreate from the passed row and sent with both the query and every save.
	 */
	private String parent_code;
	private String parent_name;
	/**
	 * 0 lets onClickEvent send saves; a failed save reply sets 1. Each press of save resets it
	 * to 0 before sending.
	 */
	private int type = 0;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the row layouts built in initListView until they are added to the screen.
	 */
	private ArrayList list = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_two);
		Bundle b = this.getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> detailMap = (HashMap<String, Object>) b
				.getSerializable("detailData");
		// Requires the "detailData" map in the launch bundle. The casts assume that CODE and NAME
		// hold strings.
		parent_code = (String) detailMap.get("CODE");
		parent_name = (String) detailMap.get("NAME");
		createTitle(parent_name);
		sendRequestCmd();
	}

	@Override
	public void onClickEvent(View v) {
		EditText id;
		Spinner sp;
		String projectcode_code;
		String projectcode_value;
		String projectcode_value_sp;
		// Walks listData in the same order initListView built the rows. It finds each row's input
		// by the id it was given there: i for a text box and i + 50 for a spinner.
		type = 0;
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).get("TYPE").toString().equals("1")) {
				id = (EditText) findViewById(i);
				projectcode_value = id.getText().toString();
				// An empty text box sends no save for that row. Spinner rows below are always
				// saved.
				if(projectcode_value.equals("")){
					projectcode_value="";
				}else{
					projectcode_code = listData.get(i).get("CODE").toString();
					if (type == 0) {
						save(projectcode_code, projectcode_value, "");
					}
				}
			} else {
				sp = (Spinner) findViewById(i + 50);
				// Both the selected label and its position are sent. Position 0 is 阳性 and position
				// 1 is 阴性, so the flag is "0" or "1".
				projectcode_value_sp = sp.getSelectedItem() + "";
				String fla = sp.getSelectedItemPosition() + "";
				projectcode_code = listData.get(i).get("CODE").toString();
				if (type == 0) {
					save(projectcode_code, projectcode_value_sp, fla);
				}
			}
			// The confirmation dialog opens when the loop reaches the last row, right after that
			// row's save is sent. If listData is empty, no dialog appears.
			if (i + 1 == listData.size()) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("保存完成")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}

		}
	}

	public void delbtn(int id) {
		showToast("点击事件");
	}

	public void initListView() {
		Button btn = new Button(this);
		btn.setText("保    存");
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundColor(getResources().getColor(R.color.hui1));
		btn.setWidth(400);
		btn.setOnClickListener(onClickListener);
		// Builds one horizontal row per entry: the name, then the text box or the spinner, then
		// the unit. Both inputs are created for every row, but only the one matching TYPE is
		// added.
		for (int i = 0; i < listData.size(); i++) {
			TextView name = new TextView(this);
			name.setWidth(200);
			name.setSingleLine(false);
			name.setTextColor(Color.BLACK);
			name.setTextSize(20);
			TextView unit = new TextView(this);
			unit.setWidth(150);
			unit.setSingleLine(false);
			unit.setTextColor(Color.BLACK);
			unit.setTextSize(20);
			EditText nei = new EditText(this);
			nei.setWidth(240);
			nei.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			nei.setFocusableInTouchMode(true);
			nei.setEnabled(true);
			nei.setFocusable(true);
			// onClickEvent finds the inputs again by these ids. For example, row 3 gets text id 3
			// and spinner id 53, so the two id ranges stay apart for up to 50 rows.
			nei.setId(i);
			Spinner spin = new Spinner(this);
			spin.setId(i + 50);
			List<String> listsp = new ArrayList<String>();
			String s[] = { "阳性", "阴性" };
			for (int y = 0; y < s.length; y++) {
				listsp.add(s[y]);
			}

			ArrayAdapter<String> arr_adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, listsp);
			arr_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(arr_adapter);
			LinearLayout relat = new LinearLayout(this);
			if (listData.get(i).get("NAME") != null) {
				name.setText(listData.get(i).get("NAME").toString());
			} else {
				name.setText("");
			}

			// For TYPE "1", a stored value fills the text box as it is. For a spinner, "阴性"
			// selects position 1 and any other value selects position 0. With no stored value, the
			// spinner starts on position 1.
			if (listData.get(i).get("PROJECTCODE_VALUE") != null) {
				if (listData.get(i).get("TYPE").toString().equals("1")) {
					nei.setText(listData.get(i).get("PROJECTCODE_VALUE")
							.toString());
				} else {
					if (listData.get(i).get("PROJECTCODE_VALUE").toString()
							.equals("阴性")) {
						spin.setSelection(1, true); // 设置默认选中项，此为可选
												// 设置默认为第二项
					} else {
						spin.setSelection(0, true); // 设置默认选中项，此为可选。设置默认为第一项
					}
				}
			} else {
				nei.setText("");
				spin.setSelection(1, true); // 设置默认选中项，此为可选 设置默认为第二项
			}
			if (listData.get(i).get("UNIT") != null) {
				unit.setText(listData.get(i).get("UNIT").toString());
			} else {
				unit.setText("");
			}
			relat.addView(name);
			if (listData.get(i).get("TYPE").toString().equals("1")) {
				relat.addView(nei);
			} else {
				relat.addView(spin);
			}
			relat.addView(unit);
			list.add(relat);
		}
		LinearLayout linear = (LinearLayout) this
				.findViewById(R.id.relativeLayout3);
		// A 2-pixel-high empty TextView after each row acts as a spacer, and the save button goes
		// last.
		for (int z = 0; z < list.size(); z++) {
			TextView tv = new TextView(this);
			tv.setHeight(2);
			linear.addView((LinearLayout)list.get(z));
			linear.addView(tv);
		}
		linear.addView(btn);

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void delayRunAction(String runActionTag) {

	}

	private int sendRequestCmd() {
		// 构造数据请求数据包
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 请求主机地址
		reqPackage.host = Constant.serverURL;
		// 请求的url
		reqPackage.url = "/PhysicalAction.do";
		reqPackage.method = "POST";
		// 要传的参数表
		HashMap<String, Object> reqParMap = new HashMap();
		// The exam record id is read from Constant.physical_id each time a request is sent. The
		// query and the saves use the same field.
		String physicalinfo_id = Constant.physical_id;
		reqParMap.put("method", "queryProjectTwoInfo");
		reqParMap.put("parent_code", parent_code);
		reqParMap.put("physicalinfo_id", physicalinfo_id);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "glucoseList";
		// 发送请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	/**
	 * Sends one saveProjectInfo request for a single sub-item. The flag carries the spinner
	 * position for spinner rows and is empty for text rows. The reply comes back with the tag
	 * "save".
	 */
	private int save(String projectcode_code, String projectcode_value,
			String flag) {
		// 构造数据请求数据包
		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// 请求主机地址
		reqPackage.host = Constant.serverURL;
		// 请求的url
		reqPackage.url = "/PhysicalAction.do";
		reqPackage.method = "POST";
		// 要传的参数表
		HashMap<String, Object> reqParMap = new HashMap();
		String physicalinfo_id = Constant.physical_id;
		reqParMap.put("method", "saveProjectInfo");
		reqParMap.put("physicalinfo_id", physicalinfo_id);
		reqParMap.put("projectcode_parent", parent_code);
		reqParMap.put("projectcode_code", projectcode_code);
		reqParMap.put("projectcode_value", projectcode_value);
		reqParMap.put("flag", flag);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "save";
		// 发送请求
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle rspData, dataRequestPackage reqPackage) {
		super.dataRequestError(rspData, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(rspData.getString("errorMessage"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Boolean receivedResponse(Bundle rspData,
			dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		// The form is built even after a failed query. In that case only rows already in listData
		// appear, which is none on the first load, plus the save button.
		if (reqPackage.tagString.equals("glucoseList")) {
			// 得到响应信息
			byte[] response = rspData.getByteArray("revedData");
			DataCenterParser parser = new DataCenterParser(response);
			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}
			if (appCode != 0) {
				showToast(messageStr);
			} else {
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();
				System.out.println("sdsadsakfghjk45678ui" + rowDat.toString());
				for (HashMap<String, Object> ho : rowDat) {
					listData.add(ho);
				}
			}

			initListView();
		}
		if (reqPackage.tagString.equals("save")) {
			// 得到响应信息
			byte[] response = rspData.getByteArray("revedData");
			DataCenterParser parser = new DataCenterParser(response);
			int appCode = parser.getAppCode();
			String messageStr = parser.getMessageDetail();
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}
			// Only the latest save reply sets type, so a failure followed by a success leaves it
			// at 0.
			if (appCode != 0) {
				type = 1;
				showToast(messageStr);
			} else {
				type = 0;
			}
		}
		return true;

	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg2 > 0 && arg2 <= listData.size()) {

			}
		}
	}

}
