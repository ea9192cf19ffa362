/*
 * Shows a startup screen that checks for a newer app version, renews a stored symmetric key when
 * needed, and then opens the login flow. onCreate starts push work and schedules delayRunAction
 * under the "change2Mainpage" tag. delayRunAction reads the saved account aac001 and runs
 * CheckVersionTask on a new thread; on its own thread it then calls initCreateSymmetricKey when
 * the key is missing or old. CheckVersionTask either posts UPDATA_CLIENT to handler, which shows a
 * dialog whose only button leads to downLoadApk, or navigates to the login screens and finishes.
 * Downloaded packages are installed only if hasSameSignature accepts them, and failures reach
 * handler as DOWN_ERROR.
 */
package com.neusoft.sihelper.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Utils;
import com.neusoft.sihelper.versionUpdate.DownLoadManager;
import com.neusoft.sihelper.versionUpdate.UpdataInfo;
import com.neusoft.sihelper.versionUpdate.UpdataInfoParser;

import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseNavigationController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {
	private Button getVersion;
	private String aac001 = "";
	private UpdataInfo info;
	private final String TAG = getClass().getName();
	private String localVersion;// 本地版本号
	private final int UPDATA_NONEED = 0;

	private final int UPDATA_CLIENT = 1;

	private final int GET_UNDATAINFO_ERROR = 2;

	private final int SDCARD_NOMOUNTED = 3;
	
	private final int DOWN_ERROR = 4;

	private String symmetricKey = ""; // 对称密钥

	/**
	 * 返回的安装包的大小
	 */
	private String apksize = "";

	/**
	 * Created during activity construction on the main thread, so messages posted from the worker
	 * threads in CheckVersionTask and downLoadApk are handled on the main thread, where toasts and
	 * dialogs can be shown.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATA_NONEED:// 不需要升级
				Toast.makeText(getApplicationContext(), "不需要更新", Toast.LENGTH_SHORT)
						.show();
				break;
			case UPDATA_CLIENT:// 进行升级提示
				showUpdataDialog();
				break;

			case GET_UNDATAINFO_ERROR:// 获取服务器更新信息错误
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_LONG).show();
				break;

			case DOWN_ERROR:// 下载新版本失败
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lifts StrictMode thread-policy checks on this thread, so network or disk calls
		// made from it are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.activity_splash_screen);
		
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(SplashScreenActivity.this, "api_key"));
		startDelayLanuch(2000, "change2Mainpage");

	}

	@Override
	protected void delayRunAction(String tag) {
		super.delayRunAction(tag);
		SharedPreferences userInfRead = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		// A non-empty saved aac001 makes CheckVersionTask open PasswordInputActivity on top of
		// LoginActivity, instead of LoginActivity alone.
		aac001 = userInfRead.getString("aac001", "");

		try {
			localVersion = getVersionName();
			CheckVersionTask cv = new CheckVersionTask();
			new Thread(cv).start();

		} catch (Exception e) {
			e.printStackTrace();

		}

		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String secretkeyid = read.getString("secretkeyid", ""); // 密钥索引
		long keycreatetime = read.getLong("keycreatetime", 0); // 密钥创建时间
		long currentTime = System.currentTimeMillis();
		// Seven days is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. A key saved
		// eight days ago, or no secretkeyid at all, triggers a new key request; a missing
		// keycreatetime reads as 0 and so always counts as expired.
		if ("".equals(secretkeyid) || currentTime - keycreatetime > 1000 * 60 * 60 * 24 * 7) { // 如果密钥索引为空或者距离上次获取时间大于七天，则重新创建并获取密钥

			initCreateSymmetricKey();
		}
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/*
	 *
	 * 从服务器获取xml解析并进行比对版本号
	 */
	public class CheckVersionTask implements Runnable {
		InputStream is;

		public void run() {
			try {
				String path = getResources().getString(R.string.url_server);
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				if (code == 200) {
					// 把xml转化为输入流
					is = conn.getInputStream();
				}
				// Any exception in this block, whether from the connection, the parser or a
				// non-numeric version part in Integer.valueOf, skips the update check and falls
				// through to the login navigation in the catch.
				info = UpdataInfoParser.getUpdataInfo(is);

				String version = info.getVersion(); // 从服务器获取的版本号
				apksize = info.getApksize();
				int serverVersion = 0;
				int localVersionInt = 0;
				String[] serverVersionArry = version.split("\\.");
				String[] localVersionArry = localVersion.split("\\.");
				int serverVersionLength = serverVersionArry.length;
				int localVersionLength = localVersionArry.length;
				int length = serverVersionLength > localVersionLength ? serverVersionLength
						: localVersionLength;

				// Compares the dot-separated parts left to right as integers, pads the shorter
				// version with zeros and stops at the first difference. For server "1.10.2" and
				// local "1.9", the first parts 1 and 1 are equal, then 10 and 9 differ and the
				// loop ends, so 10 > 9 asks for an update; "1.2" against "1.2.0" compares equal
				// and goes straight on to login.
				for (int j = 0; j < length && serverVersion == localVersionInt; j++) {
					serverVersion = j < serverVersionLength ? Integer
							.valueOf(serverVersionArry[j]) : 0;
					localVersionInt = j < localVersionLength ? Integer
							.valueOf(localVersionArry[j]) : 0;
				}

				if (serverVersion > localVersionInt) {
					Log.i(TAG, "版本号不相同 ");
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				} else {
					// Both branches push onto BaseNavigationController with LoginActivity as root;
					// a saved account adds PasswordInputActivity as the first screen shown.
					if (aac001 != null && !"".equals(aac001)) {
						Intent intent = new Intent(SplashScreenActivity.this,
								BaseNavigationController.class);
						intent.putExtra("rootViewClass", LoginActivity.class);
						intent.putExtra("firstViewClass",
								PasswordInputActivity.class);
						intent.putExtra("isPad", true);
						intent.putExtra("navBarBackground", R.color.hui1);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SplashScreenActivity.this,
								BaseNavigationController.class);
						intent.putExtra("rootViewClass", LoginActivity.class);
						intent.putExtra("isPad", true);
						intent.putExtra("navBarBackground", R.color.hui1);
						startActivity(intent);
					}

					// finish runs only when no update is offered, so the splash screen stays
					// behind the update dialog.
					finish();
					overridePendingTransition(R.anim.my_slide_in_right,
							R.anim.my_slide_out_left);

				}
			} catch (Exception e) {
				if (aac001 != null && !"".equals(aac001)) {
					Intent intent = new Intent(SplashScreenActivity.this,
							BaseNavigationController.class);
					intent.putExtra("rootViewClass", LoginActivity.class);
					intent.putExtra("firstViewClass",
							PasswordInputActivity.class);
					intent.putExtra("isPad", true);
					intent.putExtra("navBarBackground", R.color.hui1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashScreenActivity.this,
							BaseNavigationController.class);
					intent.putExtra("rootViewClass", LoginActivity.class);
					intent.putExtra("isPad", true);
					intent.putExtra("navBarBackground", R.color.hui1);
					startActivity(intent);
				}
				finish();
				overridePendingTransition(R.anim.my_slide_in_right,
						R.anim.my_slide_out_left);
			}
		}
	}

	/*
	 * 
	 * 弹出对话框通知用户更新程序
	 * 
	 * 弹出对话框的步骤：
	 * 1.创建alertDialog的builder.
	 * 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 3.通过builder 创建一个对话框
	 * 4.对话框show()出来
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadApk();
			}
		});

		AlertDialog dialog = builer.create();
		// Back and outside touches are disabled and there is only a confirm button, so once the
		// dialog is shown it can be left only by starting the download.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.show();
	}
	/*
	 * 从服务器中下载APK
	 */

	protected void downLoadApk() {
		// The progress dialog is passed to DownLoadManager.getFileFromServer with apksize, and
		// every exit path of the worker thread dismisses it.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在下载更新");
		pd.show();
		pd.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(
							info.getUrl(), pd, apksize);
					sleep(3000);
					// A package with another name or other signatures is never installed; it is
					// reported the same way as a failed download.
					if (!hasSameSignature(file)) {
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						return;
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验安装包的包名和签名与当前应用一致
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects the archive when it cannot be parsed, names a different package or carries
			// no signatures. Otherwise the signature arrays must match the installed app's element
			// by element and in the same order, and any exception also counts as a mismatch.
			if (archiveInfo == null
					|| !getPackageName().equals(archiveInfo.packageName)
					|| archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());// 如果不关闭，
																	// 打开新的那一瞬间 旧的也会运行
	}

	/**
	 * 初始化创建对称密钥，保存到本地
	 */
	public void initCreateSymmetricKey() {
		// Builds a request envelope for service id 9001010001 whose body carries the new key and
		// the device id; the key and its server-side index are saved only when the server reports
		// success.
		HttpPacketsObject packetsObject = new HttpPacketsObject(); // 单个请求包对象
		packetsObject.setUserid("x"); // 用户id
		packetsObject.setServiceid("9001010001"); // 业务码
		packetsObject.setEncryptkeymode("1"); // 密钥类型
		packetsObject.setBodyencryptedflag("1"); // 业务数据是否加密
		packetsObject.setHeaderencryptedflag("1"); // 数据包头是否加密
		packetsObject.setSrcsysauthtype("1"); // 来源系统认证类型
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER"); // 来源系统鉴别
		packetsObject.setUserauthtype("1"); // 用户认证类型
		packetsObject.setSecretkeyid("x"); // 请求安全包的加密密钥索引,即secretkeyid
		packetsObject.setUsertoken("x"); // 用户鉴别
		packetsObject.setBatchno("x"); // 交易流水号
		packetsObject.setSrcmsgid("x"); // 来源系统的msgid
		packetsObject.setDesmsgid("x"); // 目标系统的msgid

		HashMap<String, String> bodyData = new HashMap<String, String>();
		try {
			// A new DES key from SigEncUtil is Base64-encoded without line breaks; if generating
			// it throws, the request is still sent, only without a secretkey entry.
			symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(),
					Base64.NO_WRAP); // 创建对称秘钥
			bodyData.put("secretkey", symmetricKey); // 秘钥明文
		} catch (Exception e) {
			e.printStackTrace();
		}
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String machineid = telephonyManager.getDeviceId(); // 获取设备编号
		bodyData.put("machineid", machineid); // 设备编号

		JSONObject returnJson = HttpRequestService.sendHttpRequest(
				SplashScreenActivity.this, packetsObject, bodyData);
		if (returnJson != null) {
			try {
				// The reply is read as pspenv holding psppilot for the status and pspbody for the
				// payload; a missing psppilot throws inside the try and is only logged.
				JSONObject packetsJson = returnJson.optJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.optJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					// Only status code "900000" is treated as success; the body is then decrypted
					// and the secretkeyid of its first row is stored.
					if ("900000".equals(statuscode)) { // 返回成功交易
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService
								.decryptBodyData(SplashScreenActivity.this,
										pilotJson, bodyJson);
						if (dataList != null && dataList.size() > 0) {
							String secretKeyId = dataList.get(0).get(
									"secretkeyid") == null ? "" : dataList.get(
									0).get("secretkeyid").toString(); // 密钥索引
							// secretkeyid, secretkey and keycreatetime go to the "lock"
							// preferences that delayRunAction checks on the next launch, and the
							// new timestamp restarts the seven-day period.
							SharedPreferences.Editor editor = getSharedPreferences(
									"lock", MODE_PRIVATE).edit();
							editor.putString("secretkeyid", secretKeyId);
							editor.putString("secretkey", symmetricKey);
							editor.putLong("keycreatetime",
									System.currentTimeMillis());
							editor.commit();
						}
					} else { // 返回异常交易
						// Any other status code shows the server's statusmessage text.
						Toast.makeText(
								this,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
