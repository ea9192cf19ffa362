/*
 * Screen shown when a feature needs a logged-in user: it displays a notice layout with one button,
 * and pressing the button calls popToMainPage. getView detaches the window's decor view from its
 * parent and returns it, so the whole screen can be placed inside another container.
 */
package com.neusoft.sihelper.util;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

public class NeedLoginNoticeActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_need_login_notice);
		
		this.navBarVisibility = View.GONE;
		
		Button btLogin = (Button)findViewById(R.id.button1);
		// Uses the inherited click listener; onClickEvent below handles the press.
		btLogin.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.button1:
			popToMainPage();
			break;
		}
	}
	
	public View getView(){  
	    View view = getWindow().getDecorView();  
	    ViewGroup vGroup = (ViewGroup) view.getParent();  
	    // The decor view may have no parent yet, in which case it is returned as is.
	    if(vGroup != null)
	    {
	    	vGroup.removeView(view);  
	    }
	    return view;  
	}
}
