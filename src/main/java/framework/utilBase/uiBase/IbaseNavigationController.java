/*
 * Lets a navigation controller pass itself to a page through a weak reference.
 */
package framework.utilBase.uiBase;

import java.lang.ref.WeakReference;

public interface IbaseNavigationController {
	public void setNavigationController(
			WeakReference<BaseNavigationController> aBaseNavigationController);
}
