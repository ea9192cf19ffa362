/*
 * Shows a grid of six nearby-place categories, each opening LocalAgencyListActivity with its own
 * type number. The grid is built after a delayed callback rather than in onCreate. Each cell's
 * data map holds both what SimpleAdapter shows and what the click handler needs. On a tap, the
 * handler turns the type and description into the listType and listTitle extras.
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
import com.neusoft.sihelper.mainpage.localagency.LocalAgencyListActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalActivity extends BaseActivity {

	private GridView gridView =  null;
	/**
	 * Each map holds itemImage and itemText for the adapter, and itemType, itemDes and
	 * appInfBundle for the click handler.
	 */
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local);
		// Grid setup waits until delayRunAction is called with this tag.
		startDelayLanuch(300, "getData");
	}
	
	@Override
	protected void delayRunAction(String tag) {
		// Any tag builds the grid, so a second delayed call would add all six entries to appList
		// again.
		initAppPanel();
	}
	
	/**
	* 初始化appPanel
	*/
	private void initAppPanel() {
		gridView = (GridView)findViewById(R.id.gridView1);
		//去除GridView默认选中时的背景
		gridView.setSelector(new ColorDrawable(0));
		// The second argument, 1 to 6, becomes the listType extra; the category name goes in as
		// the description, which becomes listTitle, while the title is empty.
		addApp(R.drawable.ybjbjg,1,"","医保经办机构",LocalAgencyListActivity.class);
		addApp(R.drawable.yy,2,"","医院",LocalAgencyListActivity.class);
		addApp(R.drawable.yd,3,"","药店",LocalAgencyListActivity.class);
		addApp(R.drawable.yjd,4,"","眼镜店",LocalAgencyListActivity.class);
		addApp(R.drawable.tyc,5,"","体育场",LocalAgencyListActivity.class);
		addApp(R.drawable.jsf,6,"","健身房",LocalAgencyListActivity.class);
		SimpleAdapter adpter = new SimpleAdapter(this,appList, 
				R.layout.lv_mainpage_item,
                new String[]{"itemImage", "itemText"},  
                new int[]{R.id.iv_app_center_item_image, R.id.tv_app_center_item_title});
		gridView.setAdapter(adpter);
		gridView.setOnTouchListener(onTouchListener);
		gridView.setOnItemClickListener(new onItemClickListener());
	}
	
	/**
	 * Wraps one grid cell as a map; the position in appList is the grid position used by the click
	 * handler.
	 */
	private void addApp(int iconIndex, int type, String title, String description, Class<?> classType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", iconIndex);
		map.put("itemText", title);  
		map.put("itemType", type);
		map.put("itemDes", description);  
		map.put("appInfBundle", new simpleAppInfBundle(title, type, classType));
		appList.add(map);
	}
	
	/**
	* 把触摸事件交给手势检测器处理
	*/
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// The event goes to the inherited detector, and returning false lets the grid still handle
		// scrolling and item clicks.
		public boolean onTouch(View v, MotionEvent event) {
			detector.onTouchEvent(event);
			return false;
		}
	};
	
	/**
	 * Item选中事件监听
	 *
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener{
	
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// The grid has no header, so pos indexes appList directly.
			HashMap<String, Object> map = appList.get(pos);
			if (map != null) {
				final String s = ((String)map.get("itemText"));
				final String description = (String) map.get("itemDes");
				final simpleAppInfBundle appInf = (simpleAppInfBundle)map.get("appInfBundle");
				if (appInf != null) {
					// Every entry here is given a class, so the coming-soon message only shows for
					// an entry without one.
					if (appInf.classType != null) {
						Bundle bundle = new Bundle();
						// Unboxes the Integer stored by addApp; a cell with no itemType would
						// throw here.
						bundle.putInt("listType", (Integer) map.get("itemType"));
						bundle.putString("listTitle", description);
						SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType, bundle);
					} else {
						LocalActivity.this.showMessageBox(true, "即将上线,敬请期待...");
					}
				}
			}
		}
	}

}
