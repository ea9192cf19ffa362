/*
 * Passes horizontal scroll changes to a single IScrollStateListener by comparing the old and new
 * scrollX with the two ends of the scroll range. The right end is recomputed on every change from
 * the first child's width, so it follows content that grows or shrinks.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动到最左/最右端的 HorizontalScrollView。
 * onScrollChanged reports reaching the left end (scrollX 0) or the right end (the largest
 * scrollX), and leaving either of them, to the IScrollStateListener.
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

	private IScrollStateListener scrollStateListener;

	public ExtendedHorizontalScrollView(Context context) {
		super(context);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollStateListener(IScrollStateListener listener) {
		scrollStateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Vertical-only changes, and changes with no listener set, produce no callbacks.
		if (scrollStateListener == null || l == oldl) {
			return;
		}
		int mostLeftX = 0;
		int mostRightX = getMostRightX();

		// 先报告离开，再报告到达：一次从一端滚到另一端时，最后一个回调是到达的那一端
		if (oldl <= mostLeftX && l > mostLeftX) {
			scrollStateListener.onScrollFromMostLeft();
		}
		if (oldl >= mostRightX && l < mostRightX) {
			scrollStateListener.onScrollFromMostRight();
		}
		if (l <= mostLeftX) {
			scrollStateListener.onScrollMostLeft();
		}
		if (l >= mostRightX) {
			scrollStateListener.onScrollMostRight();
		}
	}

	// 能滚动到的最大 scrollX
	private int getMostRightX() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// A 1000 px child in a 400 px view with 20 px padding on each side has 360 px visible, so
		// the right end is 640. A child narrower than the visible area gives 0.
		return Math.max(0, child.getWidth() - visibleWidth);
	}

	/**
	 * 滚动位置到达或离开两端时的回调
	 */
	public interface IScrollStateListener {
		public void onScrollMostLeft();

		public void onScrollFromMostLeft();

		public void onScrollMostRight();

		public void onScrollFromMostRight();
	}
}
