/*
 * Sets the health self-test title, then loads a fixed external web page into the layout's WebView.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.os.Bundle;
import android.webkit.WebView;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

public class HealthyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_healthy);	
		createTitle("健康自测应用");// 标题
		WebView wv = (WebView)findViewById(R.id.webView1);
	    wv.loadUrl("http://m.zc.99.com.cn");  
	}

}
