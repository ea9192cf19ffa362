/*
 * Catalogue menu page. When Constant.userInfMap is empty, it shows the view from
 * Constant.needLoginActivity. Otherwise it shows the catalogue layout with four buttons, each
 * launching one catalogue activity with no bundle.
 */
package com.neusoft.sihelper.mainpage.public_srv.catalogue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 描    述：用于管理目录查询页面
 * 
 */
public class CatalogueActivity extends BaseActivity {

	// -----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initButton runs only in the other branch, because its findViewById lookups need the
		// catalogue layout.
		if(Constant.userInfMap.isEmpty()){
			setContentView(Constant.needLoginActivity.getView());			
		}else{
			setContentView(R.layout.activity_catalogue);
			createTitle("目录查询");
			initButton();
		}
	}
	
	public void initButton(){
		Button tmb = (Button) findViewById(R.id.tmb);
		tmb.setOnClickListener(new BtnOnClickListener());
		
		Button ypml = (Button) findViewById(R.id.ypml);
		ypml.setOnClickListener(new BtnOnClickListener());
		
		Button zlmu = (Button) findViewById(R.id.zlmu);
		zlmu.setOnClickListener(new BtnOnClickListener());
		
		Button clmu = (Button) findViewById(R.id.clmu);
		clmu.setOnClickListener(new BtnOnClickListener());
		
	}
	
	/**
	 * Each button gets its own instance; onClick tells the buttons apart by view id and ignores
	 * any other id.
	 */
	class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tmb: SimpleActivityLaunchManager.getInstance().lanunch(DiseaseCatalogueGroupActivity.class, null);
				break;
			case R.id.ypml: SimpleActivityLaunchManager.getInstance().lanunch(MedicinalListActivity.class, null);
				break;
			case R.id.zlmu: SimpleActivityLaunchManager.getInstance().lanunch(TreatmentListMainActivity.class, null);
				break;	
			case R.id.clmu: SimpleActivityLaunchManager.getInstance().lanunch(MaterialListActivity.class, null);
				break;			
			default:
				break;
			}
		}
	}
}
