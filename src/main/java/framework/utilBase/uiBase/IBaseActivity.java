/*
 * Contract for pages hosted by a navigation controller. It covers transition animations, nav-bar
 * buttons and visibility, back-key policy, foreground and background notices, and forwarded dialog
 * and activity results.
 */
package framework.utilBase.uiBase;

import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

public interface IBaseActivity{

	/**
	 * The four animation getters return animation resource IDs.
	 */
	public int getPushInAnimation();

	public int getPushOutAnimation();

	public int getPopInAnimation();

	public int getPopOutAnimation();

	/**
	 * True disables the page's transitions.
	 */
	public boolean closeAnimation();

	public void comeToForeground(boolean data);

	public void comeToBackground();

	public void menuItemSelect(int itemId);

	public void setParentContainer(View v);

	public void setNavigationController(
			WeakReference<BaseNavigationController> aBaseNavigationController);

	public int getNavBarVisibility();

	public View getLeftbutton();
	
	public void setLeftbutton(View button);

	public boolean hiddenLeftButton();

	public View getExpandedButton();

	public View getQuickLaunchButton();

	public View getRightButton();

	public boolean isNavBarShowAtButtom();

	public boolean backButtonEnable();

	public boolean backKeyDownEvent();

	public void dialogResult(int id);
	
	public void dialogResult(int id, int extra, String result);

	public void dialogResult(int whichButton, int intention);

	public void handleActivityResult(int requestCode, int resultCode, Intent data);

	public void setActivityId(String id);
	
	public void activityLanuchFinished();

}
