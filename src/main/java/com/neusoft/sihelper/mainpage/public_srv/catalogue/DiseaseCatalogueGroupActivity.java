/*
 * Two-tab page for the disease catalogue and the medicine catalogue. After a short delay it starts
 * DiseaseListActivity and TmbMedicinalListActivity as embedded activities through the
 * LocalActivityManager, puts their window views in a ViewPager and hands both its
 * navigationController. Tab buttons and swipes stay in step. A button click moves the pager and
 * restyles both buttons and the title, while a swipe performs a click on the matching button,
 * which runs the same code. ctrlInit has to run before initButton, because the first performClick
 * uses viewPager and tvTitle.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：用于管理病种目录查询页面
 * 
 */
public class DiseaseCatalogueGroupActivity extends BaseActivityGroup {
	
	// -----------------------
	private List<View> subViewArray = new ArrayList<View>();
	private ViewPager viewPager = null;
	private Button bt_last_presse = null;
	private TextView tvTitle = null;

	// -----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_disease_catalogue);		
		createTitle("特慢病目录");
		// Building the pages and buttons is deferred to delayRunAction.
		startDelayLanuch(100, "initSubview");		
	}
	
	/**
	 * The tag is not checked; this is the only delayed job.
	 */
	protected void delayRunAction(String delayTag) {
		// 控制初始化
		ctrlInit();		
		// 初始化按钮事件
		initButton();	
	}
	
	/**
	 * @param no
	 * @return no
	 * 
	 *         描述：控制初始化
	 */
	private void ctrlInit() {
		// The TextView returned here is kept in tvTitle, which onClickEvent rewrites on each tab
		// change.
		tvTitle = createTitle("病种目录");
		viewPager = (ViewPager) findViewById(R.id.vp_mainpage_container);	
		// 添加病种目录和要药目录页面
		subViewArray.add(getLocalActivityManager()
				.startActivity(
						"diseaseListActivity",
						new Intent(getParent(),DiseaseListActivity.class))
				.getDecorView());
		// The order of adding fixes the page index: the disease list is page 0 and the medicine
		// list page 1, matching the cases in onClickEvent and changePageButtonState.
		subViewArray.add(getLocalActivityManager()
				.startActivity(
						"tmbMedicinalListActivity",
						new Intent(getParent(), TmbMedicinalListActivity.class))
				.getDecorView());
		
		// Both embedded activities get this group's navigationController; the casts require them
		// to extend BaseActivity.
		BaseActivity diseaseListActivity = (BaseActivity) getLocalActivityManager().getActivity("diseaseListActivity");
		diseaseListActivity.setNavigationController(navigationController);
		
		BaseActivity medicinalListActivity = (BaseActivity) getLocalActivityManager().getActivity("tmbMedicinalListActivity");
		medicinalListActivity.setNavigationController(navigationController);		

		// 设置当前活动输出类
		MyPageAdapter pageAdapter = new MyPageAdapter(subViewArray);
		viewPager.setAdapter(pageAdapter); 
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}
	
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			changePageButtonState(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}; 
	
	// 本地分页适配器
	private class MyPageAdapter extends PagerAdapter {
		List<View> m_list;

		public MyPageAdapter(List<View> list) {
			super();
			this.m_list = list;
		}

		public int getCount() {
			return m_list.size();
		}

		// 判断是否由对象生成界面
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough here.
			return (arg0 == arg1);
		}

		/**
		 * Views are only detached from the pager, not rebuilt; subViewArray keeps both alive for
		 * later reuse.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_list.get(position));
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_list.get(position));
			return m_list.get(position);
		}

		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	};
	
	/**
	 * @param no
	 * @return no
	 * 
	 *         描述：初始化导航按钮
	 */
	private void initButton() {
		Button btMpPublic = (Button) findViewById(R.id.bt_mp_public);
		btMpPublic.setOnClickListener(onClickListener); 
		// Clicking the first button sets the starting state: that button selected, page 0, its
		// colours and the disease title.
		btMpPublic.performClick();

		Button btMpUtil = (Button) findViewById(R.id.bt_mp_util);
		btMpUtil.setOnClickListener(onClickListener);
	}
	
	/**
	 * @param v
	 * @return no
	 * 
	 *         描述：自定义的UI点击回调
	 */
	protected void onClickEvent(View v) {
		super.onClickEvent(v);

		Button button = (Button)v;
		// Only the previously pressed button is deselected, so one button is selected at a time.
		if(bt_last_presse != null){
			bt_last_presse.setSelected(false);
		}
		button.setSelected(true);
		bt_last_presse = button;
		
		Button bzml = (Button) findViewById(R.id.bt_mp_public);
		Button ypml = (Button) findViewById(R.id.bt_mp_util);		

		switch (v.getId()) {
		case R.id.bt_mp_public:
			viewPager.setCurrentItem(0);
			bzml.setTextColor(this.getResources().getColor(R.color.white_color));
			ypml.setTextColor(this.getResources().getColor(R.color.alpha_black_50));
			bzml.setBackgroundResource(R.drawable.bzmll);
			ypml.setBackgroundResource(R.drawable.ypmlb);
			tvTitle.setText("病种目录");
			break;
		case R.id.bt_mp_util:
			viewPager.setCurrentItem(1);
			bzml.setTextColor(this.getResources().getColor(R.color.alpha_black_50));
			ypml.setTextColor(this.getResources().getColor(R.color.white_color));
			bzml.setBackgroundResource(R.drawable.bzmlb);
			ypml.setBackgroundResource(R.drawable.ypmll);
			tvTitle.setText("要药目录");
			break;
		}
	}
	
	/**
	 * @param index
	 * @return no
	 * 
	 *         描述：通过滚动页面决定按钮状态
	 */
	private void changePageButtonState(int index) {
		// Only indexes 0 and 1 are handled, matching the two pages.
		switch (index) {
		case 0:
			((Button) findViewById(R.id.bt_mp_public)).performClick();
			break;
		case 1:
			((Button) findViewById(R.id.bt_mp_util)).performClick();
			break;
		}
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

}
