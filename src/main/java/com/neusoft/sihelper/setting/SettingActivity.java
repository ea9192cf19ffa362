/*
 * Shows the settings page, fills the name, card number and phone fields from the shared user map
 * in Constant, and shows either the login or the logout button depending on whether that map is
 * empty. Every button tap goes through onClickEvent, which opens another page, starts logout,
 * exits, or starts a version check. Logout takes two steps: the button opens a message box tagged
 * 1, and dialogResult clears the stored session only on a positive answer with that tag. The
 * version check and the APK download run on their own threads and report back only through
 * msg.what codes sent to handler, which shows toasts or the upgrade dialog on the UI thread; the
 * check also leaves info and apksize in fields that the dialog and the download read later.
 */
package com.neusoft.sihelper.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.login.AccountRegisterActivity;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.versionUpdate.DownLoadManager;
import com.neusoft.sihelper.versionUpdate.UpdataInfo;
import com.neusoft.sihelper.versionUpdate.UpdataInfoParser;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.SimpleModalessDialog;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {
	/** 通过异步msg，通知用户已经退出 */
	public static String MESSAGE_SETTING_NOTICE_USER_LOGOUT = "message_setting_notice_user_logout"
			+ SettingActivity.class.toString();

	private SimpleModalessDialog simpleModalDialog = null;

	private final String TAG = this.getClass().getName();
	/**
	 * Codes 0 to 4 are the msg.what values that worker threads send to handler; they must stay
	 * distinct because handleMessage switches on them.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1; // 版本不同做提示

	private final int GET_UNDATAINFO_ERROR = 2; // 获取服务器更新信息失败

	private final int SDCARD_NOMOUNTED = 3; // SD卡不存在或者不可以操作

	private final int DOWN_ERROR = 4; // 下载失败

	/**
	 * Filled on the UI thread just before the check thread starts, then read by that thread and by
	 * the up-to-date toast.
	 */
	private String localVersion;

	/**
	 * Set by CheckVersionTask from the server response; showUpdataDialog and downLoadApk read it,
	 * and they are only reached after a successful check.
	 */
	private UpdataInfo info;
	private String apksize;

	private Button getVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_page);

		/** init the controls. */
		initCtrl();
	}

	/**
	 * create right button.
	 * 
	 * @return
	 */
	private View createRightButton() {
		ImageButton button = new ImageButton(this);
		Drawable drawable = getResources().getDrawable(R.drawable.nav_right);
		button.setImageDrawable(drawable);

		// Alpha 0 hides the default button background so only the drawable shows.
		button.getBackground().setAlpha(0);

		// Id 1 is the value matched by the first case of onClickEvent, which pops this page.
		button.setId(1);
		button.setOnClickListener(onClickListener);
		return button;
	}

	/**
	 * 初始化控件
	 */
	private void initCtrl() {
		pushInAnimationId = R.anim.my_slide_in_left;
		pushOutAnimationId = R.anim.my_slide_out_right;

		hiddentLeftButton = true;
		rightButton = createRightButton();

		createTitle("设置");

		Button btLogin = (Button) findViewById(R.id.Button_CANCEL);
		btLogin.setOnClickListener(onClickListener);

		Button btSetPwd = (Button) findViewById(R.id.button1);
		btSetPwd.setOnClickListener(onClickListener);

		Button btRegister = (Button) findViewById(R.id.Button_10);
		btRegister.setOnClickListener(onClickListener);

		Button btUpdate = (Button) findViewById(R.id.Button_9);
		btUpdate.setOnClickListener(onClickListener);

		Button btLogout = (Button) findViewById(R.id.Button_8);
		btLogout.setOnClickListener(onClickListener);

		Button btExit = (Button) findViewById(R.id.Button01);
		btExit.setOnClickListener(onClickListener);

		Button btZhgl = (Button) findViewById(R.id.Button_21);
		btZhgl.setOnClickListener(onClickListener);

		// An empty user map means no one is logged in, so only the login button stays visible;
		// otherwise only the logout button does.
		if (Constant.userInfMap.isEmpty()) {
			btLogout.setVisibility(View.GONE);
		} else {
			btLogin.setVisibility(View.GONE);
		}
		Button qr_code = (Button) findViewById(R.id.qr_code);
		qr_code.setOnClickListener(onClickListener);

		initFormValue(Constant.userInfMap);
	}

	/**
	 * Refresh the user information when the page comes back to the foreground.
	 * 
	 * @see framework.utilBase.uiBase.BaseActivity#comeToForeground(boolean)
	 */
	@Override
	public void comeToForeground(boolean isBackgoundCome) {
		// Re-reads the user map each time the page returns to the foreground, so changes made
		// while it was hidden appear in the fields.
		initFormValue(Constant.userInfMap);
	}

	/**
	 * <pre>
	 * 子类重编写此函数，实现按钮对应的事件
	 * 事件基本信息，可通过view来获取
	 * </pre>
	 * 
	 * @param v
	 *            : 用户点击的view
	 */
	@Override
	protected void onClickEvent(View v) {

		switch (v.getId()) {

		case 1:
			pop();
			break;
		case R.id.button1:
			SimpleActivityLaunchManager.getInstance().lanunch(PasswordModifyOrResetActivity.class, null);
			break;
		case R.id.Button_8: // 退出登录
			// Tag 1 ties this box to the case 1 branch of dialogResult, which performs the logout
			// only on the positive button.
			showMessageBox("", "确认退出当前登录账户?", 1);

			break;
		case R.id.Button_9: // 检查版本更新
			try {
				// Read here on the UI thread so CheckVersionTask has a local version to compare
				// against; if reading it throws, the check thread is never started.
				localVersion = getVersionName();
				CheckVersionTask cv = new CheckVersionTask();
				new Thread(cv).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.Button_10: // 前往注册
			SimpleActivityLaunchManager.getInstance().lanunch(AccountRegisterActivity.class, null);
			break;
		case R.id.Button_CANCEL: // 前往登录
			popToMainPage();
			break;
		case R.id.Button01: // 退出应用程序
			// The map is cleared before the process ends; System.exit does not return, so the
			// break below is never reached.
			Constant.userInfMap.clear();
			System.exit(0);
			break;
		case R.id.Button_21:
			SimpleActivityLaunchManager.getInstance().lanunch(AccountManagerActivity.class, null);
			break;
		case R.id.qr_code:
			SimpleActivityLaunchManager.getInstance().lanunch(QrCodeActivity.class, null);
			break;
		}
	}

	@Override
	// 当退出登录时弹出消息框执行的方法
	public void dialogResult(int result, int tag) {
		// Any other result, such as the negative button, leaves the session untouched.
		if (DialogInterface.BUTTON_POSITIVE == result) {
			switch (tag) {
			// 确认当前登录状态
			case 1:

				// 清空map
				Constant.userInfMap.clear();
				Constant.aac001 = "";
				Constant.aac003 = "";
				Constant.aae005 = "";
				Constant.pwd = "";
				Constant.aab034 = "";

				// editor.clear() removes every key in the "userInfo" file, including the aac001
				// just put, and commit writes the change synchronously.
				SharedPreferences settings = getSharedPreferences("userInfo", MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("aac001", "");
				editor.clear();
				editor.commit();

				// 抛一个消息出去
				InternalMessageBus.getInstance()
						.postMessage(new MessageBundle(0, MESSAGE_SETTING_NOTICE_USER_LOGOUT, null));

				// 关闭现有页面
				popToMainPage();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化用户信息
	 * 
	 * @param dataMap
	 */
	private void initFormValue(HashMap<String, Object> dataMap) {
		try {
			if (dataMap != null) {

				// tag and index are parallel arrays: tag[i] is the map key whose value goes into
				// the view with id index[i], e.g. "aac001" into sbkh1. A missing or non-String
				// value blanks the field, and any exception is swallowed so the page still opens.
				String[] tag = { "aac003", "aac001", "aae005" };
				int[] index = { R.id.xm1, R.id.sbkh1, R.id.phone1 };

				for (int i = 0; i < index.length; i++) {
					TextView etCtrl = (TextView) findViewById(index[i]);

					Object value = dataMap.get(tag[i]);
					if (value instanceof String) {
						etCtrl.setText((String) value);
					} else {
						etCtrl.setText("");
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * <p>
	 * 获取应用的版本信息
	 * </p>
	 * 
	 * @return String
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();

		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// versionName is the dotted string that CheckVersionTask compares part by part.
		return packInfo.versionName;
	}

	/**
	 * <p>
	 * 检查版本的异步线程类
	 * </p>
	 */
	public class CheckVersionTask implements Runnable {
		InputStream is;

		public void run() {
			try {
				String path = getResources().getString(R.string.url_server);
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				int responseCode = conn.getResponseCode();
				// For any other status the stream stays null and is passed to the parser that way;
				// any exception from here on reaches the outer catch and is reported as
				// GET_UNDATAINFO_ERROR.
				if (responseCode == 200) {
					is = conn.getInputStream();
				}
				try {
					info = UpdataInfoParser.getUpdataInfo(is);
				} finally {
					// Runs even when parsing throws, so the stream is closed and the connection
					// released in both cases.
					if (is != null) {
						is.close();
					}
					conn.disconnect();
				}
				apksize = info.getApksize();
				// 版本判断
				int serverVersionConver = 0;
				int localVersionConver = 0;
				String[] serverVersionItems = info.getVersion().split("\\.");
				String[] localVersionItems = localVersion.split("\\.");
				int serverVersionSize = serverVersionItems.length;
				int localVersionSize = localVersionItems.length;
				int judgeSize = serverVersionSize > localVersionSize ? localVersionSize : serverVersionSize;
				for (int j = 0; j < judgeSize; ++j) {
					// A non-numeric part throws NumberFormatException, which ends up as
					// GET_UNDATAINFO_ERROR.
					int serverItem = Integer.valueOf(serverVersionItems[j]);
					int localItem = Integer.valueOf(localVersionItems[j]);
					if (serverItem != localItem) {
						serverVersionConver = serverItem;
						localVersionConver = localItem;
						break;
					}
				}

				// An equal or lower server version both yield UPDATA_NONEED.
				if (!(serverVersionConver > localVersionConver)) {
					Log.i(TAG, "版本号相同");
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				}
				// 如果本地的版本号小于服务器的版本号
				else {
					Log.i(TAG, "版本号不相同 ");
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// 待处理
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提示更新的消息
	 */
	protected void showUpdataDialog() {
		// Called from handler on UPDATA_CLIENT, so it runs on the UI thread with info already set.
		AlertDialog.Builder builer = new AlertDialog.Builder(SettingActivity.this);
		builer.setTitle("版本升级");
		builer.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadApk();

			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 待处理
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	// handler 消息处理
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 服务器与客户端的版本一致
			case UPDATA_NONEED:
				String desc = "您使用的已是最新版本，无需更新！";
				// The version suffix is added only when localVersion is non-empty.
				desc += (localVersion == null || localVersion.equals("") ? "" : "版本号：" + localVersion);
				Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT).show();
				break;
			// 服务器的版本号与客户端不一致
			case UPDATA_CLIENT:
				// 提示更新消息
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 获取服务器更新信息失败
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;

			case DOWN_ERROR:
				// 下载失败
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/*
	 * 下载apk
	 */
	protected void downLoadApk() {
		// final so the download thread can use it; the dialog is shown before that thread starts.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//进度条类型 水平的
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {

			@Override
			public void run() {
				try {
					// The server URL from info, the progress dialog and the apksize from the check
					// are all handed to DownLoadManager.
					File file = DownLoadManager.getFileFromServer(info.getUrl(), pd, apksize);
					// Waits three seconds after the download before launching the installer.
					sleep(3000);
					installApk(file);
					// 结束掉进度条对话框
					pd.dismiss();
				} catch (Exception e) {
					// On any failure the dialog is closed and DOWN_ERROR is sent, so the toast
					// appears on the UI thread.
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 安装apk
	protected void installApk(File file) {
		// Hands the downloaded file to the system with the APK MIME type so the package installer
		// can open it.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
