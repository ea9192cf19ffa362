/*
 * Offers change-password and reset-password buttons. They open PasswordChangeActivity or
 * ResetPasswordActivity only when userInfMap holds a non-empty aac003; otherwise a message box
 * asks the user to log in first.
 */
package com.neusoft.sihelper.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.login.PasswordChangeActivity;
import com.neusoft.sihelper.login.ResetPasswordActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

public class PasswordModifyOrResetActivity extends BaseActivity{			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify_or_reset);	
		createTitle("设置登录密码");
		initCtrl();																		
	}

	private void initCtrl() {
		// The change button has the id Button_CANCEL and the reset button has Button_8. Both use
		// the shared onClickListener, which leads to onClickEvent.
		Button btChangePwd = (Button) findViewById(R.id.Button_CANCEL);		
		btChangePwd.setOnClickListener(onClickListener);
		Button btRestPwd = (Button) findViewById(R.id.Button_8);
		btRestPwd.setOnClickListener(onClickListener);													  
	}

	@Override
	protected void onClickEvent(View v) {
		String username;
		// aac003 is read on every click before the switch. A missing value counts as empty, which
		// blocks both buttons.
		if(Constant.userInfMap.get("aac003") == null){
			username = "";
		}
		else{
			username = Constant.userInfMap.get("aac003").toString();
		}
	
		switch (v.getId()) {
			case R.id.Button_CANCEL:								//改变密码
				if(!"".equals(username)){
					SimpleActivityLaunchManager.getInstance().lanunch(PasswordChangeActivity.class,null);
				}else{
					showMessageBox(true, "请先登录");	
				}
				break;
			case R.id.Button_8:   		 							//重置密码
				if(!"".equals(username)){
				SimpleActivityLaunchManager.getInstance().lanunch(ResetPasswordActivity.class,null);
				}else{
						showMessageBox(true, "请先登录");	
				}
				break;
		}
	}	
	
	
	
}
