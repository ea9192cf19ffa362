/*
 * Shows a tree of regions and sends the tapped region back to UpdateYDRecordActivity over
 * InternalMessageBus. The rows come from the Constant.orgdata cache when it is non-empty.
 * Otherwise onCreate shows a progress indicator and schedules a delayed call to delayRunAction.
 * That call requests the list, turns each row into a TreeBean, rebuilds the adapter in init and
 * stores the list in the cache. A tap on a node posts its id and label and then pops this screen.
 */
package com.neusoft.sihelper.mine.record;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mine.record.tree.Node;
import com.neusoft.sihelper.mine.record.tree.SimpleTreeAdapter;
import com.neusoft.sihelper.mine.record.tree.TreeBean;
import com.neusoft.sihelper.mine.record.tree.TreeListViewAdapter;
import com.neusoft.sihelper.util.Constant;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectOrgActivity extends BaseActivity {
	/**
	 * Either the cached Constant.orgdata list itself (assigned, not copied) or rows appended by
	 * transferTreeData.
	 */
	private List<TreeBean> mDatas = new ArrayList<TreeBean>();// 展示数据
	private ListView orglist;// 层级UI
	private TreeListViewAdapter mAdapter;// 树的适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_org);
		createTitle("全国异地就医备案地区选择");
		// init below runs in both branches, so without a cache the tree starts empty until the
		// delayed request fills it.
		if (Constant.orgdata.size()>0){
			mDatas=Constant.orgdata;//使用缓存数据
		}else {
			showProgressIndicator(TAG, "数据加载中...");
			startDelayLanuch(1000, "getData");
		}
		init();
	}

	/**
	 * Called from onCreate and again after a successful load, so each call replaces the adapter
	 * and its click listener. An exception while building the adapter is only printed.
	 */
	private void init() {
		orglist = (ListView) findViewById(R.id.org_tree);
		try {
			mAdapter = new SimpleTreeAdapter<TreeBean>(orglist, this,
					mDatas, 0);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					showToast("获取到的信息:" + node.getName());
					Bundle bundel = new Bundle();
					bundel.putString("tree_id", node.getId() + "");
					bundel.putString("tree_label", node.getName());
					//发送消息到UpdateYDRecodeActivit
					MessageBundle msgBundle = new MessageBundle();
					// Must match the name UpdateYDRecordActivity registers with addMessage, or the
					// selection is not delivered.
					msgBundle.name = UpdateYDRecordActivity.MESS_SELECT_ORG;
					msgBundle.bundle = bundel;
					InternalMessageBus.getInstance().postMessage(msgBundle);
					
					pop();
				}
			});
			orglist.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	@Override
	protected void delayRunAction(String tag) {
		// Every delayed launch on this screen runs the same request; the tag is not checked.
		sentDataRequest1();
	}
	
	/**
	 * Sends an empty input map with the secretkeyid kept in the lock preferences. The progress
	 * indicator is dismissed on every path, and one toast shows the stored error.
	 */
	private void sentDataRequest1() {
		boolean hasError = false;
		String errorDesc = "";

		SharedPreferences read = getSharedPreferences("lock", 0);

		HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008020031");
		httpPacketsObject1.setEncryptkeymode("2");
		httpPacketsObject1.setBodyencryptedflag("1");
		httpPacketsObject1.setHeaderencryptedflag("1");
		httpPacketsObject1.setSrcsysauthtype("1");
		httpPacketsObject1.setSrcsystoken("1233333321");
		httpPacketsObject1.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkeyid);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");
		HashMap<String, String> input = new HashMap<String, String>();

		try {
			JSONObject json = HttpRequestService.sendHttpRequest(
					SelectOrgActivity.this, httpPacketsObject1, input);
			if (json == null) {
				hasError = true;
				errorDesc = "服务异常，请稍后重试！";
			} else {
				// getJSONObject throws JSONException for an absent key, so such a reply reaches
				// the catch block and the network-error message.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null) {
					hasError = true;
					errorDesc = "服务异常，请稍后重试！";
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode, statusmessage = null;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					if (pilotJson.optString("statusmessage") == null) {
						statusmessage = "";
					} else {
						statusmessage = pilotJson.optString("statusmessage");
					}

					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> returnlist = new ArrayList<HashMap<String, Object>>();
						returnlist = HttpRequestService.new_decryptBodyData(SelectOrgActivity.this, pilotJson,
								bodyJsonObject);
						// An empty decoded list leaves the tree and the cache unchanged and shows
						// no toast.
						if (returnlist.size() > 0) {
							transferTreeData(returnlist);
							init();
							// Stores this same list object, so later visits reuse it without a
							// request.
							Constant.orgdata=mDatas;
						}
					} else {
						hasError = true;
						errorDesc = statusmessage;
					}
				}
			}

		} catch (Exception e) {
			hasError = true;
			errorDesc = "网络异常，请稍后重试！";
		}
		// 结束http请求提示框
		dismissProgressIndicator(TAG);

		if (hasError) {
			showToast(errorDesc);
		}
	}


	/*
	 * 转化为Treebean（id，pid，name）,存入mDatas
     */
	public void transferTreeData(ArrayList<HashMap<String, Object>> dataList) {
		for (HashMap<String, Object> map : dataList) {
			TreeBean treeBean;
			String orgid = map.get("aab301") == null ? "" : map.get("aab301")
					.toString(); // 机构编号
			String orgname = map.get("aab302") == null ? "" : map.get("aab302")
					.toString();//机构名称
			String parentid = map.get("aab304") == null ? "" : map.get("aab304")
					.toString();// 上级机构编号
			// A missing id gives 0: a row with aab301 "12" and no aab304 becomes id 12, parent 0.
			// A non-numeric id makes Long.parseLong throw NumberFormatException, which the caller
			// reports as a network error.
			long tree_id = orgid.equals("")?0:Long.parseLong(orgid);
			long parent_id = parentid.equals("")?0:Long.parseLong(parentid);
			treeBean = new TreeBean(tree_id, parent_id, orgname);
			mDatas.add(treeBean);
		}

	}

}
