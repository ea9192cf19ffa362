/*
 * Base screen for activities hosted in a navigation-controller container. In onCreate it finds the
 * controller among its parent activities. It then forwards push, pop, replace and menu requests to
 * that controller through a weak reference. It holds the nav-bar views, animations and flags that
 * the controller reads back through getters, and it builds a default right button whose popup
 * returns to the main page. It registers a per-instance response message, shows toasts, indicators
 * and modeless boxes on the hosting parent when embedded, turns horizontal swipes into
 * horizontalFling calls, and runs one cancellable delayed callback at a time.
 */
package framework.utilBase.uiBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidappframework.R;

import framework.messageCenter.ImessageCallback;
import framework.messageCenter.MessageBundle;
import framework.networkBase.networkRequestInterface.InetworkResponse;
import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.SimpleMenuDialog;
import framework.uiComponent.SimpleModalessDialog;
import framework.uiComponent.SimpleModalessMessageBox;
import framework.uiComponent.SimpleProgressIndicatorManager;
import framework.utilBase.AlertDialogCommon;
import framework.utilBase.CalculateUseableHeight;
import framework.utilBase.MessageCenterMessageTransducer;
import framework.utilBase.SimpleUserLoginInfBundle;
import framework.utilBase.SimpleVibratorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the listener and navigation interfaces itself, so the same instance is handed to the
 * gesture detector, the message transducer, menus and dialogs as their callback.
 */
public class BaseActivity extends Activity implements ImessageCallback,GestureDetector.OnGestureListener,IbaseGestureHandler,IbaseNavigationController,IBaseActivity,InetworkResponse{
	/**
	 * Built from Object.toString, which includes the identity hash code, so logs from two live
	 * instances of one subclass can be told apart.
	 */
	public String TAG = toString();
	/**
	 * Unique per instance for the same reason; onCreate registers this name, and onDestroy removes
	 * it together with every other registration.
	 */
	public String MESSAGE_NETWORK_DATA_REQUEST_RESPONSE = "messageNetworkDataRequestResponse" + toString();
	/**
	 * Field initializers run in declaration order, so the message name above is already set when
	 * the transducer is built with it; the transducer gets this instance as its callback.
	 */
	private MessageCenterMessageTransducer	msgTransducer = new MessageCenterMessageTransducer( this, MESSAGE_NETWORK_DATA_REQUEST_RESPONSE );
	public GestureDetector							detector = null;
	public SimpleUserLoginInfBundle	userLoginInfBundle = null;
	/**
	 * X position of the last ACTION_DOWN, and whether a swipe may still be reported for the
	 * current press; onTouchEvent uses both to raise at most one horizontalFling per press from
	 * move events.
	 */
	private int pressDownPosX = 0;
	private boolean gestureRecognizing = false;
	/**
	 * Set through setParentContainer and setNavigationController, or found in onCreate; held
	 * weakly so this screen does not keep its container or controller alive.
	 */
	public WeakReference<View> parentContainer = null; // 顶层窗口
	public WeakReference<BaseNavigationController> navigationController = null; // 上级导航窗口容器
	/**
	 * Nav-bar settings a subclass may change before the controller reads them back through the
	 * getter methods below.
	 */
	public int navBarVisibility = View.VISIBLE;
	public boolean showNavBarToButtom = false;
	public View leftButton = null;
	public View middleButton = null;
	public View quickLaunchButton = null;
	public View rightButton = null;
	public boolean backButtonEnable =true;
	public boolean hiddentLeftButton = false;
	public boolean 	noAnimation	 =	false;
	/**
	 * Transition animation resources returned by getPushInAnimation and the other animation
	 * getters; noAnimation is what closeAnimation reports.
	 */
	public int                   pushInAnimationId  = R.anim.my_slide_in_right;
    public int                  pushOutAnimationId  = R.anim.my_slide_out_left;
    public int                   popInAnimationId   = R.anim.my_slide_in_left;
    public int                  popOutAnimationId   = R.anim.my_slide_out_right;
	private SimpleModalessMessageBox messageBox_simpleModalessMessageBox = null;
	private SimpleModalessDialog simpleModalDialog = null;
	/**
	 * Shared singleton; each indicator is addressed by the activity it is shown on plus a
	 * class-name string.
	 */
	private SimpleProgressIndicatorManager progressIndicatorManager =  SimpleProgressIndicatorManager.getInstance();
	/**
	 * At most one pending delay task exists; startDelayLanuch replaces it and onDestroy stops it.
	 */
	private DelayLanuchTask delayLanuchTask = null;
	/**
	 * Cleared when a request answers or fails; if it is still set at onDestroy, the request with
	 * this key is cancelled.
	 */
	protected String requestMd5 = null;
	public String activityId = null;
	
	public void showToast(String msg){
		 Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		 toast.show();
	}
	
	
	/**
	 * When this activity is embedded in a parent, the indicator is attached to the parent instead.
	 * setProgressIndicatorMessage and dismissProgressIndicator make the same host choice, so the
	 * className key reaches the same indicator.
	 */
	public void showProgressIndicator(String className,String message){
		Activity parent = getParent();
		if(parent != null){
			progressIndicatorManager.show(parent, className, message);
		}else{
			progressIndicatorManager.show(this, className, message);
		}
		
	}
	
	public void setProgressIndicatorMessage(String className,String message){
		Activity parent = getParent();
		if(parent != null){
			progressIndicatorManager.setMessage(parent, className, message);
		}else{
			progressIndicatorManager.setMessage(this, className, message);
		}
	}
	
	public void dismissProgressIndicator(String className){
		Activity parent = getParent();
		if(parent != null){
			progressIndicatorManager.dismiss(parent, className);
		}else{
			progressIndicatorManager.dismiss(this, className);
		}
		
	}
	
	
	/**
	 * Only one message box is kept, so any earlier one is dismissed first. The new box is attached
	 * to the root of the parent's decor view when embedded, otherwise to this activity's root.
	 */
	public void showMessageBox(boolean ok_cancel , String messageContent , int overTimeMillis){
		if(messageBox_simpleModalessMessageBox !=null){
			messageBox_simpleModalessMessageBox.dismissDialog();
			messageBox_simpleModalessMessageBox = null;
		}
		Activity parent = getParent();
		if(parent != null){
			messageBox_simpleModalessMessageBox = new SimpleModalessMessageBox(parent, parent.getWindow().getDecorView().getRootView(), 
					messageContent, ok_cancel, overTimeMillis);
		}else{
			messageBox_simpleModalessMessageBox = new SimpleModalessMessageBox(this, this.getWindow().getDecorView().getRootView(), 
					messageContent, ok_cancel, overTimeMillis);
		}
		
	}
	
	/**
	 * Same as the three-argument form, with the fixed value 3 as the timeout argument.
	 */
	public void showMessageBox(boolean ok_cancel , String messageContent){
		if(messageBox_simpleModalessMessageBox !=null){
			messageBox_simpleModalessMessageBox.dismissDialog();
			messageBox_simpleModalessMessageBox = null;
		}
		Activity parent = getParent();
		if(parent != null){
			messageBox_simpleModalessMessageBox = new SimpleModalessMessageBox(parent, parent.getWindow().getDecorView().getRootView(), 
					messageContent, ok_cancel, 3);
		}else{
			messageBox_simpleModalessMessageBox = new SimpleModalessMessageBox(this, this.getWindow().getDecorView().getRootView(), 
					messageContent, ok_cancel, 3);
		}
		
	}
	
	/**
	 * Builds a new dialog with this activity as its callback, created on the parent when embedded.
	 * It is drawn over the controller's root view when a controller is set, otherwise over this
	 * window's root view.
	 */
	public void showMessageBox(String title,String messageContent){
		if(simpleModalDialog != null){
			simpleModalDialog = null;
		}
		Activity parent = getParent();
		if(parent != null){
			simpleModalDialog = new SimpleModalessDialog(parent,this);
		}else{
			simpleModalDialog = new SimpleModalessDialog(this,this);
		}
		View parentView = null;
		if(this.navigationController != null){
			BaseNavigationController navigationController_ = this.navigationController.get();
			parentView = navigationController_.getWindow().getDecorView().getRootView();
		}else{
			parentView = this.getWindow().getDecorView().getRootView();
		}
		simpleModalDialog.showDialog(parentView, messageContent);
	}
	
	/**
	 * Same flow as above, except that tag is handed to the dialog constructor.
	 */
	public void showMessageBox(String title,String messageContent,int tag){
		if(simpleModalDialog != null){
			simpleModalDialog = null;
		}
		Activity parent = getParent();
		if(parent != null){
			simpleModalDialog = new SimpleModalessDialog(parent,this,tag);
		}else{
			simpleModalDialog = new SimpleModalessDialog(this,this,tag);
		}
		
		View parentView = null;
		if(this.navigationController != null){
			BaseNavigationController navigationController_ = this.navigationController.get();
			parentView = navigationController_.getWindow().getDecorView().getRootView();
		}else{
			parentView = this.getWindow().getDecorView().getRootView();
		}
		simpleModalDialog.showDialog(parentView, messageContent);
	}
	
	
	
	
	/**
	 * Adds messageBar as a child of the parent container and returns that container. It returns
	 * null and adds nothing when the container is gone or messageBar is null. The container must
	 * be a ViewGroup or the cast throws.
	 */
	public View showCustomNavBarMessage(View messageBar) {
		ViewGroup customMessageArea_ = null;
		if(parentContainer!= null && parentContainer.get() != null && messageBar != null){
			customMessageArea_ = (ViewGroup) parentContainer.get();
			customMessageArea_.addView(messageBar);
		}
		return customMessageArea_;
	}
	
	
	/**
	 * Finds the extended-info strip in the parent container. With showBar, the strip is made
	 * visible and shows message with the drawable to the left of the text. Otherwise it becomes
	 * INVISIBLE, which keeps its layout space. Returns null when no container is set.
	 */
	public View showNavBarMessage(boolean showBar,String message,int drawableId)  {
		View topbarExtendInfoShowArea = null;
		if(parentContainer!= null && parentContainer.get() != null){
			View parent = parentContainer.get();
			topbarExtendInfoShowArea = parent.findViewById(R.id.rl_base_navigation_controller_frame_bar_extended_inf_show_area);
			if(showBar){
				topbarExtendInfoShowArea.setVisibility(View.VISIBLE);
				TextView topbarExtendInfo = (TextView) parent.findViewById(R.id.tv_base_navigation_controller_frame_bar_extended_inf);
				topbarExtendInfo.setText(message);
				// setCompoundDrawables draws with the drawable's bounds as given, so they are set
				// to its minimum size first; drawableId must name a drawable resource.
				Drawable rightDrawble = getResources().getDrawable(drawableId);
				rightDrawble.setBounds(0, 0, rightDrawble.getMinimumWidth(), rightDrawble.getMinimumHeight());
				topbarExtendInfo.setCompoundDrawables(rightDrawble, null, null, null);
			}else{
				topbarExtendInfoShowArea.setVisibility(View.INVISIBLE);
			}
		}
		return topbarExtendInfoShowArea;
	}
	
	/**
	 * Returns the class the controller records as previous, or null when no controller is
	 * reachable.
	 */
	public Class<?> getPrevActivity(){
		Class<?> prevClassType = null;
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				prevClassType = navigationController_.prevClassType;
			}
		}
		return prevClassType;
	}
	
	
	/**
	 * Returns null for a null title; otherwise the new view also becomes middleButton, which
	 * getExpandedButton hands to the controller.
	 */
	public TextView createTitle(String title){
		TextView title_ = null;
		if(title != null){
			title_ = new TextView(this);
			title_.setTextSize(18);
			title_.setTextColor(getResources().getColor(R.color.app_lable_text_color));
			title_.setGravity(Gravity.CENTER);
			title_.setText(title);
			middleButton = title_;
		}
		return  title_;
	}
	
	
	
	/**
	 * Each shouMenu variant opens a menu only when a live controller exists and this window holds
	 * the nav-bar left-button area used as the anchor; otherwise nothing happens.
	 */
	public void shouMenu(int menuXmlResID){
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				View parent = getWindow().getDecorView().getRootView();
				if(parent!= null){
					View anchor = parent.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if(anchor != null){
						SimpleMenuDialog menu = new SimpleMenuDialog(this, this, anchor, menuXmlResID);
						menu.showMenu();
					}
				}
			}
		}
		
	}
	
	/**
	 * Shows the resource menu docked at dockPos with the given offsets, measured against this
	 * window's root view.
	 */
	public void shouMenu(int menuXmlResID,View ulView,int dockPos,int offsetX,int offsetY){
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				View parent = getWindow().getDecorView().getRootView();
				if(parent!= null){
					View anchor = parent.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if(anchor != null){
						SimpleMenuDialog menu = new SimpleMenuDialog(this, this, anchor, menuXmlResID);
						menu.showMenu(parent, dockPos, offsetX, offsetY);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Builds the menu from item maps. The y offset is 42 dp converted to pixels and rounded, plus
	 * the top of the visible frame. Example: at density 2.0 with a frame top of 50 px, 42*2+0.5 =
	 * 84.5 truncates to 84, giving 134. swithWidth is passed in the x-offset position.
	 */
	public void shouMenu(ArrayList<HashMap<String, String>> itemValues,int dockPos,int swithWidth){
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				View parent = getWindow().getDecorView().getRootView();
				if(parent!= null){
					View anchor = parent.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if(anchor != null){
						Rect r = new Rect();
						this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						float density = getResources().getDisplayMetrics().density;
						int offsetY = (int) (42 * density + 0.5f) + r.top;
						SimpleMenuDialog menu = new SimpleMenuDialog(this, this, anchor, itemValues);
						menu.showMenu(parent, dockPos, swithWidth, offsetY);
					}
				}
			}
		}
		
	}
	
	
	
	/**
	 * Shows the resource menu at the given offsets without a docking position.
	 */
	public void shouMenu(int menuXmlResID,int offsetX,int offsetY){
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				View parent = getWindow().getDecorView().getRootView();
				if(parent!= null){
					View anchor = parent.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if(anchor != null){
						SimpleMenuDialog menu = new SimpleMenuDialog(this, this, anchor, menuXmlResID);
						menu.showMenu(offsetX, offsetY);
					}
				}
			}
		}
		
	}
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 嵌在导航控制器（或其中的ActivityGroup）里时，从父级取得导航控制器
		for (Activity p = getParent(); p != null && navigationController == null; p = p.getParent()) {
			if (p instanceof BaseNavigationController) {
				navigationController = new WeakReference<BaseNavigationController>((BaseNavigationController) p);
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设备只以竖屏的模式进行
		// This instance is the gesture listener, and onTouchEvent feeds every touch event to the
		// detector.
		detector = new GestureDetector(this);
		userLoginInfBundle = SimpleUserLoginInfBundle.getInstance();
		// Registers this instance's network-response message with the transducer.
		addMessage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		Log.i(TAG, "onCreate");
		//添加右边的按钮
		initDefaultRightButton();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Unregisters every message name first, then closes the box and indicators tied to the
		// window.
		removeRegisteredMessage();
		if(messageBox_simpleModalessMessageBox !=null){
			messageBox_simpleModalessMessageBox.dismissDialog();
			messageBox_simpleModalessMessageBox = null;
		}
		
		Activity parent = getParent();
		// Makes the same host choice as showProgressIndicator, so indicators shown on a parent are
		// closed too.
		progressIndicatorManager.dismissAll(parent != null ? parent : this);
		
		if(delayLanuchTask != null){
			// Cancelling stops the sleeping task, so delayRunAction does not run after the screen
			// is destroyed.
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
		}
		
		if(requestMd5 != null){
			// Cancels a request that is still pending by its key; answered or failed requests have
			// already cleared it.
			dataRequestInterface.getInstance().cancenRequest(requestMd5);
		}
	}
	
	/*
	 * 延时后回调 delayRunAction，再次调用会取消上一次的任务
	 */
	public void startDelayLanuch(Integer delayTime,String key){
		// delayTime is unboxed, so null throws. Example: a call with 500 followed by a call with
		// 800 before the first ends cancels the first, and only the second calls delayRunAction,
		// 800 ms after it started.
		if(delayLanuchTask == null){
			delayLanuchTask = new DelayLanuchTask(delayTime, key);
			delayLanuchTask.execute();
		}else{
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
			delayLanuchTask = new DelayLanuchTask(delayTime, key);
			delayLanuchTask.execute();
		}
	}
	
	
	/**
	 * Hooks for subclasses, run on the UI thread once the delay ends; this keyless form runs when
	 * the key is null.
	 */
	protected void delayRunAction(){
		
	} 
	
	protected void delayRunAction(String key){
		
	} 
	
	/**
	 * Sleeps off the delay on a worker thread, then calls back on the UI thread.
	 */
	private class DelayLanuchTask extends AsyncTask<Void, Integer, Integer>{
		private int delayTime = 0;
		private String key = null;
		public DelayLanuchTask(int delayTime){
			this.delayTime = delayTime;
		}
		
		public DelayLanuchTask(int delayTime,String key){
			this.delayTime = delayTime;
			this.key = key;
		}
		
		@Override
		public void onPreExecute(){
			
		}
		
		@Override
		public Integer doInBackground(Void... params) {
			try {
				// cancel(true) interrupts the sleep and ends it early; because the task is then
				// cancelled, AsyncTask skips onPostExecute.
				Thread.sleep(this.delayTime);
			} catch (InterruptedException e) {
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Integer result){
			if(key == null){
				delayRunAction();
			}else{
				delayRunAction(key);
			}
		}
		
		@Override
		public void onProgressUpdate(Integer... values){
			
		}
		public void stopDelayTask() {
			this.cancel(true);
		}
	}
	
	protected void onClickEvent(View view){
		
	}
	
	/**
	 * Shared listener that subclasses can attach to views; every click is routed to onClickEvent.
	 */
	public View.OnClickListener onClickListener	=	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickEvent(v);
		}
	};
	
	
    /*************************子类需要重写的方法**************************************/
    
    @Override
    public void handleActivityResult(final int requestCode,final int resultCode,final Intent data){//子类需要重写
    	
    }
    
    @Override
    public void activityLanuchFinished(){
		
	} 
	
	@Override
	public void comeToForeground(boolean clearReplaceViewList){
		
	}
	@Override
	public void comeToBackground(){
		
	}
	
 	/*
 	 * 需要弹出菜单需要复写的方法menuItemSelect
 	 */
 	@Override
 	public void menuItemSelect(int itemId){
 		
 	}

    
    /**********************UI 跳转相关操作***********************************************/ 
    public void replaceTop(Class<?> classType, Bundle bundle) {
    	// Each navigation call below forwards to the controller only if one is set and still
    	// alive; otherwise it does nothing.
    	if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				navigationController_.replaceTop(classType,bundle);
			}
		}
	}
    
    public void push(Class<?> classType, Bundle bundle) {
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				navigationController_.push(classType,bundle);
			}
		}
	}
	
	public void pop() {
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				// When the controller reports that the popped view is its root view, the method
				// vibrates for 150 and asks the user to confirm exiting, with this instance as the
				// dialog's callback.
				View popedView = navigationController_.pop();
				if(popedView != null){
					if(navigationController_.navRootView.equals(popedView)){
						//如果是在最顶层的

						SimpleVibratorHandler.Vibrate(getApplicationContext(), 150);
						SimpleModalessDialog simpleModalessDialog = new SimpleModalessDialog(this,this);
						simpleModalessDialog.showDialog(getWindow().getDecorView().getRootView(), "是否确认要退出系统?");
					}
				}
			}
		}
	}

	public void popToMainPage() {
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				navigationController_.popToRoot();
			}
		}
	}
	
	
	public void popToActivity(String activityId) {
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				 navigationController_.popToActivity(activityId);
			}
		}
	}
	
	
	public void popToActivity(Class<?> activityClassOrObj) {
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				 navigationController_.popToActivity(activityClassOrObj);
			}
		}
	}
	
	
	public void popToActivity(Class<?> activityClassOrObj , String menu) {
		if( navigationController != null){
			BaseNavigationController navigationController_ = navigationController.get();
			if(navigationController_ != null){
				navigationController_.popToActivity(activityClassOrObj , menu);
			}
		}
	}
	
	
	/**********************UI 跳转相关操作***********************************************/
	
	/***implements ImessageCallback */

	@Override
	public void messageHandler(MessageBundle msgObj) {
	}

	@Override
	public void UIMessageHandler(Message msgObj) {
	}
	
	/**
	 * A null name is ignored, and so is any call made before the transducer exists.
	 */
	public boolean addMessage(String msg){
		boolean ret = false;
		if(msg != null){
			if(msgTransducer != null){
				msgTransducer.addMessage(msg); 
			}
		}
		return  ret;
	}
	
	public boolean removeMessage(String msg){
		boolean ret = false;
		if(msg != null){
			if(msgTransducer != null){
				msgTransducer.removeMessage(msg);
			}
		}
		return  ret;
	}
	
	/**
	 * Drops every name this instance registered, including the response message added in onCreate.
	 */
	public void removeRegisteredMessage(){
		if(msgTransducer != null){
			msgTransducer.removeAllMessage();
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press reports at most one swipe from move events. The first move more than 60 px left
		// or right of the down point calls horizontalFling and clears gestureRecognizing until the
		// next ACTION_DOWN. Example: down at x=200, a move to 130 gives 70 > 60, so
		// horizontalFling(false); a move to 270 gives -70 < -60, so horizontalFling(true).
		int curPosX = (int) event.getX();
		int curPosY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressDownPosX = curPosX;
			gestureRecognizing = true;
			break;
		case MotionEvent.ACTION_UP:
			gestureRecognizing = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressDownPosX - event.getX() > 60 && gestureRecognizing) { // 向左滑动
				gestureRecognizing = false;
				horizontalFling(false);
			} else if (pressDownPosX - event.getX() < -60 && gestureRecognizing) {// 向右滑动
				gestureRecognizing = false;
				horizontalFling(true);
			}
			break;
		}
		// Every event also goes to the detector, and the detector's answer is returned as this
		// method's result.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling counts only when vertical travel is under 120 px and horizontal travel exceeds 120
	 * px. Example: from (300,400) to (150,450), dy is 50 and dx is 150, so it is a left swipe:
	 * horizontalFling(false) is called and the fling is consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean consumed = false;
		if (e1 == null || e2 == null)
			return consumed;
		if (Math.abs(e1.getY() - e2.getY()) < 120) {
			if (e1.getX() - e2.getX() > 120) { // 向左滑动
				horizontalFling(false);
				consumed = true;
			} else if (e1.getX() - e2.getX() < -120) {// 向右滑动
				horizontalFling(true);
				consumed = true;
			}
		}
		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Hook for subclasses; false means the swipe went from right to left.
	 */
	@Override
	public void horizontalFling(boolean fromLeftToRight) {
	}

	@Override
	public void verticalFling(boolean fromButtomToTop) {
	}

	
	/**
	 * implements IbaseNavigationController
	 */
	@Override
	public void setNavigationController(WeakReference<BaseNavigationController> navigationController) {
		this.navigationController = navigationController;	
	}

	@Override
	public int getNavBarVisibility() {
		return navBarVisibility;
	}
	
	
	@Override
	public View getLeftbutton() {
		return leftButton;
	}
	
	
	@Override
	public boolean hiddenLeftButton() {
		return hiddentLeftButton;
	}
	
	
	@Override
	public View getExpandedButton() {
		return middleButton;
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

	
	@Override
	public boolean closeAnimation() {
		return noAnimation;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and pops when backButtonEnable is set. Otherwise the result of
		// backKeyDownEvent, false by default, decides whether the platform still handles the key.
		// Other keys get the default handling.
		boolean ret = true; 
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:  
        	Log.d(TAG,"BaseActivity拦截系统返回键");
        	if(this.backButtonEnable){
        		 pop();
        	}else{
        		ret = backKeyDownEvent();
        	}
            break;
        default:
        	ret = super.onKeyDown(keyCode, event);
        }
		return ret;   
	}
	
	/**
     * 设置父级窗口
     * @param parentContainer_
     */
	@Override
	public void setParentContainer(View parentContainer_) {
		// Wraps the view weakly; showNavBarMessage and showCustomNavBarMessage read it back.
		this.parentContainer = new WeakReference<View>(parentContainer_);
	}

	
	
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage rp) {
		// Clearing the key marks the request finished, so onDestroy does not cancel it.
		requestMd5 = null;
	}

	
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage rp) {
		requestMd5 = null;
		// Subclasses overriding this should keep calling super so requestMd5 is cleared.
		return true;
	}

	
	@Override
	public void downloadingFile(Bundle bundle, boolean finished, dataRequestPackage rp) {
		
	}

	
	@Override
	public void uploadFile(Bundle bundle, boolean finished, dataRequestPackage rp) {
		
	}

	@Override
	public boolean isNavBarShowAtButtom() {
		return showNavBarToButtom;
	}

	@Override
	public void setLeftbutton(View leftButton) {
		this.leftButton = leftButton;
	}

	@Override
	public boolean backButtonEnable() {
		return backButtonEnable;
	}

	@Override
	public boolean backKeyDownEvent(){
		return false;
	}

	@Override
	public void dialogResult(int msgId) {
	}

	@Override
	public void dialogResult(int msgId, int tag) {
	}

	@Override
	public void dialogResult(int msgId, int tag, String inputStr) {
	}
	
	
	@Override
	public void setActivityId(String id){
		activityId = id;
	}

	@Override
	public Resources getResources() {
		// On every call, resets the shared Resources to default configuration values, such as a
		// font scale of 1, so text sized in sp ignores the user's font-size setting. createTitle,
		// showNavBarMessage and the default right button all go through it.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();//设置默认
		resources.updateConfiguration(configuration,resources.getDisplayMetrics() );//设置configuration
		 return resources;
	}
	/**
	 * 初始化右边的栏
	 */
	@SuppressLint("NewApi")
	private void initDefaultRightButton(){
		// Builds the default overflow button, which getRightButton hands to the controller; a
		// subclass can replace rightButton after onCreate.
		ImageButton imageButton = new ImageButton(this);
		@SuppressWarnings("deprecation")
		Drawable drawable2 = getResources().getDrawable(R.drawable.dotdotdot);
		//更换背景
		imageButton.setImageDrawable(drawable2);
		//设置背景透明
		imageButton.getBackground().setAlpha(0);
		imageButton.setId(1);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickIcon();
			}
			
		});
		rightButton = imageButton;		//弹出列表
	}
	/**
	 * 点击弹出Icon事件
	 */
	private void clickIcon(){
		// The status bar height is added to the dialog's top offset.
		new CalculateUseableHeight();
		//获取状态栏的高度
		int statusHeight = CalculateUseableHeight.getStatusHeight(this);
		AlertDialogCommon dialogCommon = new AlertDialogCommon(this,R.layout.pop_filter);
		dialogCommon.showDialog();
		Window dialogWindow = dialogCommon.getWindow();
		
		//获取对话框当前的参数值  
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();     
		// lp.x and lp.y are offsets applied together with the top gravity set here. The width and
		// offsets come from the helper's dp-to-px conversion of 80 and 30.
		dialogWindow.setGravity(Gravity.TOP);  	
		lp.x = CalculateUseableHeight.getScreenWidth(this)-CalculateUseableHeight.changeDpToPx(this, 80);
		lp.y = CalculateUseableHeight.changeDpToPx(this, 30)+statusHeight;
		lp.width = CalculateUseableHeight.changeDpToPx(this, 80);
		dialogCommon.getWindow().setAttributes(lp);
		// One listener serves all three rows and keeps the dialog so it can dismiss it after
		// navigating.
		MyOnClickListener myOnClickListener  = new MyOnClickListener();
		myOnClickListener.setAlertDialog(dialogCommon);
				
		RelativeLayout rl_homePageItem = (RelativeLayout) dialogWindow.findViewById(R.id.rl_homePage);
		RelativeLayout rl_mineItem = (RelativeLayout) dialogWindow.findViewById(R.id.rl_mine);
		RelativeLayout rl_serviceItem = (RelativeLayout) dialogWindow.findViewById(R.id.rl_service);
		
		// Each row's tag is the menu name that popToItemOfToolBar passes on to popToActivity.
		rl_homePageItem.setTag("homePage");
		rl_homePageItem.setOnClickListener(myOnClickListener);
		rl_mineItem.setTag("mine");
		rl_mineItem.setOnClickListener(myOnClickListener);
		rl_serviceItem.setTag("service");
		rl_serviceItem.setOnClickListener(myOnClickListener);
	}
	/**
	 * 返回主页面并切换到工具栏的指定项
	 * @param itemMenu
	 */
	private void popToItemOfToolBar(String itemMenu){
		// Loads the main page class by name. If the class cannot be found, the error is printed
		// and null is still passed on.
		Class<?> mainPageActivityGroup = null;
		try {
			mainPageActivityGroup = Class.forName("com.neusoft.sihelper.mainpage.MainPageActivityGroup");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		popToActivity(mainPageActivityGroup, itemMenu);
	}
	
	 
	/**
	 * Reads the clicked row's tag as the menu name and closes the dialog only after navigation
	 * returns. An exception from either step is printed and swallowed.
	 */
	class MyOnClickListener implements View.OnClickListener{
    	AlertDialogCommon alertDialog;
    	
    	
		public MyOnClickListener() {
			super();
		}
		public AlertDialogCommon getAlertDialog() {
			return alertDialog;
		}
		public void setAlertDialog(AlertDialogCommon alertDialog) {
			this.alertDialog = alertDialog;
		}
		@Override
		public void onClick(View v) {
			try {
				popToItemOfToolBar((String) v.getTag());
				alertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
    }
	
	
	
	
}
