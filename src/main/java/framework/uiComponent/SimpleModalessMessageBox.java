/*
 * Shows an information popup with one OK button, centred over a view as soon as the object is
 * constructed, and can close itself after a delay. When auto-close is requested, an AsyncTask
 * counts down in one-second steps and dismisses the popup when it finishes. Any dismissal, whether
 * by the button, an outside touch or dismissDialog, fires the dismiss listener. That listener
 * stops the task so it does not close the popup again later.
 */
package framework.uiComponent;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.androidappframework.R;

/**
 * {@link SimpleModalessMessageBox}
 * <p>使用类似PopupWindow的控件,实现无模式窗口的MessageBox显示</p>
 *
 */
public class SimpleModalessMessageBox {
    
    private PopupWindow popupWindow = null;
    
    private Button btOk = null;
    
    public SimpleModalessMessageBox(Context context,
    		View contentView,String detail,boolean delayClose,int delayTime) {
		// Construction shows the popup immediately; there is no separate show call.
		showDialog(context,contentView,detail,delayClose,delayTime);
	}
    
    /**
     * 显示MessageBox
     * @param context 上下文
     * @param contentView contentView为要显示Dialog的（Activity）布局
     * @param detail 弹出MessageBox要显示的详细信息
     * @param delayClose 是否自动关闭MessageBox
     * @param delayTime 自动关闭MessageBox的时间
     */
    @SuppressWarnings("deprecation")
	private void showDialog(Context context,View contentView,String detail,boolean delayClose,int delayTime) {
    	// With a null context nothing is built, and popupWindow and btOk stay null.
    	if (context!=null) {
			LayoutInflater inflater
			= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			View view = inflater.inflate(R.layout.simple_modaless_message_box, null);
			
			// 半透明
			view.getBackground().setAlpha(180);
			
			// 对话框详细信息
			TextView tvDetail = (TextView) view.findViewById(R.id.tv_simple_modaless_message_box_detail);
			tvDetail.setText(detail);
			
			// Kept in a field so setButtonTitle can change its label after the popup is shown.
			btOk = (Button) view.findViewById(R.id.bt_simple_modaless_message_box_ok);
			btOk.setOnClickListener(this.onClickListener);
			
			popupWindow = new PopupWindow(view,view.getMeasuredWidth(),view.getMeasuredHeight(),false);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// Registered before showing, so every way the popup can close also stops the
			// countdown.
			popupWindow.setOnDismissListener(this.onDismissListener);
			
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
			
			// delayTime counts seconds; the countdown loop is in doInBackground.
			if (delayClose) {
				delayCloseTask = new delayCloseTask(delayTime);
				delayCloseTask.execute();
			}
		}
    }
    
    /**
     * The popupWindow null check also covers btOk, since showDialog sets both together. The given
     * text is appended after the fixed OK label rather than replacing it.
     */
    public void setButtonTitle(String title) {
    	if (this.popupWindow!=null) {
    		// 确定
    		btOk.setText("确定"+title);
    	}
    }
    
    /**
     * Null unless delayClose was true; the dismiss listener checks for that before stopping it.
     */
    delayCloseTask delayCloseTask = null;
    
    private OnDismissListener onDismissListener = new OnDismissListener() {
		@Override
		public void onDismiss() {
			if (delayCloseTask!=null) {
				delayCloseTask.stopDelayTask();
			}
		}
	};
    
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// 确定
			if (id == R.id.bt_simple_modaless_message_box_ok) {
				popupWindow.dismiss();
			}
		}
	};
	
	public void dismissDialog() {
		if (this.popupWindow!=null) {
			this.popupWindow.dismiss();
		}
	}
	
	/**
     * {@link delayCloseTask}
     * <p>延时关闭MessageBox</p>
     *
     */
    class delayCloseTask extends AsyncTask<Void,Integer,Integer> {
    	
    	private int delayTime = 0;
    	
    	private boolean stopThread = false;
    	
    	delayCloseTask(int delayTime) {
    		this.delayTime = delayTime;
    	}

    	@Override
    	protected void onPreExecute() {
    	}

    	@Override
    	protected Integer doInBackground(Void... params) {
    		int i = 0;
    		// Example: delayTime 3 publishes 3, 2, 1 with a one-second sleep after each, so the
    		// popup closes about three seconds after showing. A zero or negative delayTime closes
    		// it as soon as the task finishes starting.
    		while (i < this.delayTime && !stopThread) {
    			i++;
                publishProgress(this.delayTime - i + 1);

                // cancel(true) interrupts the sleep; the exception is swallowed, and the
                // stopThread check then ends the loop.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            return null;
    	}

    	@Override
    	protected void onPostExecute(Integer integer) {
    		// A cancelled AsyncTask skips onPostExecute, so a popup the user has already closed is
    		// not dismissed again here.
    		dismissDialog();
    	}

    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	}
    	
    	public void stopDelayTask() {
    		// The flag ends the loop even when the interrupt arrives outside the sleep.
    		this.stopThread = true;
    		this.cancel(true);
    	}
    }
    
}
