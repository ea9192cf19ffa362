/*
 * Shows a menu of five medical-information screens once a user is logged in, otherwise the
 * login-required view. initButton wires each button to a BtnOnClickListener, which opens the
 * screen matching the button's id through SimpleActivityLaunchManager with no bundle.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

public class SeekMedicalInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constant.userInfMap.isEmpty()) {
			setContentView(Constant.needLoginActivity.getView());
		} else {
			setContentView(R.layout.activity_seek_medical_info);
			createTitle("就医信息分析");
			initButton();
		}

	}

	/**
	 * Each button gets its own listener instance, but all share one switch on the view id, so a
	 * new button needs both a lookup here and a case below.
	 */
	public void initButton() {
		Button jsxx = (Button) findViewById(R.id.jsxx);
		jsxx.setOnClickListener(new BtnOnClickListener());
		Button rydj = (Button) findViewById(R.id.rydj);
		rydj.setOnClickListener(new BtnOnClickListener());
		Button cydj = (Button) findViewById(R.id.cydj);
		cydj.setOnClickListener(new BtnOnClickListener());
		Button jzmx = (Button) findViewById(R.id.jzmx);
		jzmx.setOnClickListener(new BtnOnClickListener());
		Button fyzb = (Button) findViewById(R.id.fyzb);
		fyzb.setOnClickListener(new BtnOnClickListener());
	}

	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids with no matching case do nothing.
			switch (v.getId()) {
			case R.id.jsxx:
				SimpleActivityLaunchManager.getInstance().lanunch(
						BalanceInfoListActivity.class, null);
				break;
			case R.id.rydj:
				SimpleActivityLaunchManager.getInstance().lanunch(
						InHospitalListActivity.class, null);
				break;
			case R.id.cydj:
				SimpleActivityLaunchManager.getInstance().lanunch(
						LeaveHospitalListActivity.class, null);
				break;
			case R.id.jzmx:
				SimpleActivityLaunchManager.getInstance().lanunch(
						VisDetailAnalysisActivity.class, null);
				break;
			case R.id.fyzb:
				SimpleActivityLaunchManager.getInstance().lanunch(
						AccountingInfoActivity.class, null);
				break;
			}
		}

	}
}
