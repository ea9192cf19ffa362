/*
 * Callbacks for finished swipe gestures, split by axis.
 */
package framework.utilBase.uiBase;

public interface IbaseGestureHandler {
	public void horizontalFling(boolean leftToRight);

	public void verticalFling(boolean bottonToTop);
}
