/*
 * Builds the tools screen as a three-tile grid, following the same pattern as MineActivity.
 * initAppPanel is called directly from onCreate; it fills appList, binds it through a
 * SimpleAdapter and installs the listeners. Touch events go to the inherited gesture detector
 * without being consumed. A tile click launches the class stored with that tile, or shows a
 * coming-soon message when the class is null.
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
import com.neusoft.sihelper.mainpage.Tool.HealthyActivity;
import com.neusoft.sihelper.mainpage.Tool.PressureGlucoseActivity;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalListActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilActivity extends BaseActivity {
	private GridView gridView = null;
	/**
	 * Tile order equals entry order, and onItemClick indexes this list by the clicked position.
	 */
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_util);

		initAppPanel();
	}

	// 初始化应用面板
	private void initAppPanel() {
		gridView = (GridView) findViewById(R.id.gridView1);

		gridView.setSelector(new ColorDrawable(0));

		addApp(R.drawable.ybjsq, R.drawable.mp_icon, "", "选择人员进行就诊登记",PublicNormalListActivity.class);

		addApp(R.drawable.jkzcgj, R.drawable.mp_icon, "", "对结算进行查询",HealthyActivity.class);
		
		addApp(R.drawable.jkzcgj, R.drawable.mp_icon, "", "健康管理", PressureGlucoseActivity.class);

		SimpleAdapter adpter = new SimpleAdapter(this, appList,
				R.layout.lv_mainpage_item, new String[] { "itemImage",
						"itemText" }, new int[] {
						R.id.iv_app_center_item_image,
						R.id.tv_app_center_item_title });
		gridView.setAdapter(adpter);

		// onTouchListener is declared further down, but as a field initializer it is set before
		// onCreate runs, so it is non-null here.
		gridView.setOnTouchListener(this.onTouchListener);
		gridView.setOnItemClickListener(new onItemClickListener());
	}

	// 将网格上的触摸事件交给手势检测器处理
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			UtilActivity.this.detector.onTouchEvent(event);
			return false;
		}
	};

	// 定义方法向gridview中添加数据
	private void addApp(int iconIndex, int quickLaunchIcon, String title,String description, Class<?> classType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", iconIndex);
		// The caption is title, which every call here passes as empty; description is not stored.
		map.put("itemText", title);
		map.put("appInfBundle", new simpleAppInfBundle(title,quickLaunchIcon, classType));
		appList.add(map);
	}

	// 注册监听事件
	class onItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position maps straight to the appList index because the adapter wraps appList
			// itself.
			HashMap<String, Object> map = appList.get(arg2);
			if (map != null) {
				String s = (String) map.get("itemText");
				simpleAppInfBundle appInf = (simpleAppInfBundle) map.get("appInfBundle");
				if (appInf != null) {
					if (appInf.classType != null) {
						SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType, null);
					} else {
						// Every entry added in initAppPanel has a class, so the current tiles
						// never reach this branch.
						showMessageBox(true, "即将上线,敬请期待...");
					}
				}
			}
		}
	}
}
