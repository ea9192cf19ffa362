/*
 * Lets the caller turn swipe paging on and off. While scanScroll is false, both touch hooks return
 * false, so the pager neither intercepts touches from its pages nor pages by dragging.
 */
package com.neusoft.sihelper.mainpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指滑动翻页的ViewPager，setCurrentItem不受影响
 */
public class IndexViewPager extends ViewPager {
	private boolean scanScroll = true;

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scanScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scanScroll && super.onTouchEvent(event);
	}
}
