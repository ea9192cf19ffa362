/*
 * Base ActivityGroup that hosts child activities inside a navigation stack. In onCreate it finds
 * its BaseNavigationController by walking up the parent chain, and it routes the back key into a
 * pop on that controller. It exposes nav-bar buttons, visibility and transition animation IDs
 * through IBaseActivity getters. It turns horizontal flings of more than 120 px into
 * horizontalFling calls and runs one cancellable delayed callback at a time through an AsyncTask.
 * It also registers message-center names through a transducer that onDestroy clears. Most hooks
 * are empty, so subclasses override only the ones they need.
 */
package framework.utilBase.uiBase;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidappframework.R;

import framework.messageCenter.ImessageCallback;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.SimpleModalessDialog;
import framework.utilBase.MessageCenterMessageTransducer;
import framework.utilBase.SimpleVibratorHandler;

import java.lang.ref.WeakReference;

public class BaseActivityGroup extends ActivityGroup implements ImessageCallback,
		GestureDetector.OnGestureListener, IbaseGestureHandler, IbaseNavigationController,
		IBaseActivity {
	/**
	 * Built from toString(), so each instance logs under its own tag.
	 */
	protected String TAG = this.toString();
	/**
	 * Appending toString() gives each instance a distinct response message name.
	 */
	protected String MESSAGE_NETWORK_DATA_REQUEST_RESPONSE = "messageNetworkDataRequestResponse"
			+ this.toString();
	/**
	 * Must stay declared after MESSAGE_NETWORK_DATA_REQUEST_RESPONSE: field initializers run in
	 * textual order, and moving this line up would pass null as the message name.
	 */
	private MessageCenterMessageTransducer msgTransducer = new MessageCenterMessageTransducer(
			this, MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

	protected GestureDetector detector = null;
	private int pressDownPosX = 0;
	private boolean gestureRecognizing = false;

	/**
	 * Weak so this group does not keep the controller activity alive; every use must null-check
	 * get().
	 */
	public WeakReference<BaseNavigationController> navigationController = null;
	/**
	 * Nav-bar settings, exposed unchanged through the IBaseActivity getters further down.
	 */
	public int navBarVisibility = View.VISIBLE;
	public boolean showNavBarToButtom = false;
	public boolean hiddentLeftButton = false;
	public View leftButton = null;
	public View middleButton = null;
	public View quickLaunchButton = null;
	public View rightButton = null;

	public boolean backButtonEnable = true;
	public boolean noAnimation = false;

	/**
	 * Transition animation resources returned by the four animation getters; subclasses may
	 * reassign them before navigation happens.
	 */
	public int pushInAnimationId = R.anim.my_slide_in_right;
	public int pushOutAnimationId = R.anim.my_slide_out_left;
	public int popInAnimationId = R.anim.my_slide_in_left;
	public int popOutAnimationId = R.anim.my_slide_out_right;

	public void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Uses an 18sp title and stores the view in middleButton, which getExpandedButton returns; a
	 * null title returns null and leaves middleButton unchanged.
	 */
	public TextView createTitle(String aTitle) {
		TextView aTextView = null;
		if (aTitle != null) {
			aTextView = new TextView(this);
			aTextView.setTextSize(18);
			aTextView.setTextColor(getResources().getColor(
					R.color.app_lable_text_color));
			aTextView.setGravity(Gravity.CENTER);
			aTextView.setText(aTitle);
			middleButton = aTextView;
		}
		return aTextView;
	}

	/**
	 * Shared listener that subclasses can attach to any view; every click is forwarded to the
	 * onClickEvent hook.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickEvent(v);
		}

	};

	protected void onClickEvent(View v) {
	}

	/**
	 * Unlike createTitle, this uses 22sp and does not store the view in middleButton, so the nav
	 * bar's expanded button is unaffected.
	 */
	protected TextView setTitle(String aTitle) {
		TextView aTextView = null;
		if (aTitle != null) {
			aTextView = new TextView(this);
			aTextView.setTextSize(22);
			aTextView.setTextColor(getResources().getColor(
					R.color.app_lable_text_color));
			aTextView.setGravity(Gravity.CENTER);
			aTextView.setText(aTitle);
		}
		return aTextView;
	}

	/**
	 * Sleeps on a background thread, then calls delayRunAction on the UI thread; a null tag
	 * selects the no-argument overload.
	 */
	private class DelayLanuchTask extends AsyncTask<Void, Integer, Integer> {
		private int delayTime = 0;
		private String tag = null;

		public DelayLanuchTask(int delaySeconds) {
			delayTime = delaySeconds;
		}

		public DelayLanuchTask(int delaySeconds, String tag) {
			delayTime = delaySeconds;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Thread.sleep takes milliseconds, so delayTime is a millisecond count;
				// cancel(true) interrupts the sleep, and the exception is ignored.
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer unused) {
			// AsyncTask skips onPostExecute once the task is cancelled, so a stopped task never
			// fires its action.
			if (tag == null)
				delayRunAction();
			else
				delayRunAction(tag);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		public void stopDelayTask() {
			this.cancel(true);
		}
	}

	private DelayLanuchTask delayLanuchTask = null;

	/**
	 * Keeps at most one pending task, and a new call cancels the previous one. Example: calling
	 * with 500 and then with 1000 before 500 ms have passed runs only the 1000 ms callback. A null
	 * delayTime throws when it is unboxed.
	 */
	public void startDelayLanuch(Integer delayTime, String tag) {
		if (delayLanuchTask == null) {
			delayLanuchTask = new DelayLanuchTask(delayTime, tag);
			delayLanuchTask.execute();
		} else {
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
			delayLanuchTask = new DelayLanuchTask(delayTime, tag);
			delayLanuchTask.execute();
		}
	}

	protected void delayRunAction() {
	}

	protected void delayRunAction(String tag) {
	}

	/**
	 * Null names are skipped; the result is false on every path.
	 */
	public boolean addMessage(String msgName) {
		boolean retVal = false;
		if (msgName != null) {
			if (msgTransducer != null)
				msgTransducer.addMessage(msgName);
		}

		return retVal;
	}

	public void removeRegisteredMessage() {
		if (msgTransducer != null)
			msgTransducer.removeAllMessage();
	}

	@Override
	public void messageHandler(MessageBundle msgObj) {
	}

	@Override
	public void UIMessageHandler(Message msg) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The current child must be a BaseActivity, or the cast throws; the result is forwarded to
		// that child's handleActivityResult.
		BaseActivity currentActivity = (BaseActivity) this
				.getLocalActivityManager().getCurrentActivity();
		currentActivity.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 嵌在导航控制器（或其中的ActivityGroup）里时，从父级取得导航控制器，子页面由此得到它
		for (Activity p = getParent(); p != null && navigationController == null; p = p.getParent()) {
			if (p instanceof BaseNavigationController) {
				navigationController = new WeakReference<BaseNavigationController>((BaseNavigationController) p);
			}
		}
		// Locks the group to portrait; the detector reports gestures to this class's
		// OnGestureListener methods.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		detector = new GestureDetector(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, not only the first, so activityLanuchFinished can run several
		// times.
		if (hasFocus)
			activityLanuchFinished();
	}

	@Override
	public void activityLanuchFinished() {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Unregisters the message names and cancels any pending delay, so no delayed callback
		// reaches a destroyed group.
		removeRegisteredMessage();
		if (delayLanuchTask != null) {
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;

		// Only horizontal distance counts. Example: down at x=400 and up at x=200 gives 200 > 120,
		// so horizontalFling(false); 200 to 400 gives -200, so horizontalFling(true). Shifts of
		// 120 or less are not consumed, and verticalFling is never called from here.
		if ((e1.getX() - e2.getX()) > 120) {
			horizontalFling(false);
			result = true;
		} else if ((e1.getX() - e2.getX()) < -120) {
			horizontalFling(true);
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	public void horizontalFling(boolean leftToRight) {

	}

	public void verticalFling(boolean bottonToTop) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, "BaseActivity拦截系统返回键");
			boolean handled = false;
			// While enabled, the key is always consumed, even without a live controller.
			if (backButtonEnable) {
				if (navigationController != null) {
					BaseNavigationController aBaseNavigationController = navigationController
							.get();
					if (aBaseNavigationController != null) {
						// Pops the top page; if the returned view is the controller's root view,
						// it vibrates (passing 150 to the helper) and shows an exit confirmation
						// dialog.
						View popedView = aBaseNavigationController.pop();
						if (popedView != null) {
							if (aBaseNavigationController.navRootView
									.equals(popedView)) {
								SimpleVibratorHandler.Vibrate(
										getApplicationContext(), 150);
								SimpleModalessDialog confirmDialog = new SimpleModalessDialog(
										this, this);
								confirmDialog.showDialog(
										getWindow().getDecorView()
												.getRootView(), "是否确认要退出系统?");
							}
						}
					}
				}
				handled = true;
			} else {
				// While disabled, subclasses decide through backKeyDownEvent; its default of false
				// reports the key as unhandled.
				handled = backKeyDownEvent();
			}
			return handled;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Does nothing if no controller was found or the controller has been collected.
	 */
	protected void popToMainPage() {
		if (navigationController != null) {
			BaseNavigationController aBaseNavigationController = navigationController
					.get();
			if (aBaseNavigationController != null)
				aBaseNavigationController.popToRoot();
		}
	}

	/**
	 * Delegates the search for the matching id to the controller; does nothing without a live
	 * controller.
	 */
	public void popToActivity(String activityId) {
		if (navigationController != null) {
			BaseNavigationController aBaseNavigationController = navigationController
					.get();
			if (aBaseNavigationController != null)
				aBaseNavigationController.popToActivity(activityId);
		}
	}

	@Override
	public void comeToForeground(boolean data) {

	}

	@Override
	public void comeToBackground() {

	}

	@Override
	public void setNavigationController(
			WeakReference<BaseNavigationController> aBaseNavigationController) {
		this.navigationController = aBaseNavigationController;
	}

	public void showItemOfToolBar(String itemOfToolBar) {

	}

	/**
	 * The getters from here down return the public fields above without changing them.
	 */
	@Override
	public int getNavBarVisibility() {
		return this.navBarVisibility;
	}

	@Override
	public View getLeftbutton() {
		return this.leftButton;
	}

	@Override
	public boolean hiddenLeftButton() {
		return this.hiddentLeftButton;
	}

	@Override
	public View getExpandedButton() {
		return this.middleButton;
	}

	@Override
	public View getQuickLaunchButton() {
		return quickLaunchButton;
	}

	@Override
	public View getRightButton() {
		return rightButton;
	}

	@Override
	public boolean closeAnimation() {
		// Returns noAnimation, so true means transitions are turned off.
		return this.noAnimation;
	}

	@Override
	public boolean isNavBarShowAtButtom() {
		return showNavBarToButtom;
	}

	@Override
	public void dialogResult(int whichButton) {

	}

	@Override
	public void dialogResult(int whichButton, int tag, String content) {
	}

	@Override
	public void menuItemSelect(int btnId) {

	}

	@Override
	public void setParentContainer(View v) {

	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void setLeftbutton(View button) {
		this.leftButton = button;
	}

	@Override
	public boolean backButtonEnable() {
		return this.backButtonEnable;
	}

	/**
	 * Default false; onKeyDown consults it only when backButtonEnable is false.
	 */
	@Override
	public boolean backKeyDownEvent() {
		return false;
	}

	@Override
	public void dialogResult(int whichButton, int tag) {

	}

	@Override
	public int getPushInAnimation() {
		return pushInAnimationId;
	}

	@Override
	public int getPushOutAnimation() {
		return pushOutAnimationId;
	}

	@Override
	public int getPopInAnimation() {
		return popInAnimationId;
	}

	@Override
	public int getPopOutAnimation() {
		return popOutAnimationId;
	}

	/**
	 * Assigned through setActivityId; nothing in this class reads it.
	 */
	public String activityId = null;

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
