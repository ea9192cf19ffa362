/*
 * Hosts the drugstore, clinic and hospital purchase screens as three ViewPager pages, with three
 * toggle buttons and a title that follow the page shown. onCreate shows the login view when no
 * user data is stored. Otherwise ctrlInit starts the child activities and fills the pager, and
 * initButton selects the first button. Clicks and swipes meet in onClickEvent: a swipe makes
 * changePageButtonState click the matching button, and that click sets the page, the button
 * backgrounds, pageNo and the title.
 */
package com.neusoft.sihelper.mine.purchInfo;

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
import com.neusoft.sihelper.util.Constant;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivityGroup extends BaseActivityGroup implements
		XListView.IXListViewListener {

	/**
	 * Holds the children's decor views in page order: drugstore 0, clinic 1, hospital 2. The
	 * switches in onClickEvent and changePageButtonState depend on this order.
	 */
	private List<View> subViewArray = new ArrayList<View>(); // 子窗体的集合
	private ViewPager viewPager = null; // 顶层ViewPager容器
	private int pageNo = 0;
	private String pageTitle = "消费信息";

	private TextView tvTitle = null;

	/**
	 * The button currently shown as selected; onClickEvent deselects it before selecting the new
	 * one.
	 */
	private Button bt_last_presse = null; // 按钮排斥控制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showNavBarToButtom = false;
		// With no user data, only the login view is shown and ctrlInit and initButton are skipped,
		// so viewPager, tvTitle and the buttons stay unset.
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_group_purchase);
			ctrlInit();
			// initButton must run after ctrlInit, because its performClick reaches onClickEvent,
			// which uses viewPager and tvTitle.
			initButton();
		}
	}

	/**
	 * 控件初始化
	 */
	private void ctrlInit() {
		viewPager = (ViewPager) findViewById(R.id.vp_purchase_container);
		// 启动以下三个子Activity并取得其窗体
		subViewArray.add(getLocalActivityManager()
				.startActivity("DrugstorePurchasesActivity",
						new Intent(getParent(), DrugstorePurchasesActivity.class))
				.getDecorView());
		subViewArray.add(getLocalActivityManager()
				.startActivity("ClinicPurchasesActivity",
						new Intent(getParent(), ClinicPurchasesActivity.class))
				.getDecorView());
		subViewArray.add(getLocalActivityManager()
				.startActivity("HospitalPurchasesActivity",
						new Intent(getParent(), HospitalPurchasesActivity.class))
				.getDecorView());

		// Each child is looked up by the id it was started under and given the group's
		// navigationController.
		BaseActivity DrugstorePurchasesActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("DrugstorePurchasesActivity");
		DrugstorePurchasesActivity1.setNavigationController(navigationController);
		BaseActivity ClinicPurchasesActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("ClinicPurchasesActivity");
		ClinicPurchasesActivity1.setNavigationController(navigationController);
		BaseActivity HospitalPurchasesActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("HospitalPurchasesActivity");
		HospitalPurchasesActivity1.setNavigationController(navigationController);
		MyPageAdapter pageAdapter = new MyPageAdapter(subViewArray);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener); // 滚动监听
		// pageNo is still 0 here, so the drugstore page shows first. The view returned by
		// createTitle is kept in tvTitle so that later clicks can change its text.
		viewPager.setCurrentItem(pageNo);
		tvTitle = this.createTitle("药店购药");
	}

	/**
	 * 自定义ViewPager适配器
	 * 
	 */
	private class MyPageAdapter extends PagerAdapter {

		List<View> m_list;

		public MyPageAdapter(List<View> list) {
			this.m_list = list;
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison matches a
			// view to its key.
			return arg0 == arg1;
		}

		/**
		 * destroyItem only detaches the view and the list keeps it, so instantiateItem re-adds the
		 * same child view when that page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_list.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_list.get(position));
			return m_list.get(position);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	/**
	 * 初始化切换按钮并默认选中药店页
	 */
	private void initButton() {
		Button btDrugstore = (Button) this.findViewById(R.id.bt_drugstroe);
		btDrugstore.setOnClickListener(onClickListener);
		// Selects the drugstore button, page 0 and its title at start; the other two buttons need
		// listeners only for later taps.
		btDrugstore.performClick();
		Button btClinic = (Button) this.findViewById(R.id.bt_clinic);
		btClinic.setOnClickListener(onClickListener);
		Button btHospital = (Button) this.findViewById(R.id.bt_hospital);
		btHospital.setOnClickListener(onClickListener);
	}

	/**
	 * 切换按钮点击：更新按钮样式、页面和标题
	 * 
	 */
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		// The cast assumes every view passed here is a Button.
		Button button = (Button) v;
		if (bt_last_presse != null) {
			bt_last_presse.setSelected(false);
		}
		button.setSelected(true);
		bt_last_presse = button;

		Button xfyd = (Button) this.findViewById(R.id.bt_drugstroe);
		Button xfmz = (Button) this.findViewById(R.id.bt_clinic);
		Button xfzy = (Button) this.findViewById(R.id.bt_hospital);
		switch (v.getId()) {
		case R.id.bt_drugstroe:
			// Calling setCurrentItem with the page already shown, as happens after a swipe, does
			// not fire onPageSelected again, so the swipe-to-click path ends here.
			viewPager.setCurrentItem(0);
			// The chosen button gets its djxf drawable and the other two get their plain xf
			// drawables, so exactly one button looks selected.
			xfyd.setBackgroundResource(R.drawable.djxfyd);
			xfmz.setBackgroundResource(R.drawable.xfmz);
			xfzy.setBackgroundResource(R.drawable.xfzy);
			pageNo = 0;
			pageTitle = "药店购药";
			break;
		case R.id.bt_clinic:
			viewPager.setCurrentItem(1);
			xfyd.setBackgroundResource(R.drawable.xfyd);
			xfmz.setBackgroundResource(R.drawable.djxfmz);
			xfzy.setBackgroundResource(R.drawable.xfzy);
			pageNo = 1;
			pageTitle = "门诊";
			break;
		case R.id.bt_hospital:
			viewPager.setCurrentItem(2);
			xfyd.setBackgroundResource(R.drawable.xfyd);
			xfmz.setBackgroundResource(R.drawable.xfmz);
			xfzy.setBackgroundResource(R.drawable.djxfzy);
			pageNo = 2;
			pageTitle = "住院";
			break;

		default:
			break;
		}
		if (tvTitle != null) {
			tvTitle.setText(pageTitle);
		}
	}

	/**
	 * 翻页后按钮和界面跟着变动
	 * 
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			changePageButtonState(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 按页面位置点击对应的切换按钮
	 * 
	 * @param index
	 *            当前选中页面的位置
	 */
	private void changePageButtonState(int index) {
		// Any index outside 0 to 2 does nothing, which matches the three pages.
		switch (index) {
		case 0:
			Button xfyd = (Button) this.findViewById(R.id.bt_drugstroe);
			xfyd.performClick();
			break;
		case 1:
			Button xfmz = (Button) this.findViewById(R.id.bt_clinic);
			xfmz.performClick();
			break;
		case 2:
			Button xfzy = (Button) this.findViewById(R.id.bt_hospital);
			xfzy.performClick();
			break;
		default:
			break;
		}

	}

	/**
	 * 处理界面消息
	 * 
	 */
	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		Bundle bundle = msg.getData();
		String typeString = bundle.getString("name");
	}

	/**
	 * 对话框结果处理
	 * 
	 */
	@Override
	public void dialogResult(int result) {
		// 直接退出系统
		SimpleActivityLaunchManager.getInstance().exitSys();
		// Every result, whatever its value, exits through exitSys before the base handling runs.
		super.dialogResult(result);
	}

	/**
	 * The group has no list of its own; each child activity handles its own refresh and load-more,
	 * so these callbacks stay empty.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
