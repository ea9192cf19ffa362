/*
 * A menu screen whose two buttons open the glucose screen or the blood-pressure screen through the
 * launch manager.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 健康管理
 */
public class PressureGlucoseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pressureglucose);
		createTitle("健康管理");
		initBtn();
	}
	public void initBtn(){
		Button xueya = (Button)findViewById(R.id.xueya);
		Button xuetang = (Button)findViewById(R.id.xuetang);
		// Both buttons use the base class listener, which calls onClickEvent; the switch there
		// picks the screen by view id and passes null as launch data.
		xueya.setOnClickListener(onClickListener);
		xuetang.setOnClickListener(onClickListener);
	}
	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.xuetang:
			SimpleActivityLaunchManager.getInstance().lanunch(GlucoseActivity.class, null);
			break;
		case R.id.xueya:
			SimpleActivityLaunchManager.getInstance().lanunch(PressureActivity.class, null);
			break;
		}
	}

}
