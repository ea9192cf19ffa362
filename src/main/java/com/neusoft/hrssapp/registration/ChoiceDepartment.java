/*
 * Shows the departments of one hospital as a list sorted by the pinyin spelling of their names,
 * with a letter side bar for jumping, and opens the doctor list for a tapped department. onCreate
 * reads the hospital id and name, binds the views, shows a progress indicator and requests a
 * delayed action whose callback runs call2system. call2system sends the department query, fills
 * two parallel lists from the decrypted rows, assigns sort letters, sorts the display list and
 * signals the handler. The handler then shows either the list or the empty-state layout, or an
 * error dialog.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.choice.CharacterParser;
import com.neusoft.hrssapp.choice.PinyinComparator;
import com.neusoft.hrssapp.choice.SideBar;
import com.neusoft.hrssapp.choice.SortAdapter;
import com.neusoft.hrssapp.choice.SortModel;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"WorldReadableFiles", "NewApi"})
public class ChoiceDepartment extends BaseActivity{
	
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private ListView DepartmentListView;
	private PinyinComparator pinyinComparator;
	// Department records in server order; entry n matches SourceDateList entry n only until
	// SourceDateList is sorted.
	private List<Department> keshi = new ArrayList<Department>();
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	
	String hospId = "";
	// Error text set by call2system just before it sends message 2, then read by the handler for
	// the dialog.
	String message = ""; 
	
	// Rows shown by the adapter, later sorted in place by pinyinComparator.
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private String hospname = "";
	
	  // Empty-state layout, shown instead of the list and side bar when the query returns no rows.
	  RelativeLayout rl = null;
	
	  //添加handler
	  // 1: 请求成功  2: 请求失败  3: 无数据
	  private Handler handler = new Handler() {
		  public void handleMessage(Message msg) {
			  // Success: shows the list and side bar, hides the empty view and builds a new
			  // adapter over the already sorted SourceDateList, which the side bar listener relies
			  // on.
			  if(msg.what==1){
				  DepartmentListView.setVisibility(View.VISIBLE);	
				  sideBar.setVisibility(View.VISIBLE);
		    	  rl.setVisibility(View.GONE);
		    	  adapter = new SortAdapter(ChoiceDepartment.this, SourceDateList);
							DepartmentListView.setAdapter(adapter);
							dismissProgressIndicator(TAG);
			  }
			  // Failure: shows the message in a dialog and leaves the list visibility as it was.
			  if(msg.what==2){
				  showErrorDialog(message);
				  dismissProgressIndicator(TAG);
			  }
			  if(msg.what==3){
				  DepartmentListView.setVisibility(View.GONE);
				  sideBar.setVisibility(View.GONE);
				  rl.setVisibility(View.VISIBLE);
				  dismissProgressIndicator(TAG);
			  }
		  }	
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choicedepartment);
		createTitle("科室列表");
		// The bundle must carry hospid and hospname, which are passed on unchanged to DoctorList
		// when a department is tapped.
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		hospId = bundle.getString("hospid");
		hospname =  bundle.getString("hospname");
		// Views must be bound before the query, since the handler and the listeners use them.
		initButton();
		showProgressIndicator(TAG,"数据加载中...");
		// The tag is not inspected: delayRunAction runs call2system for any tag.
		startDelayLanuch(500,"querydept");
	}
	@Override
	protected void delayRunAction(String tag) {
		call2system();
	}
	public void initButton(){
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		rl = (RelativeLayout) findViewById(R.id.bgpic);
		
		// The side bar shows the touched letter in this overlay text view.
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no department starts with that letter, so the list stays where it is.
				if (position != -1) {
					DepartmentListView.setSelection(position);
				}
			}
		});
		DepartmentListView = (ListView) findViewById(R.id.country_lvcountry);
		DepartmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("hospid",hospId);
				bundle.putString("hospname",hospname);
				// Positions come from the adapter, so the id and name are read from the sorted
				// SortModel, not from keshi.
				bundle.putString("deptid", ((SortModel) adapter.getItem(position)).getId());
				bundle.putString("deptname", ((SortModel) adapter.getItem(position)).getName());
				SimpleActivityLaunchManager.getInstance().lanunch(DoctorList.class, bundle);						
			}
		});
	}
	// Derives one sort letter per department from the first character of its name's pinyin
	// spelling and writes it to the Department and the SortModel at the same index. It must run
	// before SourceDateList is sorted, because it pairs the two lists by position. It replaces any
	// firstletter sent by the server.
	private void filledData() {
	      for (int n = 0; n < keshi.size(); n++) {
	         Department dep1 = keshi.get(n);
	         SortModel sm = SourceDateList.get(n);
				// If the spelling is empty, substring throws, and call2system's catch turns that
				// into the load-failure message.
				String sortString = characterParser.getSelling(dep1.getDeptname()).substring(0, 1).toUpperCase();

				// Example: a spelling starting with "n" yields "N"; a leading digit or symbol
				// fails the match, so the department is grouped under "#".
				if (sortString.matches("[A-Z]")) {
					dep1.setFirstletter(sortString.toUpperCase());
					sm.setSortLetters(sortString.toUpperCase());
				} else {
					dep1.setFirstletter("#");
					sm.setSortLetters("#");
				}
			}

	   }
	// Builds the request packet, sends the hospital id, decrypts the reply and reports the outcome
	// to the handler. The secret key id comes from the "lock" preferences and is empty if it was
	// never stored.
	protected void call2system() {
		SharedPreferences read = getSharedPreferences("lock", 0);
		
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020002");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");		
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();

		input.put("hospid",hospId);

		JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
		try {
			// No response: the indicator is dismissed and nothing else changes, so neither a
			// dialog nor the empty view appears.
			if (json == null) {
				dismissProgressIndicator(TAG);
				return;
			}
			// getJSONObject throws when the key is absent, so that case ends in the catch block
			// rather than at the null checks.
			JSONObject packetsJson = json.getJSONObject("pspenv");
			if (packetsJson == null) {
				dismissProgressIndicator(TAG);
				return;
			}

			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");

			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
						
			String statuscode = "";
			if (pilotJson.get("statuscode") == null) {
				statuscode = "";
			} else {
				statuscode = pilotJson.get("statuscode").toString();
			}
			
			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this,pilotJson, bodyJsonObject);
			
			// Only status 900000 counts as success; any other code shows the server's
			// statusmessage.
			if("900000".equals(statuscode)){				
				if(returnData.size()>0){
					for (HashMap<String, Object> row : returnData) {
						Department dep = new Department();
						SortModel sm = new SortModel();
	
						dep.setDeptid((String)row.get("deptid"));
						dep.setDeptname((String)row.get("deptname"));
						dep.setDescription((String)row.get("description"));
						// This firstletter is overwritten by filledData.
						dep.setFirstletter((String)row.get("firstletter"));

						sm.setName((String)row.get("deptname"));
						sm.setId((String)row.get("deptid"));
						
						keshi.add(dep);
						SourceDateList.add(sm);
					}
			     	// Runs while both lists still share their order.
			     	filledData();
					// 根据a-z进行排序源数据
					Collections.sort(SourceDateList, pinyinComparator);
					handler.sendEmptyMessage(1);
					
				}else{
					// Zero rows: message 3 shows the empty-state layout.
					handler.sendEmptyMessage(3);
				}
				
			}else{
				message = pilotJson.optString("statusmessage") == null ? "":pilotJson.optString("statusmessage");
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {		
			// Any exception, including a missing JSON key or a failed cast, sends message 2 with a
			// fixed load-failure text.
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			message = "数据加载失败";
			handler.sendEmptyMessage(2);
		}

	}
	// Holder for one department row; fields start empty, but the setters store whatever the row
	// held, including null.
	class Department {
	
		String deptid = "";
		String deptname = "";
		String description = "";		
		String firstletter = "";
		public String getDeptid() {
			return deptid;
		}
		public void setDeptid(String deptid) {
			this.deptid = deptid;
		}
		public String getDeptname() {
			return deptname;
		}
		public void setDeptname(String deptname) {
			this.deptname = deptname;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getFirstletter() {
			return firstletter;
		}
		public void setFirstletter(String firstletter) {
			this.firstletter = firstletter;
		}
		
	}
	// Shows msg in a one-button dialog built on the parent activity; the button only closes it.
	public void showErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builer.create().show();
	}
}
