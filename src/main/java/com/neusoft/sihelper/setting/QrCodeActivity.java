/*
 * Shows the QR code layout under a scanning title. onCreate only sets the content view and the
 * title.
 */
package com.neusoft.sihelper.setting;

import android.os.Bundle;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

/**
 * 二维码
 *
 */
public class QrCodeActivity extends BaseActivity {		//二维码界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_card);	
		createTitle("二维码扫描");
	}

}
