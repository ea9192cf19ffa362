/*
 * Shows a translucent progress popup with a changeable title, centred over a given view. The
 * constructor only builds the popup. After that, show, dismiss and setProgressInf can be called in
 * any order, and each checks for missing pieces first.
 */
package framework.uiComponent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidappframework.R;

/**
 * {@link SimpleProgressIndicator}
 * <p>使用类似PopupWindow的控件,实现进度指示器窗口的显示</p>
 *
 */
public class SimpleProgressIndicator {
	
	private PopupWindow popupWindow = null;
	
	private View contentView = null;
	
	private TextView title = null;
	
    /**
     * 创建ProgressIndicator
     * @param titleString 指示器中显示的标题信息
     * @param contentView ProgressIndicator要显示布局
     */
	public SimpleProgressIndicator(Context context, View contentView, String titleString) {
		// Kept so show can position the popup later; a null view turns show into a no-op.
		this.contentView = contentView;
		
		this.init(context, contentView, titleString);
	}
	
	@SuppressWarnings("deprecation")
	private void init (Context context, View contentView, String titleString) {
		
		LayoutInflater inflater
		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		View view = inflater.inflate(R.layout.simple_progress_indicator, null);
		
		// 半透明
		view.getBackground().setAlpha(180);
		
		title = (TextView) view.findViewById(R.id.tv_simple_progress_indicator_title);
		title.setText(titleString);
		
		// These sizes are zero because the view is unmeasured; they are then replaced by
		// WRAP_CONTENT.
		popupWindow = new PopupWindow(view,view.getMeasuredWidth(),view.getMeasuredHeight(),false);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
	}
	
	@SuppressWarnings("deprecation")
	public void show() {
		if (popupWindow != null && this.contentView != null) {
			popupWindow.showAtLocation(this.contentView, Gravity.CENTER, 0, 0);
		}
	}
	
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Replaces the title text, and works while the popup is showing too.
	 */
	public void setProgressInf(String progressInf) {
		if (title != null) {
			title.setText(progressInf);
		}
	}
}
