/*
 * Hosts two child activities, TotalFeeRateActivity and YpFeeRateActivity, as swipeable pages of a
 * ViewPager, with two buttons that select the same pages; the login view is shown instead when no
 * user info is loaded. Both children receive the caller's parameterBundle and this group's
 * navigationController. Clicking a button moves the pager and updates the button backgrounds and
 * the title, and swiping to a page clicks the matching button, so both paths end in onClickEvent.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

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

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseFeeRateActivity extends BaseActivityGroup {
	/**
	 * Caller's parameterBundle, forwarded unchanged to both child activities.
	 */
	private Bundle bundle;
	/**
	 * Decor views of the started children in page order: index 0 matches bt_total_fee_rate and
	 * index 1 matches bt_yp_fee_rate.
	 */
	private List<View> subViewArray=new ArrayList<View>();
	private ViewPager viewPager=null;
	/**
	 * Index of the selected page, kept in step with the button last clicked.
	 */
	private int pageNo = 0;
	private String pageTitle="费用占比分析";
	private TextView tvTitle=null;
	/**
	 * Button last clicked, kept so its selected state can be cleared when another button is
	 * clicked.
	 */
	private Button bt_last_presse = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		}else{
		setContentView(R.layout.activity_group_fee_rate);
		bundle = getIntent().getBundleExtra("parameterBundle");
		// ctrlInit runs before initButton because initButton clicks the first button, which calls
		// viewPager.setCurrentItem and needs the pager already found and given its adapter.
		ctrlInit();
		initButton();
		}
	}
	
	private void ctrlInit() {
		showNavBarToButtom = false;
		tvTitle = createTitle("费用占比分析");
		viewPager=(ViewPager)findViewById(R.id.vp_fee_rate_container);
		
		// Each child gets the same bundle under the same key this activity received it with.
		Intent TotalFeeRateActivityIntent=new Intent(getParent(),TotalFeeRateActivity.class);
		TotalFeeRateActivityIntent.putExtra("parameterBundle", bundle);
		Intent YpFeeRateActivityIntent=new Intent(getParent(),YpFeeRateActivity.class);
		YpFeeRateActivityIntent.putExtra("parameterBundle", bundle);
		// The id strings given here are the keys used below to fetch the started activities back.
		subViewArray.add(getLocalActivityManager().startActivity("TotalFeeRateActivity",TotalFeeRateActivityIntent).getDecorView());
		subViewArray.add(getLocalActivityManager().startActivity("YpFeeRateActivity",YpFeeRateActivityIntent).getDecorView());

		
		// The casts fix the children's types: the first must be a BaseActivity and the second a
		// BaseActivityGroup, or a ClassCastException is thrown here.
		BaseActivity TotalFeeRateActivity=(BaseActivity)getLocalActivityManager().getActivity("TotalFeeRateActivity");
		TotalFeeRateActivity.setNavigationController(navigationController);
		BaseActivityGroup YpFeeRateActivity=(BaseActivityGroup)getLocalActivityManager().getActivity("YpFeeRateActivity");
		YpFeeRateActivity.setNavigationController(navigationController);
				
		//设置适配器
        MyPageAdapter pageAdapter=new MyPageAdapter(subViewArray);
        viewPager.setAdapter(pageAdapter); 
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(pageNo);
	}
	private void initButton() {
		Button btTotalFeeTate = (Button) findViewById(R.id.bt_total_fee_rate);
		btTotalFeeTate.setOnClickListener(onClickListener);
		// The programmatic click selects the first button, sets its highlighted background and the
		// title, and shows page 0.
		btTotalFeeTate.performClick();
		Button btYpFeeRate = (Button) findViewById(R.id.bt_yp_fee_rate);
		btYpFeeRate.setOnClickListener(onClickListener);
	}
	ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {		
			// Swipes are routed through the matching button so the highlight and title follow the
			// page.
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
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		Button button = (Button) v;
		// Only the deselect depends on the guard; the clicked button is selected on every click,
		// since the next line is outside the if.
		if (bt_last_presse!=null )
			bt_last_presse.setSelected(false);
			button.setSelected(true);
		bt_last_presse=button;
		Button zfyzb=(Button)findViewById(R.id.bt_total_fee_rate);
		Button ypfyzb=(Button)findViewById(R.id.bt_yp_fee_rate);
		// Each case swaps both buttons' backgrounds so the chosen one shows its highlighted
		// drawable and the other its plain one.
		switch (v.getId())
		{
		case R.id.bt_total_fee_rate:
			viewPager.setCurrentItem(0);
			zfyzb.setBackgroundResource(R.drawable.djzfyzb);
			ypfyzb.setBackgroundResource(R.drawable.ypfyzb);
			pageNo = 0;
			pageTitle = "总费用占比";
			break;
			
		case R.id.bt_yp_fee_rate:
			viewPager.setCurrentItem(1);
			ypfyzb.setBackgroundResource(R.drawable.djypfyzb);
			zfyzb.setBackgroundResource(R.drawable.zfyzb);
			pageNo = 1;
			pageTitle = "药品费用占比";
			break;
		}
		if (tvTitle!=null){
			tvTitle.setText(pageTitle);
		}
	}
	
	//从主页面通过翻页改变底部按钮切换的显示效果
	private void changePageButtonState(int index){
		// Indexes other than 0 and 1 match no case and change nothing.
		switch (index)
		{
		case 0:
			((Button)findViewById(R.id.bt_total_fee_rate)).performClick();
			break;
		case 1:
			((Button)findViewById(R.id.bt_yp_fee_rate)).performClick();
			break;
		}
	}
	
	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		Bundle data=msg.getData();
		data.getString("name");
	}

	@Override
	public void dialogResult(int result) {
		// Any dialog result exits the app through the launch manager before the base class handles
		// it.
		SimpleActivityLaunchManager.getInstance().exitSys();
		super.dialogResult(result);
	}
	
	/**
	 * Serves the prebuilt child views; pages are never created anew, only attached to and detached
	 * from the pager.
	 */
	private class MyPageAdapter extends PagerAdapter{
		List<View> m_list;
		
		public MyPageAdapter(List<View> list) {
			m_list=list;
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works by identity because instantiateItem returns the page view itself as the key.
			return view==object;
		}

		/**
		 * The removed view stays in m_list, so the same instance is added back when the page
		 * returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(m_list.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(m_list.get(position));
			return m_list.get(position);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}
}
