/*
 * Menu screen for physical exam reports. initBtn sends both buttons to the onClickListener
 * inherited from BaseActivity. onClickEvent then switches on the clicked view's id, launching the
 * query screen or the add screen with no extras.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 体检报告
 *
 */
public class PhysicalActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);	 
		   setContentView(R.layout.activity_physical);			
		   createTitle("体检报告");// 标题
		   initBtn();	
	}
	public void initBtn(){
		Button cxbg = (Button) findViewById(R.id.cxbg);
		Button lrgb = (Button) findViewById(R.id.lrgb);
		cxbg.setOnClickListener(onClickListener);
		lrgb.setOnClickListener(onClickListener);
	}
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.cxbg:
			SimpleActivityLaunchManager.getInstance().lanunch(QueryPhysicalActivity.class, null);
			break;
		case R.id.lrgb:
			SimpleActivityLaunchManager.getInstance().lanunch(AddPhysicalActivity.class, null);
			break;
		default:
			break;
		}
	}

}
