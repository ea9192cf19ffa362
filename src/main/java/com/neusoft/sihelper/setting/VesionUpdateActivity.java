/*
 * Lets the user check for a newer version with one button and drives the download through
 * UpdateManager callbacks. Each press builds a new UpdateManager with appUpdateCb and calls
 * checkUpdate. If an update is found, checkUpdateCompleted asks for confirmation, then opens a
 * 0–100 progress dialog and starts downloadPackage. Progress callbacks move that dialog, and
 * downloadCompleted closes it and then either calls update() or offers a retry.
 */
package com.neusoft.sihelper.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.update.DialogHelper;
import com.neusoft.sihelper.util.update.UpdateManager;

import framework.utilBase.uiBase.BaseActivity;

/**
 * 版本更新界面
 *
 */
public class VesionUpdateActivity extends BaseActivity {
	private ProgressDialog updateProgressDialog;
	private UpdateManager updateManager;
	
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		// 下载进度变化
		public void downloadProgressChanged(int progress) {
			// Progress is ignored while no dialog is showing, e.g. before the user confirms the
			// download or after the dialog has been dismissed.
			if (VesionUpdateActivity.this.updateProgressDialog != null && VesionUpdateActivity.this.updateProgressDialog.isShowing()) {
				VesionUpdateActivity.this.updateProgressDialog.setProgress(progress);
			}
		}

		// 下载完成
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// 下载进度窗口的处理
			if (VesionUpdateActivity.this.updateProgressDialog != null && VesionUpdateActivity.this.updateProgressDialog.isShowing()) {
				VesionUpdateActivity.this.updateProgressDialog.dismiss();
			}
			if (sucess) {
				VesionUpdateActivity.this.updateManager.update();
			}
			else {
				DialogHelper.Confirm(
						VesionUpdateActivity.this,
						"错误",
						"下载更新失败，是否重试？",
						"重试",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Retries on the same manager; the progress dialog was dismissed
								// above and is not reopened here.
								updateManager.downloadPackage();
							}
						}, 
						"以后再说", 
						null
				);
			}
		}

		// 取消下载
		public void downloadCanceled() {
		}

		// 检查更新完成
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
			// When no update is found, nothing is shown.
			if (hasUpdate) {
				DialogHelper.Confirm(
						VesionUpdateActivity.this,
						"更新",
						"发现新版本，版本号:" + updateInfo + "，是否立即更新",
						"更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								updateProgressDialog = new ProgressDialog(VesionUpdateActivity.this);
								updateProgressDialog.setMessage("正在下载更新...");
								updateProgressDialog.setIndeterminate(false);
								updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateProgressDialog.setMax(100);
								updateProgressDialog.setProgress(0);
								updateProgressDialog.show();
								
								updateManager.downloadPackage();
							}
						}, 
						"下次再说", 
						null
				);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vesion_update);
		createTitle("版本更新");
		initButton();
	}

	private void initButton() {
		Button btRegister = (Button) findViewById(R.id.bt_ljxz);
		btRegister.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.bt_ljxz:
			// A new manager replaces the previous one on each press, and the callbacks use
			// whichever one is in the field.
			updateManager = new UpdateManager(this, appUpdateCb);
			updateManager.checkUpdate();
			break;
		}
	}
}
