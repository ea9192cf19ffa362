/*
 * Shows the user's account screen: a fixed set of buttons that open detail activities, the user's
 * name, and the account balance fetched from the server. onCreate wires the buttons, registers the
 * account-changed message and sends the getAccountInfo request; delayRunAction sends it again. The
 * reply comes back through receivedResponse, matched by the "accountInfo" tag, and fills the
 * balance text only when the server code is 0. Failures arrive in dataRequestError and are shown
 * as a toast. The request parameters and the displayed name are read from Constant.userInfMap.
 */
package com.neusoft.sihelper.mainpage;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.hrssapp.myvisitingcard.VisitingCardListActivity;
import com.neusoft.hrssapp.registration.ResetPayWithoutCardPwd;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.thisyearinhospital.SeekMedicalInfoActivity;
import com.neusoft.sihelper.mine.IncomeListActivity;
import com.neusoft.sihelper.mine.MyTMBListActivity;
import com.neusoft.sihelper.mine.baseInfo.BaseInfoActivityGroup;
import com.neusoft.sihelper.mine.purchInfo.PurchaseActivityGroup;
import com.neusoft.sihelper.mine.record.YDRecordActivity;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

public class MineActivity1 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_activity1);

		// 初始化按钮
		initButton();

		addMessage(MainPageActivity.MESSAGE_USER_ACCOUNT_CHANGED);

		sendAccountInfoCmd();		
	}

	public void initButton() {
		  Button jbxx = (Button) findViewById(R.id.btn1);
		  Button zhxx = (Button) findViewById(R.id.btn2);
		 Button jfxx = (Button) findViewById(R.id.btn3);
		  Button hrxx = (Button) findViewById(R.id.btn4);
		  Button tmbdjxx = (Button) findViewById(R.id.btn5);
		  Button xfxx = (Button) findViewById(R.id.btn6);
		  Button jyxx = (Button) findViewById(R.id.btn7);
		  Button btn_resetPayWithoutCardPwd = (Button) findViewById(R.id.Btn_resetPayWithoutCardPwd);
		  Button visitingbtn = (Button) findViewById(R.id.visitingbtn);

		TextView usertext = (TextView) findViewById(R.id.usertext);
		// The name is shown only when aac003 is present and non-empty; otherwise the layout's own
		// text stays.
		if ((Constant.userInfMap.get("aac003") != null)
				&& (!"".equals(Constant.userInfMap.get("aac003").toString()))) {
			usertext.setText(Constant.userInfMap.get("aac003").toString());   // 当前用户信息显示
		}
		
		// All buttons share one listener type that dispatches on the view id, so a new button
		// needs both a listener here and a case in mineBtnOnClickListener.
		jbxx.setOnClickListener(new mineBtnOnClickListener());
		zhxx.setOnClickListener(new mineBtnOnClickListener());
		jfxx.setOnClickListener(new mineBtnOnClickListener());
		hrxx.setOnClickListener(new mineBtnOnClickListener());
		tmbdjxx.setOnClickListener(new mineBtnOnClickListener());
		xfxx.setOnClickListener(new mineBtnOnClickListener());
		jyxx.setOnClickListener(new mineBtnOnClickListener());
		visitingbtn.setOnClickListener(new mineBtnOnClickListener());
		btn_resetPayWithoutCardPwd.setOnClickListener(new mineBtnOnClickListener());

		Button beian = (Button) findViewById(R.id.beian);
		beian.setOnClickListener(new mineBtnOnClickListener());
	}
	
	@Override
	protected void delayRunAction(String name) {
		// Ignores the name, so every delayed action sends the account request again.
		sendAccountInfoCmd();
	}

	// 获取账户信息
	private int sendAccountInfoCmd() {
		dataRequestPackage package1 = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		package1.host = Constant.serverURL;
		package1.url = "/MyAction.do";
		package1.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getAccountInfo");
		// Values are read from userInfMap when the request is built; a missing key puts null into
		// the request map.
		reqParMap.put("aac001", Constant.userInfMap.get("aac001"));
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));
		reqParMap.put("pwd", Constant.userInfMap.get("pwd"));

		package1.reqParMap = reqParMap;
		package1.reqTimeout = 30;
		// Must match the tag tested in receivedResponse, or the reply is not parsed.
		package1.tagString = "accountInfo";
		dataRequestInterface.getInstance().sendRequest(package1);
		// Always returns 1, and the callers here discard it.
		return 1;
	}

	@Override
	public void dataRequestError(Bundle response,
			dataRequestPackage requestPackage) {
		super.dataRequestError(response, requestPackage);
		dismissProgressIndicator(TAG);
		// The toast text comes from the response bundle's "errorMessage" entry.
		showToast(response.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle response,
			dataRequestPackage requestPackage) {

		dismissProgressIndicator(TAG);

		// 账户信息
		if (requestPackage.tagString.equals("accountInfo")) {
			DataCenterParser parser = new DataCenterParser(
					response.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			parser.getMessageDetail();

			// The balance is written only for app code 0 and a non-empty user map, and only when
			// AKC087 is non-empty. For example, AKC087 "12.50" gives "账户余额:12.50元"; otherwise the
			// previous text is kept.
			if (appCode == 0 && !Constant.userInfMap.isEmpty()) {
				if ((parser.getParameters().get("AKC087") != null) && (!"".equals(parser.getParameters().get("AKC087").toString()))) {
					TextView yue = (TextView) findViewById(R.id.yue);
					String AKC087 = "账户余额:" + parser.getParameters().get("AKC087").toString() + "元";
					yue.setText(AKC087);
				}
			}
		}

		// Returns true for every response, whatever its tag.
		return true;
	}

	@Override
	public void UIMessageHandler(Message message) {
		// The account-changed message is only logged; it does not resend the request or refresh
		// the screen.
		Log.d(TAG, "接收到账户切换消息");
	}

	// 按钮点击跳转
	class mineBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// btn1, btn2 and btn3 all open BaseInfoActivityGroup; ids without a case do nothing.
			case R.id.btn1:
				// 基本信息
				SimpleActivityLaunchManager.getInstance().lanunch(BaseInfoActivityGroup.class, null);
				break;

			case R.id.beian:
				SimpleActivityLaunchManager.getInstance().lanunch(YDRecordActivity.class, null);
				break;
			case R.id.btn2:
				// 账户信息
				SimpleActivityLaunchManager.getInstance().lanunch(BaseInfoActivityGroup.class, null);
				break;
			case R.id.btn3:
				// 缴费信息
				SimpleActivityLaunchManager.getInstance().lanunch(BaseInfoActivityGroup.class, null);
				break;
			case R.id.btn4:
				// 划入信息
				SimpleActivityLaunchManager.getInstance().lanunch(IncomeListActivity.class, null);
				break;
			case R.id.btn5:
				// 特慢病登记信息
				SimpleActivityLaunchManager.getInstance().lanunch(MyTMBListActivity.class, null);
				break;
			case R.id.btn6:
				// 消费信息
				SimpleActivityLaunchManager.getInstance().lanunch(PurchaseActivityGroup.class, null);
				break;
			case R.id.Btn_resetPayWithoutCardPwd: //无卡退费密码设置
				SimpleActivityLaunchManager.getInstance().lanunch(ResetPayWithoutCardPwd.class, null);
				break;			
			case R.id.visitingbtn: //电子名片
				SimpleActivityLaunchManager.getInstance().lanunch(VisitingCardListActivity.class,null);
				break;
			case R.id.btn7:
				SimpleActivityLaunchManager.getInstance().lanunch(SeekMedicalInfoActivity.class, null);
				break;
			}
		}
	}
}
