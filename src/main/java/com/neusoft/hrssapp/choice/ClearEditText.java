/*
 * Adds a clear icon at the right end of an EditText. init() takes the icon from the right compound
 * drawable and attaches a TextWatcher that shows the icon only while the field has text.
 * onTouchEvent empties the field when a finger lifts inside the icon's horizontal band.
 * setClearIconVisible swaps only the right drawable and keeps the other three.
 */
package com.neusoft.hrssapp.choice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.neusoft.sihelper.R;

/**
 * 带清除按钮的输入框。
 * While the field holds text a clear icon is shown at its right end (the XML drawableRight, or
 * R.drawable.icon_clean when none is given); tapping the icon empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;// 清除图标

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 保留 EditText 的默认样式
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables() is the right drawable. It is kept in mClearDrawable so
		// it can be put back after it has been removed while the field was empty.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.icon_clean);
		}
		// setCompoundDrawables uses the bounds a drawable already has, so they are set here once.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 抬起手指的位置落在清除图标上时清空内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the right drawable skips the hit test while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Only x is tested. With width 300, right padding 10 and an icon 40 wide, the hit band
			// runs from x 250 to 290.
			int left = right - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
