/*
 * Shows a focusable popup that asks for a password for a given user name. On OK it publishes the
 * entered password through InternalMessageBus instead of calling the activity. The context is held
 * weakly, and the activity reference only decides whether the result is sent. OK and Cancel both
 * close the popup, but only OK produces a message, named with the public constant so subscribers
 * can match it.
 */
package framework.uiComponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidappframework.R;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.IBaseActivity;

import java.lang.ref.WeakReference;

/**
 * {@link SimpleModalessPasswordCheckDialog}
 * <p>使用类似PopupWindow的控件,实现无模式窗口的密码验证显示</p>
 *
 */
public class SimpleModalessPasswordCheckDialog {
	
	/**
	 * Appending the class's toString puts the fully qualified class name into the message name,
	 * keeping it distinct from other message names.
	 */
	public static String MESSAGE_PASSWORD_CHECK_DIALOG_RESULT 
	= "messagePasswordCheckDialogResult"+SimpleModalessPasswordCheckDialog.class.toString();
	
	private PopupWindow popupWindow = null;
	
	private WeakReference<Context> context = null;
	
	private IBaseActivity iActivity = null;
	
    public SimpleModalessPasswordCheckDialog(Context context,IBaseActivity iActivity) {
		if (context!=null) {
			this.context = new WeakReference<Context>(context);
		}
		this.iActivity = iActivity;
	}
    
    /**
     * 显示Dialog
     * @param contentView 用于定位Dialog的父布局
     * @param userName 对话框中显示的用户名
     */
	@SuppressLint("InlinedApi")
	public void showDialog(View contentView,String userName) {
		// Returns silently when the context was null or has been collected.
		if (context!=null && context.get()!=null) {
			LayoutInflater inflater
			= (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			View view = inflater.inflate(R.layout.simple_modaless_password_check_dialog, null);
			
			// 半透明
			view.getBackground().setAlpha(180);
			
			// 用户名
			TextView etUserName = (TextView) view.findViewById(R.id.EditText01);
			// The user name goes into the first text field; the password is read later from the
			// second.
			etUserName.setText(userName);
			
			Button btOk = (Button) view.findViewById(R.id.bt_simple_modal_dialog_ok);
			btOk.setOnClickListener(this.onClickListener);
			Button btCancel = (Button) view.findViewById(R.id.bt_simple_modal_dialog_cancel);
			btCancel.setOnClickListener(this.onClickListener);
			
			popupWindow = new PopupWindow(view,view.getMeasuredWidth(),view.getMeasuredHeight(),false);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			// Focusable so the password field can take keyboard input.
			popupWindow.setFocusable(true);
			
			if (contentView!=null) {
				// Centred over contentView and moved 100 pixels up. With a null contentView the
				// popup is built but not shown.
				popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, -100);
			    popupWindow.setFocusable(true);
			}
		}
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// 确定
			if (id == R.id.bt_simple_modal_dialog_ok) {
				// setResult runs before dismiss and reads the password from the popup's content
				// view.
				setResult(DialogInterface.BUTTON_POSITIVE);
				
				// close
				popupWindow.dismiss();
			    popupWindow.setFocusable(false);
			}
			// 取消
			else if (id == R.id.bt_simple_modal_dialog_cancel) {
				// Cancel passes 0, which setResult ignores, so no message is posted.
				setResult(0);
				
				// close
				popupWindow.dismiss();
			    popupWindow.setFocusable(false);
			}
		}
	};
	
	/**
	 * 将处理结果返回给调用者
	 * @param result
	 */
	private void setResult(int result) {
		if (iActivity!=null) {
			// Only the OK result posts anything, and the password travels in the Bundle under the
			// key "result".
			if (result==DialogInterface.BUTTON_POSITIVE) {
				// 密码文本
				View view = popupWindow.getContentView();
				TextView tvPassword = (TextView)view.findViewById(R.id.EditText02);
				String passwordString = tvPassword.getText().toString();
				
				Bundle bundle = new Bundle();
				bundle.putString("result", passwordString);
				
				// 通过内部消息中心发送结果
				MessageBundle msgBundle = new MessageBundle();
				// Subscribers pick up the result by matching this name.
				msgBundle.name = MESSAGE_PASSWORD_CHECK_DIALOG_RESULT;
				msgBundle.bundle = bundle;
				
				InternalMessageBus.getInstance().postMessage(msgBundle);
			}
		}
	}
}
