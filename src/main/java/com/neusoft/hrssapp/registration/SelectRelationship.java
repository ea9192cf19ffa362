/*
 * Shows a grid of six relationship choices for adding a family member and opens FamilyMemberAdd
 * with the tapped one. onCreate reads an optional nested "bundle" extra holding frompage and
 * peopleInfo, then initview fills the list through initdata before binding it with a
 * SimpleAdapter. A tap sends that row, plus frompage when present, as a "shipmap" extra. The
 * activity also registers two message names, and when UIMessageHandler receives either it posts a
 * message for another screen and closes itself.
 */
package com.neusoft.hrssapp.registration;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.neusoft.hrssapp.hospitalFee.SelectVisitPeopleForHospitalFeePay;
import com.neusoft.sihelper.R;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectRelationship extends BaseActivity {
	
	/**
	 * Source marker taken from the launching bundle; a null or empty value is not copied into the
	 * row sent onward.
	 */
	private String frompage = "";
	
	
	/**
	 * Registered in onCreate; receiving it makes this screen post
	 * SelectVisitPeopleForHospitalFeePay.MEMBER_ADD_ZJ and finish. The class-name suffix keeps it
	 * apart from same-prefixed names in other classes.
	 */
	public static String MEMBER_ADD_ZJ1 = "MEMBER_ADD_ZJ1"+SelectRelationship.class.toString();
	
	/**
	 * Grid rows filled once by initdata; img and relationship feed the adapter, while member_type
	 * travels only to the next screen.
	 */
	private ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	
	
	/**
	 * Counterpart of MEMBER_ADD_ZJ1 whose receipt relays FamilyMemberMaintain.MEMBER_ADD_ZJ
	 * instead.
	 */
	public static String MEMBER_ADD_ZJ2 = "MEMBER_ADD_ZJ2"+SelectRelationship.class.toString();
	
	private GridView gridview;
	private SimpleAdapter adapter;

	private ImageView back_btn;
	/**
	 * Replaced by whatever the bundle holds under peopleInfo, which may be null; initdata reads
	 * its sextype to choose the spouse icon.
	 */
	HashMap<String, Object> peopleInfo = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_relationship);
		// Extras arrive nested under the "bundle" key rather than directly on the intent.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(null!=bundle){
			frompage =bundle.getString("frompage");
			peopleInfo=(HashMap<String, Object>)bundle.get("peopleInfo");
		}
		// Must run after frompage and peopleInfo are set, because initdata reads peopleInfo.
		initview();
		// Registering both names routes those messages to UIMessageHandler.
		addMessage(MEMBER_ADD_ZJ1);
		addMessage(MEMBER_ADD_ZJ2);
	}
	private void initview(){
		// The list is filled before the adapter is built, and the adapter keeps this same list
		// reference.
		initdata();
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridview = (GridView)findViewById(R.id.gridview);  
		// A transparent selector removes the default pressed highlight.
		gridview.setSelector(new ColorDrawable(0));
        // from/to pair img with the image view and relationship with the text view; member_type
        // has no view.
        adapter = new SimpleAdapter(this, list, R.layout.select_relationship_griditem, new String[] { "img","relationship" },new int[] { R.id.iv_app_center_item_image,R.id.relationship});  
        gridview.setAdapter(adapter);  
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						HashMap<String, Object> shipmap = new HashMap<String, Object>();
						// list.get returns the stored row, so the frompage key added next also
						// stays on that grid entry.
						shipmap = list.get(arg2);
						//添加跳转标识，说明跳转来源
						if(frompage!=null && !frompage.equals("")){
							shipmap.put("frompage", frompage);
						}
						// HashMap is Serializable, which lets the row travel inside the Bundle.
						bundle.putSerializable("shipmap", shipmap);
						it.putExtra("ship", bundle);
						// This screen is not finished here, so it stays beneath FamilyMemberAdd
						// until back is pressed or a registered message closes it.
						it.setClass(SelectRelationship.this, FamilyMemberAdd.class);
						startActivity(it);
					
			}
		});
	}
	/**
	 * Builds six rows in fixed order, so grid positions 0 to 5 carry member_type 01 to 06; tapping
	 * position 2 sends the spouse row with code 03. The list is never cleared, so a second call
	 * would append six more rows.
	 */
	public void initdata(){
		HashMap<String,Object> map1 = new HashMap<String,Object>();
		map1.put("img", R.drawable.ship_father1);
		map1.put("relationship", "爸爸");
		map1.put("member_type", "01");
		
		HashMap<String,Object> map2 = new HashMap<String,Object>();
		map2.put("img", R.drawable.ship_mother1);
		map2.put("relationship", "妈妈");
		map2.put("member_type", "02");
		
		HashMap<String,Object> map3 = new HashMap<String,Object>();
		
		// sextype "1" picks the woman icon for the spouse; any other value, or a null peopleInfo,
		// picks the man icon.
		if(peopleInfo!=null && peopleInfo.get("sextype").toString().equals("1")){
			map3.put("img", R.drawable.ship_woman1);
		}else{
			map3.put("img", R.drawable.ship_man1);
		}
		map3.put("relationship", "爱人");
		map3.put("member_type", "03");
		
		HashMap<String,Object> map4 = new HashMap<String,Object>();
		map4.put("img", R.drawable.ship_son1);
		map4.put("relationship", "儿子");
		map4.put("member_type", "04");
		
		HashMap<String,Object> map5 = new HashMap<String,Object>();
		map5.put("img", R.drawable.ship_daughter1);
		map5.put("relationship", "女儿");
		map5.put("member_type", "05");
		
		HashMap<String,Object> map6 = new HashMap<String,Object>();
		map6.put("img", R.drawable.ship_man1);
		map6.put("relationship", "兄弟姐妹");
		map6.put("member_type", "06");

		
		
		
		list.add(map1);
		list.add(map2);
		list.add(map3);
		list.add(map4);
		list.add(map5);
		list.add(map6);
	}
	
	/* (non-Javadoc)
	 * @see framework.utilBase.uiBase.BaseActivity#UIMessageHandler(android.os.Message)
	 */
	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		// The message name is read from the "name" entry of the message data.
		String messageName = message.getData().getString("name");
		// Each matching branch posts a new message and then finishes; other names get only the
		// base handling.
		if (messageName.equals(MEMBER_ADD_ZJ1)) {
			MessageBundle msgBundle1=new MessageBundle();
			msgBundle1.name = SelectVisitPeopleForHospitalFeePay.MEMBER_ADD_ZJ;
			InternalMessageBus.getInstance().postMessage(msgBundle1);
			finish();
		} else if (messageName.equals(MEMBER_ADD_ZJ2)) {
			MessageBundle msgBundle1=new MessageBundle();
			msgBundle1.name = FamilyMemberMaintain.MEMBER_ADD_ZJ;
			InternalMessageBus.getInstance().postMessage(msgBundle1);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; every key, back included, returns false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
}
