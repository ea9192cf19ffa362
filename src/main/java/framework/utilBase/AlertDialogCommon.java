/*
 * Shows a given layout in a dialog with no title bar, attached to the outermost parent Activity so
 * that a page hosted inside an activity group can open it.
 */
package framework.utilBase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 显示指定布局的无标题对话框。页面嵌在ActivityGroup中时，对话框挂在顶层Activity的窗口上。
 */
public class AlertDialogCommon extends Dialog {
	private int layoutResId;

	public AlertDialogCommon(Context context, int layoutResId) {
		super(topActivity(context));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.layoutResId = layoutResId;
	}

	private static Context topActivity(Context context) {
		// Climbs getParent to the root Activity; a context that is not an Activity is returned
		// unchanged.
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}

	public void showDialog() {
		setContentView(layoutResId);
		setCanceledOnTouchOutside(true);
		show();
	}
}
