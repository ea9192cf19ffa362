/*
 * Builds the "mine" screen as a grid of tiles. Each tile is a map in appList holding an icon, a
 * caption and a launch bundle. The grid is filled only when delayRunAction runs, not in onCreate.
 * initAppPanel adds the entries, binds them to the grid through a SimpleAdapter and installs the
 * touch and item-click listeners. A click looks up the entry at the clicked position and launches
 * its activity class, or shows a coming-soon message when the class is null.
 */
package com.neusoft.sihelper.mainpage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.thisyearinhospital.ThisYearInHospitalActivity;
import com.neusoft.sihelper.mine.IncomeListActivity;
import com.neusoft.sihelper.mine.MyTMBListActivity;
import com.neusoft.sihelper.mine.baseInfo.BaseInfoActivityGroup;
import com.neusoft.sihelper.mine.purchInfo.PurchaseActivityGroup;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineActivity extends BaseActivity {
	private GridView gridView = null;
	/**
	 * Backing list for the adapter; entry order equals tile order, which onItemClick relies on
	 * when it indexes by position. It is never cleared, so each initAppPanel call appends another
	 * full set.
	 */
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();

	// 将网格上的触摸事件交给手势检测器处理
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MineActivity.this.detector.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the grid still scrolls and reports
			// item clicks after the gesture detector has seen it.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);

		this.startDelayLanuch(400, "getData");
	}

	@Override
	protected void delayRunAction(String name) {
		// The name argument is ignored: any delayed action that reaches here, whatever its name,
		// builds the panel.
		initAppPanel();
	}
	
	// 初始化应用面板
	private void initAppPanel() {
		gridView = (GridView) findViewById(R.id.gridView1);
		// Color 0 is fully transparent, which hides the default pressed highlight on tiles.
		gridView.setSelector(new ColorDrawable(0));

		addApp(R.drawable.jbxx, R.drawable.mp_icon, "", "医保个人基础信息查询",BaseInfoActivityGroup.class);

		addApp(R.drawable.hrmx, R.drawable.mp_icon, "", "个人账户划入明细",IncomeListActivity.class);

		addApp(R.drawable.tmbdjxx, R.drawable.mp_icon, "", "特慢病登记信息",MyTMBListActivity.class);

		addApp(R.drawable.xfxx, R.drawable.mp_icon, "", "个人账户消费信息",PurchaseActivityGroup.class);

		// Null class: clicking this tile shows the coming-soon message instead of launching
		// anything.
		addApp(R.drawable.sbkgs, R.drawable.mp_icon, "", "社保卡挂失",null);
		
		addApp(R.drawable.bndzyqk, R.drawable.mp_icon, "", "本年度住院情况",ThisYearInHospitalActivity.class);

		SimpleAdapter adpter = new SimpleAdapter(this, appList,
				R.layout.lv_mainpage_item, new String[] { "itemImage",
						"itemText" }, new int[] {
						R.id.iv_app_center_item_image,
						R.id.tv_app_center_item_title });
		gridView.setAdapter(adpter);

		gridView.setOnTouchListener(this.onTouchListener);
		gridView.setOnItemClickListener(new onItemClickListener());
	}

	// 定义方法向gridview中添加数据
	private void addApp(int iconIndex, int quickLaunchIcon, String title,String description, Class<?> classType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", iconIndex);
		map.put("itemText", title);
		// Only title reaches the tile caption and description is not stored; every call here
		// passes an empty title, so tiles show icons only.
		map.put("appInfBundle", new simpleAppInfBundle(title, quickLaunchIcon,classType));
		appList.add(map);
	}

	// 注册监听事件
	class onItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position from the adapter matches the appList index because the adapter was
			// built directly on appList.
			HashMap<String, Object> map = appList.get(arg2);

			if (map != null) {
				String s = (String) map.get("itemText");
				simpleAppInfBundle appInf = (simpleAppInfBundle) map.get("appInfBundle");
				if (appInf != null) {
					if (appInf.classType != null) {
						SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType, null);
					} else {
						showMessageBox(true, "即将上线,敬请期待...");
					}
				}
			}
		}
	}

}
