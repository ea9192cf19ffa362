/*
 * Shows a grid of four catalogue entry icons and launches the matching activity when one is
 * tapped. addApp builds one map per entry in appList. Each map holds "itemImage" and "itemText"
 * for the SimpleAdapter and a simpleAppInfBundle holding the target class under "appInfBundle".
 * The click listener looks the entry up in appList by position and launches its classType. Touch
 * events on the grid are also passed to detector without being consumed.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatalogueGroupActivity extends BaseActivityGroup {
	
	// ------------------数据成员-----------------
	private GridView gridView = null;
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	
	// ------------------成员方法-----------------
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogue_group);
		initAppPanel();
	}

	/**
	 * @param null
	 * @return null
	 * 
	 *         描述：初始化入口列表的应用源，目前使用硬编码添加
	 */
	private void initAppPanel() {
		gridView = (GridView) findViewById(R.id.gridView1);
		// A fully transparent selector, so a pressed cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0x00000000));		

		// ////////////////添加App Item/////////////////////
		addApp(R.drawable.ypmlcx, R.drawable.mp_icon, "", "",MedicinalListActivity.class);
		addApp(R.drawable.zlmlcx, R.drawable.mp_icon, "", "",TreatmentListMainActivity.class);
		addApp(R.drawable.clmlcx, R.drawable.mp_icon, "", "",MaterialListActivity.class);
		addApp(R.drawable.tmbmlcx, R.drawable.mp_icon, "", "",DiseaseCatalogueGroupActivity.class);

		SimpleAdapter adpter = new SimpleAdapter(this, appList,
				R.layout.lv_mainpage_item, new String[] { "itemImage",
						"itemText" }, new int[] {
						R.id.iv_app_center_item_image,
						R.id.tv_app_center_item_title });

		// 设置简单适配器
		gridView.setAdapter(adpter);
		
		gridView.setOnTouchListener(onTouchListener);	
		
		gridView.setOnItemClickListener(new onItemClickListener());
		createTitle("目录查询");
	}

	/**
	 * @param no
	 * @return no
	 * 
	 *         描述：手势回调
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			detector.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the GridView still scrolls and
			// reports item clicks.
			return false;
		}
	};

	/**
	 * @param iconIndex
	 * @param quickLaunchIcon
	 * @param title
	 * @param description
	 * @param classType
	 * @return no
	 * 
	 *         描述：添加应用的选项
	 */
	private void addApp(int iconIndex, int quickLaunchIcon, String title,
			String description, java.lang.Class<?> classType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", iconIndex);
		map.put("itemText", title);
		// quickLaunchIcon is kept only inside the bundle; the grid cell shows iconIndex.
		map.put("appInfBundle", new simpleAppInfBundle(title, quickLaunchIcon, classType));
		appList.add(map);
	}



	/**
	 * @param message
	 * @return no
	 * 
	 *         描述：消息处理器
	 */
	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		String str = message.getData().getString("name");
		
		return;

	}	
	
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// GridView点击响应函数，通过id区分点击的图标在Adapter的位置，进而查找到相应的类，然后启动新的Activity
			HashMap<String, Object> map = appList.get(position);
			if (map != null) {
				String s = (String) map.get("itemText");
				simpleAppInfBundle appInf = (simpleAppInfBundle) map.get("appInfBundle");			
				// Entries without a bundle or target class are ignored.
				if (appInf!=null&&appInf.classType != null) {					
					SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType, null);
				}
			}
		}
	}
}
