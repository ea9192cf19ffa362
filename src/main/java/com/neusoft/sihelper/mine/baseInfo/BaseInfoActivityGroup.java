/*
 * Hosts the three personal-information pages (basic, account, payment) as child activities inside
 * one ViewPager, with three tab buttons above it. If the shared login map is empty, it shows the
 * login view and skips all setup. Otherwise ctrlInit starts each child under a fixed id, gives it
 * the group's navigationController, and pages their decor views in list order 0, 1 and 2. Buttons
 * and swipes stay in step: a click moves the pager, selection, backgrounds and title, and a swipe
 * performs a click on the matching button. A dialog result exits the whole application.
 */
package com.neusoft.sihelper.mine.baseInfo;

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

/**
 * 
 * @see 基本信息页面
 */
public class BaseInfoActivityGroup extends BaseActivityGroup {

	/**
	 * The order of views here is the page index that the button switch and changePageButtonState
	 * rely on.
	 */
	private List<View> subViewArray = new ArrayList<View>(); // 存放子页面的列表
	private ViewPager viewPager = null;// VIew
	/**
	 * Updated on each button click; it is read only once, as the initial pager item.
	 */
	private int pageNo = 0; // 当前页

	private String pageTitle = "基础信息";

	private TextView tvTitle = null;
	/**
	 * Tracks the selected button so the next click can deselect it.
	 */
	private Button bt_last_presse = null;// 当前按下的按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no user is logged in, viewPager and tvTitle stay null and no buttons get listeners.
		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_group_base_info);

			ctrlInit();
			initButton();
		}
	}

	/**
	 * 控件初始化及创建各个子页面。
	 */
	private void ctrlInit() {
		showNavBarToButtom = false;
		tvTitle = createTitle("基本信息"); // 基本信息
		viewPager = (ViewPager) findViewById(R.id.vp_minepage_container); // 获取ViewPager

		/*
		 * 载入基本信息页面
		 */
		subViewArray.add(getLocalActivityManager()
				.startActivity("BaseInfoActivity",
						new Intent(getParent(), BaseInfoActivity.class))
				.getDecorView());
		/*
		 * 载入账户信息页面
		 */
		subViewArray.add(getLocalActivityManager()
				.startActivity("AccountInfoActivity",
						new Intent(getParent(), AccountInfoActivity.class))
				.getDecorView());

		/*
		 * 载入缴费信息页面
		 */
		subViewArray.add(getLocalActivityManager()
				.startActivity("PaymentInfoActivity",
						new Intent(getParent(), PaymentInfoActivity.class))
				.getDecorView());

		/*
		 * 分别给每一个子页面设置导航栏
		 */
		BaseActivity BaseInfoActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("BaseInfoActivity");
		// Each child looks itself up by the same id string used in startActivity; a different
		// string there would make getActivity return null here.
		BaseInfoActivity1.setNavigationController(navigationController);
		BaseActivity AccountInfoActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("AccountInfoActivity");
		AccountInfoActivity1.setNavigationController(navigationController);
		BaseActivity PaymentInfoActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("PaymentInfoActivity");
		PaymentInfoActivity1.setNavigationController(navigationController);

		// The adapter keeps a reference to subViewArray itself, not a copy.
		MyPageAdapter pageAdapter = new MyPageAdapter(subViewArray);
		viewPager.setAdapter(pageAdapter);// 设置填充器
		viewPager.setOnPageChangeListener(pageChangeListener); // 设置监听事件
		// pageNo is still 0 here, so the basic-information page shows first.
		viewPager.setCurrentItem(pageNo); // 设置当前显示的item。
	}
	/**
	 * 内部类，编写View填充器,继承自PagerAdapter类
	 *
	 */
	private class MyPageAdapter extends PagerAdapter {

		/**
		 * This is the list of pre-built child decor views; the adapter never creates views of its
		 * own.
		 */
		List<View> m_list;

		public MyPageAdapter(List<View> list) {
			m_list = list;
		}

		/**
		 * 获取viewpager中view的数量
		 */
		public int getCount() {
			// The count is always three in this group, one per child activity.
			return m_list.size();
		}

		/**
		 * 过滤固定返回规则
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * 不显示的view从viewpager中移除
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_list.get(position));
		}

		/**
		 * 初始化viewpager中应显示的view
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_list.get(position));
			// The view object doubles as the page key checked by isViewFromObject.
			return m_list.get(position);
		}

		/**
		 * 完成页面更新
		 */
		public void finishUpdate(ViewGroup container) {
			// Only delegates to PagerAdapter and adds no behaviour.
			super.finishUpdate(container);
		}

	}
	/**
	 * 初始化按钮。
	 */
	private void initButton() {
		// 基本信息
		Button btMineBase = (Button) findViewById(R.id.bt_mine_base);
		// The listener must be set before performClick below, or the default selection would not
		// run the click handling.
		btMineBase.setOnClickListener(onClickListener);
		// 基本信息按钮默认选中
		btMineBase.performClick(); 

		// The other two buttons get their listeners after the default click has already fired.
		Button btMineAccount = (Button) findViewById(R.id.bt_mine_account);
		btMineAccount.setOnClickListener(onClickListener);

		Button btMinePayment = (Button) findViewById(R.id.bt_mine_payment);
		btMinePayment.setOnClickListener(onClickListener);

	}
	/**
	 * 根据点击事件的子按钮对相应的页面进行操作。
	 * @param v –点击的View控件
	 */
	@Override
	protected void onClickEvent(View v) {
		// The cast to Button assumes only the three tab buttons route their clicks here.
		super.onClickEvent(v);
		
		Button button = (Button) v;
		/*
		 * 设置被点的按钮为选中状态、原来的按钮恢复正常状态
		 */
		if (bt_last_presse != null) {
			// Clearing the previous button first keeps exactly one tab selected at a time.
			bt_last_presse.setSelected(false);
		}
		button.setSelected(true);
		bt_last_presse = button;

		// The buttons are looked up on every click rather than kept in fields.
		Button jcxx = ((Button) findViewById(R.id.bt_mine_base));
		Button zhxx = ((Button) findViewById(R.id.bt_mine_account));
		Button jfxx = ((Button) findViewById(R.id.bt_mine_payment));
		// For example, tapping bt_mine_account sets the pager to item 1, puts the highlighted
		// background on the account button and normal ones on the others, and sets pageNo to 1
		// with the title "账户信息".
		switch (v.getId()) {

		case R.id.bt_mine_base:
			viewPager.setCurrentItem(0); // ViewPager移到第1项
			jcxx.setBackgroundResource(R.drawable.djjcxx);
			zhxx.setBackgroundResource(R.drawable.zhxx);
			jfxx.setBackgroundResource(R.drawable.jfxx);
			pageNo = 0;
			pageTitle = "基本信息";
			break;
		case R.id.bt_mine_account:
			viewPager.setCurrentItem(1); // ViewPager移到第2项
			jcxx.setBackgroundResource(R.drawable.jcxx);
			zhxx.setBackgroundResource(R.drawable.djzhxx); // 账户信息
			jfxx.setBackgroundResource(R.drawable.jfxx);
			pageNo = 1;
			pageTitle = "账户信息";
			break;
		case R.id.bt_mine_payment:
			viewPager.setCurrentItem(2); // ViewPager移到第3项
			jcxx.setBackgroundResource(R.drawable.jcxx); // 基本信息
			zhxx.setBackgroundResource(R.drawable.zhxx);
			jfxx.setBackgroundResource(R.drawable.djjfxx);
			pageNo = 2;
			pageTitle = "缴费信息";
			break;

		// An unknown id still moves the selection to that button, but leaves the pager and title
		// unchanged.
		default:
			break;
		}
		// Null only if the title was never created.
		if (tvTitle != null)
			tvTitle.setText(pageTitle);
	}
	/**
	 * 设置页面切换监听器
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the index of the newly selected page.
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
	 * 改变ButtonState按钮状态。
	 * @param index--选中的按钮
	 */
	private void changePageButtonState(int index) {

		// Clicking the matching button runs the same click handling as a tap; indexes outside 0 to
		// 2 are ignored.
		switch (index) {
		case 0:
			((Button) findViewById(R.id.bt_mine_base)).performClick();
			break;
		case 1:
			((Button) findViewById(R.id.bt_mine_account)).performClick();
			break;
		case 2:
			((Button) findViewById(R.id.bt_mine_payment)).performClick();
			break;
		default:
			break;
		}
	}
	/**
	 * 处理来自下级界面的消息。
	 * @param msg--消息数据包
	 */
	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		// The value read from the message is not stored or used.
		msg.getData().getString("name");
	}
	/**
	 * 对话框结果处理，退出系统
	 */
	@Override
	public void dialogResult(int tag) {
		// The application is told to exit before the base class handles the result.
		SimpleActivityLaunchManager.getInstance().exitSys();
		super.dialogResult(tag);
	}
}
