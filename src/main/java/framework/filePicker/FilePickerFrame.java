/*
 * Launches a file chooser, folder chooser, camera or gallery for the held activity, and turns the
 * matching activity result into a message on the InternalMessageBus. filePicker starts the
 * activity with its id as the request code, and the host activity must pass its onActivityResult
 * arguments to handleActivityResult, which picks the branch by that same code. Every posted bundle
 * carries the current tag, so callers set tag before picking to tell their requests apart.
 */
package framework.filePicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;

import java.io.File;
import java.lang.ref.WeakReference;

public class FilePickerFrame {

	/**
	 * Held weakly so the frame does not keep the activity alive; get() returns null once it has
	 * been collected.
	 */
	private WeakReference< Activity > wActivity = null;
	/**
	 * Fixed camera output path, so each capture overwrites the previous file.
	 */
	private String captureImageFilePathString = "/sdcard/ExampleImage/cameraTmp.bmp";
	// 外部调用赋值来区分回调
	public int tag;
	
	//所有的startactivity requestCode从1开始增长 完成以后增加参数的静态码值，并注册相应的消息
	public final static int FILE_RESULT_CODE = 1;// 文件结果
	public final static int FILE_PATH_RESULT_CODE = 2; // 文件路径
	public final static int DEF_IMAGE_CAPTURE = 3;// 拍照
	public final static int DEF_IMAGE_KU = 4;// 图库

	/**
	 * Bus message names listeners register for, one per request code.
	 */
	public final static String MESSAGE_FILEPICK_FILE = "messageFilePick_file";

	public final static String MESSAGE_FILEPICK_FILEPATH = "messageFilePick_filePath";

	public final static String MESSAGE_FILEPICK_CAMERA = "messageFilePick_camera";

	public final static String MESSAGE_FILEPICK_IMAGE_KU = "messageFilePick_imageku";

	public FilePickerFrame(Activity act) {
		wActivity = new WeakReference<Activity>(act);
	}

	// 传入需要启动的activity的requestCode
	public void filePicker(int id) {
		Activity activity = wActivity.get();
		switch (id) {
		// 选择文件
		case FILE_RESULT_CODE: {
			Intent intent = new Intent(activity, FileManagerActivity.class);
			// Passed as the string "false", not a boolean; the folder case below passes "true".
			intent.putExtra("isDirectory", "false");
			activity.startActivityForResult(intent, FILE_RESULT_CODE);
			break;
		}
		// 选择路径
		case FILE_PATH_RESULT_CODE: {
			Intent intentPath = new Intent(activity, FileManagerActivity.class);
			intentPath.putExtra("isDirectory", "true");
			activity.startActivityForResult(intentPath, FILE_PATH_RESULT_CODE);
			break;
		}
		// 打开系统相机
		case DEF_IMAGE_CAPTURE: {
			Intent intentCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write to captureImageFilePathString, which is why the
			// result branch reports that path instead of reading the returned Intent.
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(captureImageFilePathString)));
			activity.startActivityForResult(intentCamera, DEF_IMAGE_CAPTURE);
			break;
		}
		// 打开系统相册
		case DEF_IMAGE_KU: {
			Intent intentKu = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intentKu, DEF_IMAGE_KU);
		}
		default:
			break;
		}
	}

	/**
	 * Request codes other than the four constants fall through every branch and post nothing.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = wActivity.get();
		// The file and folder branches skip the resultCode check and forward the returned extras
		// as they are, with "tag" added into that same Bundle.
		if (FILE_RESULT_CODE == requestCode) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					MessageBundle msgBundle = new MessageBundle();
					bundle.putInt("tag", tag);
					msgBundle.name = MESSAGE_FILEPICK_FILE;
					msgBundle.bundle = bundle;
					InternalMessageBus.getInstance().postMessage(msgBundle);
				}
			}
		}
		if (FILE_PATH_RESULT_CODE == requestCode) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					MessageBundle msgBundle = new MessageBundle();
					bundle.putInt("tag", tag);
					msgBundle.name = MESSAGE_FILEPICK_FILEPATH;
					msgBundle.bundle = bundle;
					InternalMessageBus.getInstance().postMessage(msgBundle);
				}
			}
		}

		if (DEF_IMAGE_KU == requestCode) {
			if (resultCode == activity.RESULT_OK) {
				Log.i("SUNLOG", String.valueOf(data));

				if (data != null) {

					Uri uri=data.getData();

					if (uri != null) {

						// Asks the content provider for the DATA column, which holds the image's
						// file path, and reads it from the first cursor row.
						String[] proj = { MediaStore.Images.Media.DATA };

						Cursor actualimagecursor = activity.managedQuery(uri,
								proj, null, null, null);

						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						actualimagecursor.moveToFirst();

						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						Bundle bundle = new Bundle();

						bundle.putString("fileName", img_path); // 文件名
						bundle.putBoolean("succes", true);
						bundle.putInt("tag", tag);
						MessageBundle msgBundle = new MessageBundle();
						msgBundle.name = MESSAGE_FILEPICK_IMAGE_KU;
						msgBundle.bundle = bundle;
						InternalMessageBus.getInstance().postMessage(msgBundle);

					}
				}
			}
		}
		// Posts only on RESULT_OK with external storage mounted; otherwise a toast is shown and
		// nothing is posted.
		if (DEF_IMAGE_CAPTURE == requestCode) {
			if (resultCode == activity.RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast toast = Toast.makeText(activity, "SD card 没找到",
							Toast.LENGTH_SHORT);
					toast.show();

				} else {

					Bundle bundleM = new Bundle();

					// Unlike the gallery branch, "succes" is set to false here.
					bundleM.putString("fileName", captureImageFilePathString);
					bundleM.putBoolean("succes", false);
					bundleM.putInt("tag", tag);
					MessageBundle msgBundle = new MessageBundle();
					msgBundle.name = MESSAGE_FILEPICK_CAMERA;
					msgBundle.bundle = bundleM;
					InternalMessageBus.getInstance().postMessage(msgBundle);

				}
			}

		}

	}

}
