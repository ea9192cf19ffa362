/*
 * Shows two message lists as swipeable pages, personal messages at index 0 and public ones at
 * index 1, under a two-button switcher. ctrlInit starts both list activities, gives them this
 * group's navigationController and feeds their decor views to MyPageAdapter. initButton sets the
 * starting look with the first button selected. onClickEvent moves the pager and swaps the
 * selection, text colour and left/right backgrounds of both buttons. onCreate also registers
 * MESSAGE_USER_ACCOUNT_CHANGED, which MainPageActivityGroup posts.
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

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.message.MyMessageListActivity;
import com.neusoft.sihelper.mainpage.message.PublicMessageListActivity;

import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivityGroup {
	
	private List<View> subViewArray = new ArrayList<View>();
	private ViewPager viewPager = null;
	private Button bt_last_presse = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		ctrlInit();
		initButton();
		this.addMessage(MainPageActivity.MESSAGE_USER_ACCOUNT_CHANGED);
	}
	
	private void ctrlInit(){
		//隐藏导航条
		navBarVisibility = View.GONE;
		viewPager = (ViewPager)findViewById(R.id.vp_mainpage_container);	
		// The tags passed to startActivity are reused by getActivity below, and the add order
		// fixes the page index: MyMessageListActivity is 0, PublicMessageListActivity 1.
		subViewArray.add(getLocalActivityManager().startActivity("MyMessageListActivity", //最外层Activity, 赋予标签．
						new Intent(getParent(), MyMessageListActivity.class)).getDecorView());
		subViewArray.add(getLocalActivityManager().startActivity("PublicMessageListActivity", 
						new Intent(getParent(), PublicMessageListActivity.class)).getDecorView());
	
		
		// Both children are cast to BaseActivity so they can share this group's
		// navigationController; a child of another type would make the cast throw
		// ClassCastException.
		BaseActivity diseaseListActivity = ((BaseActivity)(getLocalActivityManager().getActivity("MyMessageListActivity")));
		diseaseListActivity.setNavigationController(navigationController);
		
		BaseActivity medicinalListActivity = ((BaseActivity)(getLocalActivityManager().getActivity("PublicMessageListActivity")));
		medicinalListActivity.setNavigationController(navigationController);
	
		MyPageAdapter pageAdapter = new MyPageAdapter(subViewArray);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}
	private void initButton(){
		Button bt_mp_public =(Button)findViewById(R.id.bt_mp_public);
		bt_mp_public.setOnClickListener(onClickListener);
		// The starting state is set directly rather than through performClick, so both backgrounds
		// stay as the layout defines them until the first click.
		bt_mp_public.setSelected(true);

		Button bt_mp_util =(Button)findViewById(R.id.bt_mp_util);
		bt_mp_util.setOnClickListener(onClickListener);
		bt_mp_util.setSelected(false);
		bt_mp_util.setTextColor(getResources().getColor(R.color.alpha_black_50));
	}
	
	@Override
	protected void onClickEvent(View view) {
		// The clicked button is always selected and turned white before the switch; each case then
		// deselects and dims the other button.
		Button button = (Button)view;
		button.setSelected(true);
		button.setTextColor(getResources().getColor(R.color.white_color));
		switch (button.getId()) {
		case R.id.bt_mp_public:{
			Button bt_mp_util =(Button)findViewById(R.id.bt_mp_util);
			bt_mp_util.setSelected(false);
			bt_mp_util.setTextColor(getResources().getColor(R.color.alpha_black_50));
			
			Button bt_mp_public =(Button)findViewById(R.id.bt_mp_public);
			
			// Each case sets both backgrounds as a pair, left1/right1 for page 0 and left2/right2
			// for page 1, so the two halves always match.
			bt_mp_public.setBackgroundResource(R.drawable.left1);
			bt_mp_util.setBackgroundResource(R.drawable.right1);
			
			viewPager.setCurrentItem(0);
		}
		break;
		case R.id.bt_mp_util:{
			Button bt_mp_public =(Button)findViewById(R.id.bt_mp_public);
			bt_mp_public.setSelected(false);
			bt_mp_public.setTextColor(getResources().getColor(R.color.alpha_black_50));
			
			Button bt_mp_util =(Button)findViewById(R.id.bt_mp_util);
			
			bt_mp_public.setBackgroundResource(R.drawable.left2);
			bt_mp_util.setBackgroundResource(R.drawable.right2);
			
			viewPager.setCurrentItem(1);
		}
		break;
		default:
			break;
		}
	
	}
	
	/**
	 * Index 0 clicks the first button and index 4 the second; any other value does nothing.
	 */
	private void changePageButtonState(int index){
		switch(index){
		case 0:{
			((Button)findViewById(R.id.bt_mp_public)).performClick();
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
			msg.getData().getString("name");
			
		}
		
		//viewpager adapter
		private class MyPageAdapter extends PagerAdapter{
			/**
			 * The page views come from ctrlInit and are never recreated. destroyItem detaches a
			 * view and instantiateItem reattaches the same instance, which is also the key checked
			 * by isViewFromObject.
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
				return v1 == v2;
			} 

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
			}
			
		};
		
}
