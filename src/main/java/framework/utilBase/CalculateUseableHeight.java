/*
 * Static and instance helpers that read screen metrics and system bar sizes from the context's
 * resources.
 */
package framework.utilBase;

import android.content.Context;

/**
 * 屏幕尺寸相关的计算
 */
public class CalculateUseableHeight {

	public static int getStatusHeight(Context context) {
		// Looks up the platform dimension by name; if it is absent the id is 0, and the height
		// reported is 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int changeDpToPx(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 虚拟按键栏的高度
	 */
	public int getVirtuakeyHight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
