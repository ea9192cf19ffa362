/*
 * Shows a blocking confirmation Dialog with OK and Cancel buttons, and reports the choice to an
 * IBaseActivity through dialogResult. The context is held weakly, so showDialog does nothing if it
 * was null or has been collected. Each showDialog call builds a new Dialog and replaces the stored
 * one, so dismissDialog closes only the latest.
 */
package framework.uiComponent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidappframework.R;

import framework.utilBase.uiBase.IBaseActivity;

import java.lang.ref.WeakReference;

public class SimpleModalDialog {
	
	private Dialog dialog=null;
	
	/**
	 * Held weakly so this helper does not keep an Activity alive; it stays null when a null
	 * context is passed.
	 */
	private WeakReference<Context> context=null;
	
	private IBaseActivity iActivity=null;
		
	public SimpleModalDialog(Context context,IBaseActivity iActivity) {
		if (context!=null) {
			this.context = new WeakReference<Context>(context);
		}
		this.iActivity = iActivity;
	}
	
	public void showDialog(String title,String detail) {
		if (context!=null && context.get()!=null) {
			LayoutInflater inflater = LayoutInflater.from(context.get());
			View layout = inflater.inflate(R.layout.simple_modal_dialog, null);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));				
			
			// 文字信息
			TextView txtContent=(TextView)layout.findViewById(R.id.tv_simple_modaless_dialog_detail);
			txtContent.setText(detail);		
						
			// 设置背景资源				
			layout.getBackground().setAlpha(180);// 0~255透明度值							
			
			// Dialog
			dialog =new Dialog(context.get(),R.style.SimpleModalDialog);
			dialog.getWindow(); 		 
			//   去掉Dialog标题  
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			// 设置内容  
			dialog.setContentView(layout);	
			// Not cancelable, so neither the back key nor outside touches close it; only the two
			// buttons or dismissDialog do.
			dialog.setCancelable(false);	
			
			// set listener
			View viewOk=layout.findViewById(R.id.bt_simple_modal_dialog_ok);			
			// Both buttons share one listener, which branches on the view id.
			viewOk.setOnClickListener(this.onClickListener);			
			View viewCancel=layout.findViewById(R.id.bt_simple_modal_dialog_cancel);
			viewCancel.setOnClickListener(this.onClickListener);			
			
			// 开线程计时3秒
			new Thread() {
				@Override
				public void run() {
					int timeTicks = 0;
					while (timeTicks<3) {
						try {
							Thread.sleep(1000);
							timeTicks++;
						} catch (Exception e) {
							break;
						}			
					}						
			    }
			}.start();
			
			dialog.show();
		}
	}	
	
	private OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// 确定
			if (id == R.id.bt_simple_modal_dialog_ok) {
				// OK reports BUTTON_POSITIVE (-1) and Cancel reports 0, so callers compare against
				// these two values.
				setResult(DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
			// 取消
			else if (id == R.id.bt_simple_modal_dialog_cancel) {
				setResult(0);
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * 将处理结果返回给调用者
	 * @param result
	 */
	private void setResult(int result) {
		// With no activity, the buttons still close the dialog but report nothing.
		if (iActivity!=null) {
			iActivity.dialogResult(result);
		}
	}
	
	public void dismissDialog() {
		// 关闭Dialog
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
}
