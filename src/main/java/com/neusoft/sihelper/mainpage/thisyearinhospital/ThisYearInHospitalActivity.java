/*
 * Builds a grid menu of five query and analysis entries for this year's hospital stays, and opens
 * the chosen screen. onCreate sets the layout and title, then schedules delayRunAction, which
 * fills the grid. Each entry is a map in appList that holds an icon, a text and a
 * simpleAppInfBundle carrying the target activity class. A click looks up that map by grid
 * position and passes the class to SimpleActivityLaunchManager.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThisYearInHospitalActivity extends BaseActivity {

	/**
	 * Assigned only in initAppPanel, so it stays null until the delayed action has run.
	 */
	private GridView gridView = null;

	/**
	 * Backing data for the grid adapter; an item's grid position equals its index here, which the
	 * click handler relies on.
	 */
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thisyear);
		createTitle("本年度住院情况");
		// The grid is filled later by delayRunAction rather than here; that method does not check
		// the tag passed.
		startDelayLanuch(400, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {

		// 添加应用程序图标
		initAppPanel();
	}

	private void initAppPanel() {

		gridView = (GridView) findViewById(R.id.gridView1);
		// A ColorDrawable of 0 is fully transparent, so pressed items show no selector highlight.
		gridView.setSelector(new ColorDrawable(0));

		// The title argument is empty for every entry, so the "itemText" under each icon is blank;
		// the description string is not stored anywhere.
		addApp(R.drawable.rydj, R.drawable.mp_icon, "",
				"入院登记查询", InHospitalListActivity.class);
		addApp(R.drawable.cydj, R.drawable.mp_icon, "",
				"出院登记查询", LeaveHospitalListActivity.class);
		addApp(R.drawable.jsxx, R.drawable.mp_icon, "",
				"结算信息查询", BalanceInfoListActivity.class);
		addApp(R.drawable.jzmxfx, R.drawable.mp_icon, "",
				"就诊明细分析", VisDetailAnalysisActivity.class);
		addApp(R.drawable.fyzbfx, R.drawable.mp_icon, "",
				"费用占比分析", AccountingInfoActivity.class);
		
		SimpleAdapter adpter = new SimpleAdapter(this, appList,
				R.layout.lv_mainpage_item, new String[] { "itemImage",
						"itemText" }, new int[] {
						R.id.iv_app_center_item_image,
						R.id.tv_app_center_item_title });
		gridView.setAdapter(adpter);
		gridView.setOnTouchListener(onTouchListener);
		gridView.setOnItemClickListener(new onItemClickListener());
	}

	private void addApp(int iconIndex, int quickLaunchIcon, String title,
			String description, Class<?> classType) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// These keys must match the adapter's from-array; "appInfBundle" is not bound to any view
		// and is read only on click.
		map.put("itemImage", iconIndex);
		map.put("itemText", title);
		map.put("appInfBundle", new simpleAppInfBundle(title, quickLaunchIcon,
				classType));
		appList.add(map);
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			HashMap<String, Object> map = appList.get(arg2);
			if (map != null) {
				String s = (String) map.get("itemText");
				simpleAppInfBundle appInf = (simpleAppInfBundle) map
						.get("appInfBundle");
				if (appInf != null) {
					// An entry with no target class shows a coming-soon message instead of
					// launching anything.
					if (appInf.classType != null) {
						SimpleActivityLaunchManager.getInstance().lanunch(
								appInf.classType, null);
					} else
						showMessageBox(true, "即将上线,敬请期待...");
				}
			}
		}
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			detector.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so after the detector has seen it the
			// grid still scrolls and reports item clicks.
			return false;
		}
	};
}
