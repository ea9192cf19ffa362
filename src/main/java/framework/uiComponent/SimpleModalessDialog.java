/*
 * Shows a non-blocking confirmation popup centred over a given view, with OK and Cancel buttons
 * that report the choice to an IBaseActivity. An optional tag set at construction is sent along
 * with the result, so one activity can tell several of these dialogs apart. The context is held
 * weakly, and showDialog returns without effect when it is null or gone. Each call replaces the
 * stored popup, and a button click reports first and then closes the current one.
 */
package framework.uiComponent;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidappframework.R;

import framework.utilBase.uiBase.IBaseActivity;

import java.lang.ref.WeakReference;

/**
 * {@link SimpleModalessDialog}
 * <p>使用类似PopupWindow的控件,实现无模式窗口的对话框显示</p>
 *
 */
public class SimpleModalessDialog {
	
	private PopupWindow popupWindow = null;
	
	private WeakReference<Context> context = null;
	
	private IBaseActivity iActivity = null;
	
	/**
	 * -1 means "no tag", so passing -1 to the tagged constructor behaves the same as the untagged
	 * one.
	 */
	private int tag = -1;
	
    public SimpleModalessDialog(Context context,IBaseActivity iActivity) {
		if (context!=null) {
			this.context = new WeakReference<Context>(context);
		}
		this.iActivity = iActivity;
	}
    
    public SimpleModalessDialog(Context context,IBaseActivity iActivity,int tag) {
		if (context!=null) {
			this.context = new WeakReference<Context>(context);
		}
		this.iActivity = iActivity;
		this.tag = tag;
	}
    
    /**
     * 显示Dialog
     * @param contentView 用于定位Dialog的父布局
     * @param detail 对话框中显示的详细信息
     */
	@SuppressWarnings("deprecation")
	public void showDialog(View contentView,String detail) {
		if (context!=null && context.get()!=null) {
			LayoutInflater inflater
			= (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			View view = inflater.inflate(R.layout.simple_modaless_dialog, null);
			
			// 半透明
			view.getBackground().setAlpha(180);
			
			// 对话框详细信息
			TextView tvDetail = (TextView) view.findViewById(R.id.tv_simple_modaless_dialog_detail);
			tvDetail.setText(detail);
			
			Button btOk = (Button) view.findViewById(R.id.bt_simple_modal_dialog_ok);
			btOk.setOnClickListener(this.onClickListener);
			Button btCancel = (Button) view.findViewById(R.id.bt_simple_modal_dialog_cancel);
			btCancel.setOnClickListener(this.onClickListener);
			
			// The view is unmeasured, so these sizes are zero; they are replaced by WRAP_CONTENT
			// just below.
			popupWindow = new PopupWindow(view,view.getMeasuredWidth(),view.getMeasuredHeight(),false);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			
			// With a null contentView the popup is built but never shown.
			if (contentView!=null) {
				popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                popupWindow.setFocusable(true);
			}
		}
	}
	
	private OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// 确定
			if (id == R.id.bt_simple_modal_dialog_ok) {
				// The result is sent before the popup closes: OK sends BUTTON_POSITIVE (-1) and
				// Cancel sends 0.
				setResult(DialogInterface.BUTTON_POSITIVE);
				
				// close
				popupWindow.dismiss();
			    popupWindow.setFocusable(false);
			}
			// 取消
			else if (id == R.id.bt_simple_modal_dialog_cancel) {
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
			// Example: built with tag 3, pressing OK calls dialogResult(-1, 3); built without a
			// tag, it calls dialogResult(-1).
			if (this.tag!=-1) {
				iActivity.dialogResult(result,this.tag);
			} else {
				iActivity.dialogResult(result);
			}
		}
	}
}
