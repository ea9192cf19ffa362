/*
 * Downloads a file from a URL into external storage in 4 KB blocks, setting the total byte count
 * on a ProgressDialog after each block, and returns the saved file. The dialog's maximum is the
 * response length or, failing that, the apksize string.
 */
package com.neusoft.sihelper.versionUpdate;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到外部存储，并在进度框中显示进度
 */
public class DownLoadManager {
	public static File getFileFromServer(String path, ProgressDialog pd, String apksize) throws Exception {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IllegalStateException("SD卡不可用");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		int length = conn.getContentLength();
		try {
			// Both a -1 content length and an unusable apksize end here; Integer.parseInt also
			// throws NumberFormatException for null.
			pd.setMax(length > 0 ? length : Integer.parseInt(apksize));
		} catch (NumberFormatException e) {
			// 大小未知时保留进度框原有的最大值
		}
		// The file name is fixed, so each call overwrites the previous download.
		File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int total = 0;
			for (int len; (len = is.read(buffer)) != -1;) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress counts bytes, in the same unit as the maximum set above.
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
		}
		return file;
	}
}
