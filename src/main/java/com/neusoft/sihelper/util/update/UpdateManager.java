/*
 * Runs the app update in three steps that must go in order. checkUpdate fetches and parses the
 * server's XML version file and keeps the result. downloadPackage uses that file's url to save the
 * package to external storage. update hands the saved file to the package installer. Each network
 * step runs on a new thread, and every result returns through UpdateCallback, posted to a
 * main-looper Handler; the volatile fields carry the results from worker threads to later calls.
 */
package com.neusoft.sihelper.util.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.versionUpdate.UpdataInfo;
import com.neusoft.sihelper.versionUpdate.UpdataInfoParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：检查服务器版本文件、下载安装包、安装。
 * 网络操作都在子线程中进行，回调都在 UI 线程中执行。
 *
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final String APK_NAME = "update.apk";
	private static final int TIMEOUT = 5000;

	private Context context;
	private UpdateCallback callback;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread created the
	 * manager.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 服务器的版本信息，checkUpdate 成功后才有 */
	private volatile UpdataInfo updataInfo;
	/** 下载完成的安装包 */
	private volatile File apkFile;
	/**
	 * Cleared on the UI thread just before downloadCompleted, so that callback may start a retry.
	 */
	private volatile boolean downloading = false;

	/**
	 * 更新过程的回调，都在 UI 线程中调用
	 */
	public interface UpdateCallback {
		/** 下载进度 0~100 */
		void downloadProgressChanged(int progress);

		/** 下载结束，失败时 errorMsg 为原因 */
		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		/** 下载被取消 */
		void downloadCanceled();

		/** 检查结束，有新版本时 updateInfo 为新版本号 */
		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);
	}

	public UpdateManager(Context context, UpdateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 检查更新：获取服务器版本文件并与本地版本号逐段比较
	 */
	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				boolean hasUpdate = false;
				String text;
				try {
					UpdataInfo info = getServerInfo();
					String serverVersion = info.getVersion();
					// A file with no version counts as a failed check and leaves any earlier
					// updataInfo in place.
					if (serverVersion == null || serverVersion.trim().length() == 0) {
						throw new IllegalStateException("版本文件中没有版本号");
					}
					serverVersion = serverVersion.trim();
					// Kept even when the server version is not newer, so downloadPackage can still
					// run.
					updataInfo = info;
					// Example: server "1.10" against local "1.9" compares 10 with 9 in the second
					// segment, giving a positive result and hasUpdate true.
					hasUpdate = compareVersion(serverVersion, getVersionName()) > 0;
					text = serverVersion;
				} catch (Exception e) {
					Log.e(TAG, "check update failed", e);
					hasUpdate = false;
					// Any failure, including a local version lookup error, reports no update with
					// this error text in place of the version.
					text = "获取服务器更新信息失败";
				}
				final boolean result = hasUpdate;
				final String info = text;
				handler.post(new Runnable() {
					public void run() {
						callback.checkUpdateCompleted(result, info);
					}
				});
			}
		}.start();
	}

	/**
	 * 下载安装包到外部存储，可重复调用（失败后重试）；下载中再次调用无效
	 */
	public void downloadPackage() {
		if (downloading) {
			// A call while a download is running returns without any callback.
			return;
		}
		downloading = true;
		new Thread() {
			@Override
			public void run() {
				String errorMsg = null;
				File file = null;
				try {
					// Read once, so a concurrent checkUpdate cannot change the info partway
					// through.
					UpdataInfo info = updataInfo;
					if (info == null || info.getUrl() == null || info.getUrl().trim().length() == 0) {
						throw new IllegalStateException("没有可下载的更新");
					}
					if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						throw new IllegalStateException("SD卡不存在或者不可以操作");
					}
					// The file name is fixed, so each download overwrites the previous one in the
					// storage root.
					file = new File(Environment.getExternalStorageDirectory(), APK_NAME);
					download(info, file);
					apkFile = file;
				} catch (Exception e) {
					Log.e(TAG, "download failed", e);
					if (file != null) {
						// Removing a partial file means update(), which checks exists(), will not
						// install it.
						file.delete();
					}
					// The exception message becomes the text shown to the user.
					errorMsg = e.getMessage() == null ? "下载更新失败" : e.getMessage();
				}
				final String msg = errorMsg;
				handler.post(new Runnable() {
					public void run() {
						downloading = false;
						callback.downloadCompleted(msg == null, msg);
					}
				});
			}
		}.start();
	}

	/**
	 * 安装下载好的安装包
	 */
	public void update() {
		File file = apkFile;
		// Does nothing before a successful download.
		if (file == null || !file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a non-activity context such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private UpdataInfo getServerInfo() throws Exception {
		// The version file's address comes from the url_server string resource.
		URL url = new URL(context.getString(R.string.url_server));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + code);
			}
			InputStream is = conn.getInputStream();
			try {
				return UpdataInfoParser.getUpdataInfo(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void download(UpdataInfo info, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl().trim()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			// The read timeout is doubled for the package body, which can be large.
			conn.setReadTimeout(TIMEOUT * 2);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("下载更新失败（HTTP " + code + "）");
			}
			// 服务器没给长度时用版本文件中的 apksize
			long length = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length. apksize is then used,
			// and if that is missing or not a number, length stays 0 and only the 0 and 100
			// updates are posted.
			if (length <= 0) {
				length = parseLong(info.getApksize());
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				long total = 0;
				int lastProgress = 0;
				postProgress(0);
				for (int len; (len = is.read(buffer)) != -1;) {
					fos.write(buffer, 0, len);
					total += len;
					if (length > 0) {
						// Example: 2048 of 8192 bytes gives 25. min caps progress at 100 when
						// apksize understates the size, and posting only on change limits the
						// updates to about 101.
						int progress = (int) Math.min(100, total * 100 / length);
						if (progress != lastProgress) {
							lastProgress = progress;
							postProgress(progress);
						}
					}
				}
				// Guarantees a final 100 when the length was unknown or the server sent fewer
				// bytes than expected.
				if (lastProgress != 100) {
					postProgress(100);
				}
			} finally {
				fos.close();
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void postProgress(final int progress) {
		handler.post(new Runnable() {
			public void run() {
				callback.downloadProgressChanged(progress);
			}
		});
	}

	private String getVersionName() throws Exception {
		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		// A null local version counts as "0", so any server version with a nonzero numeric segment
		// is newer.
		return versionName == null ? "0" : versionName;
	}

	/**
	 * 逐段按数字比较版本号，缺少的段按 0 算
	 * 
	 * @return 大于 0 表示 v1 较新
	 */
	static int compareVersion(String v1, String v2) {
		// Example: "1.10.0" splits into 1, 10, 0 and "1.9" into 1, 9; the missing third segment of
		// the second one compares as "0".
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			String x = numberPart(i < a.length ? a[i] : "0");
			String y = numberPart(i < b.length ? b[i] : "0");
			// 去掉前导 0 后先比长度再比字面，不受数值大小限制
			int result = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/** 取一段开头的数字并去掉前导 0 */
	private static String numberPart(String s) {
		s = s.trim();
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		int start = 0;
		while (start < end - 1 && s.charAt(start) == '0') {
			start++;
		}
		// Example: "007b" gives end 3; start stops at 2, leaving "7". "000" keeps its last digit,
		// giving "0". A segment with no leading digit, such as "beta", gives "0".
		return end == 0 ? "0" : s.substring(start, end);
	}

	private static long parseLong(String s) {
		try {
			// Null or non-numeric text gives 0, which callers treat as an unknown size.
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
