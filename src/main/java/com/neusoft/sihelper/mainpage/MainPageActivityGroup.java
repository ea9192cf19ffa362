/*
 * Hosts the five root screens of the main page inside one ViewPager and keeps a bottom tab row in
 * step with it. ctrlInit starts each child activity through the local activity manager, gives all
 * of them this group's navigationController and hands their decor views to MyPageAdapter in a
 * fixed order: main 0, mine 1, local 2, message 3, util 4. Tab clicks go through onClickEvent,
 * which moves the pager and repaints every icon and label. Page changes come back through
 * onPageSelected and changePageButtonState as a simulated click on the matching tab. The group
 * also handles the double back-press exit, the exit dialog result, and the animation-setting
 * message, which leads to a user-account-changed broadcast.
 */
package com.neusoft.sihelper.mainpage;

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

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 首页内部的ActivityGroup */
public class MainPageActivityGroup extends BaseActivityGroup {
	
	/**
	 * Decor views of the hosted activities; a view's list position is the pager index used by
	 * every switch in this class.
	 */
	private List<View> subViewArray = new ArrayList<View>();
	/**
	 * Static copy of the id passed to setActivityId, readable without an instance.
	 */
	public static String activity_id = null;
	private IndexViewPager viewPager = null;
	private Button bt_last_presse = null;
	/**
	 * Static double-back flag, true only during the 2-second window after the first back press.
	 */
	public static Boolean isExit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_main_page);
		// ctrlInit must run before initButton, because initButton clicks the first tab and
		// onClickEvent then calls setCurrentItem on viewPager.
		ctrlInit();
		initButton();
		
		//设置子划面切换动画
		activityId=MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING;
		// UIMessageHandler answers this name by switching to right-to-left slide animations and
		// posting MESSAGE_USER_ACCOUNT_CHANGED.
		addMessage(MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING);
	}
	
	@Override
	public void setActivityId(String value) {
		// Keeps the instance field and the static activity_id equal.
		activityId = value;
		activity_id = value;
	}
	@Override
	public void comeToForeground(boolean isBackMove) {
		// Only forward returns swap in the left-in/right-out slide pair; a back move keeps
		// whatever animations were set before.
		if(isBackMove==false){
			this.popInAnimationId=R.anim.my_slide_in_left;
			this.popOutAnimationId=R.anim.my_slide_out_right;
		}
	}

	private void ctrlInit(){
		//隐藏导航条
		navBarVisibility = View.GONE;
		//隐藏后退按钮
		backButtonEnable = false;
		//主页没有后退按钮
		viewPager = (IndexViewPager)findViewById(R.id.vp_mainpage_container);	
		// Each tag given to startActivity is used again below with getActivity, so the two must
		// match for the lookup to find the child.
		subViewArray.add(getLocalActivityManager().startActivity("mainpageActivity", //最外层Activity, 赋予标签．
						new Intent(getParent(), MainPageActivity.class)).getDecorView());
		subViewArray.add(getLocalActivityManager().startActivity("mineActivity1", 
						new Intent(getParent(), MineActivity1.class)).getDecorView());
		subViewArray.add(getLocalActivityManager().startActivity("localActivity1", 
						new Intent(getParent(), LocalActivity1.class)).getDecorView());
		subViewArray.add(getLocalActivityManager().startActivity("messageActivity", 
				new Intent(getParent(), MessageActivity.class)).getDecorView());
		subViewArray.add(getLocalActivityManager().startActivity("utilActivity1", 
				new Intent(getParent(), UtilActivity1.class)).getDecorView());
		
		BaseActivity mainpageActivity = ((BaseActivity)(getLocalActivityManager().getActivity("mainpageActivity")));
		mainpageActivity.setNavigationController(navigationController);
		
		BaseActivity mineActivity1 = ((BaseActivity)(getLocalActivityManager().getActivity("mineActivity1")));
		mineActivity1.setNavigationController(navigationController);
		
		BaseActivity localActivity1 = ((BaseActivity)(getLocalActivityManager().getActivity("localActivity1")));
		localActivity1.setNavigationController(navigationController);
		
		// The message screen is cast to BaseActivityGroup and the other four to BaseActivity; a
		// child of any other type would make its cast throw ClassCastException.
		BaseActivityGroup messageActivity = ((BaseActivityGroup)(getLocalActivityManager().getActivity("messageActivity")));
		messageActivity.setNavigationController(navigationController);
		
		BaseActivity utilActivity1 = ((BaseActivity)(getLocalActivityManager().getActivity("utilActivity1")));
		utilActivity1.setNavigationController(navigationController);
		
		// The adapter holds this same list, so the pages are the views created above, in the order
		// they were added.
		MyPageAdapter pageAdapter = new MyPageAdapter(subViewArray);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setScanScroll(false);
		viewPager.setCurrentItem(0);
	}
	private void initButton(){
		//切换Tab的按钮初始化
		Button bt_mp_public = (Button)findViewById(R.id.bt_mp_public);
		// The first tab gets its listener before the simulated click, so that click is handled and
		// selects page 0 and records the button as bt_last_presse; the other tabs are wired
		// afterwards.
		bt_mp_public.setOnClickListener(onClickListener);
		//默认选第一页
		bt_mp_public.performClick();
		
		Button bt_mp_mine = (Button)findViewById(R.id.bt_mp_mine);
		bt_mp_mine.setOnClickListener(onClickListener);
		
		Button bt_mp_local = (Button)findViewById(R.id.bt_mp_local);
		bt_mp_local.setOnClickListener(onClickListener);
		
		Button bt_mp_message = (Button)findViewById(R.id.bt_mp_message);
		bt_mp_message.setOnClickListener(onClickListener);
		
		Button bt_mp_util = (Button)findViewById(R.id.bt_mp_util);
		bt_mp_util.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onClickEvent(View view) {
		super.onClickEvent(view);
		// The view is cast to Button, the previously pressed tab is deselected and this one
		// selected, so from here on bt_last_presse is the clicked button.
		Button button = (Button)view;
		if(bt_last_presse != null){
			bt_last_presse.setSelected(false);	
		}
		button.setSelected(true);
		bt_last_presse = button;
		Button bt_mp_public = (Button)findViewById(R.id.bt_mp_public);
		Button bt_mp_mine = (Button)findViewById(R.id.bt_mp_mine);
		Button bt_mp_local = (Button)findViewById(R.id.bt_mp_local);
		Button bt_mp_message = (Button)findViewById(R.id.bt_mp_message);
		Button bt_mp_util = (Button)findViewById(R.id.bt_mp_util);
		
		// Label ids don't follow tab order: tv1 is main, tv2 message, tv3 local, tv4 mine, tv5
		// util.
		TextView TPublic = (TextView) findViewById(R.id.tv1);
		TextView TMine = (TextView) findViewById(R.id.tv4);
		TextView TLocal = (TextView) findViewById(R.id.tv3);
		TextView TMessage = (TextView) findViewById(R.id.tv2);
		TextView TUtil = (TextView) findViewById(R.id.tv5);
		
		// Each case moves the pager to the tab's fixed index and gives the clicked button its
		// highlighted drawable through bt_last_presse. It resets the other four icons, paints the
		// active label 0xFFFF5000 and paints the rest 0xFF5E5E5E, both fully opaque.
		switch (view.getId()) {
		
		//切换到“首页”界面
		case R.id.bt_mp_public:	
			viewPager.setCurrentItem(0);
			/*选中主页*/
			bt_last_presse.setBackgroundResource(R.drawable.shouye);
			bt_mp_message.setBackgroundResource(R.drawable.message);
			bt_mp_local.setBackgroundResource(R.drawable.near);
			bt_mp_mine.setBackgroundResource(R.drawable.mine);
			bt_mp_util.setBackgroundResource(R.drawable.tools);
			
			TPublic.setTextColor(0xFFFF5000);	
			TMessage.setTextColor(0xFF5E5E5E);
			TLocal.setTextColor(0xFF5E5E5E);
			TMine.setTextColor(0xFF5E5E5E);
			TUtil.setTextColor(0xFF5E5E5E);
			break;
		//切换到“应用”界面
		case R.id.bt_mp_util:
			viewPager.setCurrentItem(4);
			/*选中应用*/
			bt_last_presse.setBackgroundResource(R.drawable.tools1);
			bt_mp_public.setBackgroundResource(R.drawable.shouye1);
			bt_mp_message.setBackgroundResource(R.drawable.message);
			bt_mp_local.setBackgroundResource(R.drawable.near);
			bt_mp_mine.setBackgroundResource(R.drawable.mine);
			
			TPublic.setTextColor(0xFF5E5E5E);	
			TMessage.setTextColor(0xFF5E5E5E);
			TLocal.setTextColor(0xFF5E5E5E);
			TMine.setTextColor(0xFF5E5E5E);
			TUtil.setTextColor(0xFFFF5000);
			break;
		//切换到“我的”界面
		case R.id.bt_mp_mine:
			viewPager.setCurrentItem(1);
			
			/*选中我的*/
			bt_last_presse.setBackgroundResource(R.drawable.mine1);
			bt_mp_public.setBackgroundResource(R.drawable.shouye1);
			bt_mp_message.setBackgroundResource(R.drawable.message);
			bt_mp_local.setBackgroundResource(R.drawable.near);
			bt_mp_util.setBackgroundResource(R.drawable.tools);
			
			TPublic.setTextColor(0xFF5E5E5E);	
			TMessage.setTextColor(0xFF5E5E5E);
			TLocal.setTextColor(0xFF5E5E5E);
			TMine.setTextColor(0xFFFF5000);
			TUtil.setTextColor(0xFF5E5E5E);
			break;
		//切换到“附近”界面
		case R.id.bt_mp_local:
			viewPager.setCurrentItem(2);
			
			/*选中附近*/
			bt_last_presse.setBackgroundResource(R.drawable.near1);
			bt_mp_public.setBackgroundResource(R.drawable.shouye1);
			bt_mp_message.setBackgroundResource(R.drawable.message);
			bt_mp_mine.setBackgroundResource(R.drawable.mine);
			bt_mp_util.setBackgroundResource(R.drawable.tools);
			
			TPublic.setTextColor(0xFF5E5E5E);	
			TMessage.setTextColor(0xFF5E5E5E);
			TLocal.setTextColor(0xFFFF5000);
			TMine.setTextColor(0xFF5E5E5E);
			TUtil.setTextColor(0xFF5E5E5E);
			break;
			//切换到“消息”界面
		case R.id.bt_mp_message:
			viewPager.setCurrentItem(3);
			
			/*选中消息*/
			bt_last_presse.setBackgroundResource(R.drawable.message1);
			bt_mp_public.setBackgroundResource(R.drawable.shouye1);
			bt_mp_local.setBackgroundResource(R.drawable.near);
			bt_mp_mine.setBackgroundResource(R.drawable.mine);
			bt_mp_util.setBackgroundResource(R.drawable.tools);
			
			TPublic.setTextColor(0xFF5E5E5E);	
			TMessage.setTextColor(0xFFFF5000);
			TLocal.setTextColor(0xFF5E5E5E);
			TMine.setTextColor(0xFF5E5E5E);
			TUtil.setTextColor(0xFF5E5E5E);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps a pager index to a click on the matching tab, so icons and labels follow swipes and
	 * programmatic page changes; indexes outside 0 to 4 are ignored.
	 */
	private void changePageButtonState(int index){
		switch(index){
		case 0:{
			((Button)findViewById(R.id.bt_mp_public)).performClick();
		}break;
		case 1:{
			((Button)findViewById(R.id.bt_mp_mine)).performClick();
		}break;
		case 2:{
			((Button)findViewById(R.id.bt_mp_local)).performClick();
		}break;
		case 3:{
			((Button)findViewById(R.id.bt_mp_message)).performClick();
		}break;
		case 4:{
			((Button)findViewById(R.id.bt_mp_util)).performClick();
		}break;
		default:break;			
		}
	}
	
	//ui message handler
	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		// Every message is expected to carry its name under the "name" key; without one, equals
		// would be called on null and throw NullPointerException.
		String messageName = msg.getData().getString("name");
		if(messageName.equals(MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING)){
			this.popInAnimationId=R.anim.my_slide_in_right;
			this.popOutAnimationId=R.anim.my_slide_out_left;
			//广播用户帐号改变，更新用户信息
			MessageBundle msgBundle = new MessageBundle();
			msgBundle.name = MainPageActivity.MESSAGE_USER_ACCOUNT_CHANGED;
			Bundle messageBundle = new Bundle();
			msgBundle.bundle = messageBundle;
			// The posted bundle is empty; MessageActivity registers this message name in its
			// onCreate.
			InternalMessageBus.getInstance().postMessage(msgBundle);
		}
	}
	
	@Override
	public void dialogResult(int id) {
		// Exit is requested for any dialog id, before the superclass handles the result.
		SimpleActivityLaunchManager.getInstance().exitSys();
		super.dialogResult(id);
	}
	//viewpager adapter
	private class MyPageAdapter extends PagerAdapter{
		/**
		 * The views are built once in ctrlInit and kept here; the adapter never creates pages, it
		 * only attaches and detaches them.
		 */
		List<View> m_list;
		public MyPageAdapter(List<View> list){
			m_list = list;
		}
		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public boolean isViewFromObject(View v1, Object v2) {
			// The identity check works because instantiateItem returns the page view itself as its
			// key.
			return v1 == v2;
		} 

		/**
		 * Only removes the view from the pager; it stays in m_list and is added back by
		 * instantiateItem when the page returns.
		 */
		@Override 
		public void destroyItem(View v1, int v2, Object v3) {
			((ViewPager)v1).removeView(m_list.get(v2));
		}
		
		@Override
		public Object instantiateItem(View v1, int v2) {  
			((ViewPager)v1).addView(m_list.get(v2));   
			return m_list.get(v2);
		}

		@Override 
		public void finishUpdate(ViewGroup v1) {
			super.finishUpdate(v1);
		}
	}

	//page change listener
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
		//页面滚动状态监听
		@Override
		public void onPageScrollStateChanged(int index) {
			
			
		}
		//页面滚动监听
		@Override
		public void onPageScrolled(int index, float offset, int arg2) {
		
			
		}
		//页面切换时监听
		@Override
		public void onPageSelected(int index) {
			// Keeps the tab row in step after a page change, including changes made through
			// showItemOfToolBar.
			changePageButtonState(index);			
		}		
	};
	

	
	@Override
	public boolean backKeyDownEvent() {//主页按back键
		// The toast appears only while the flag is not yet armed, so the second press exits
		// without a message.
		if(!isExit)
		{
			this.showToast("再按一次退出程序");
		}
		exitBy2Click();
		// Returns false on both the arming press and the exit press.
		return false;
	}
							
	
	
	//双击退出函数
	private void exitBy2Click() {
	// The first press arms isExit and schedules a one-shot reset after 2000 ms. For example,
	// presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only arm the flag again.
	if (!isExit) {
		isExit = true; // 准备退出
		final Timer tExit = new Timer();
		tExit.schedule(new TimerTask() {
		@Override
		public void run() {
			isExit = false; // 取消退出
			// Cancelling the Timer from inside its finished task lets the timer thread end.
			tExit.cancel();
		}
		}, 2000); // 2秒后取消退出状态

	} else {
			// finish is followed by System.exit(0), which ends the whole process rather than just
			// this screen.
			finish();
			System.exit(0);
		}
	}
	
	@Override
	public void showItemOfToolBar(String item) {
		// Only three names are recognised: "homePage" goes to 0, "mine" to 1 and "service" to 4;
		// any other string leaves the pager unchanged.
		if(item.equals("homePage")){
			viewPager.setCurrentItem(0);
		}else if(item.equals("mine")){
			viewPager.setCurrentItem(1);
		}else if(item.equals("service")){
			viewPager.setCurrentItem(4);
		}
	}
	
}
