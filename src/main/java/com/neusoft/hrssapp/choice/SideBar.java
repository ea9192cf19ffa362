/*
 * Draws a fixed column of 27 index letters spread evenly over the view's inner height, and maps
 * each touch's y position to one of them. choose holds the highlighted index: dispatchTouchEvent
 * sets it while the finger is down and resets it to -1 on up or cancel, and onDraw reads it to
 * colour that letter. The listener and the overlay TextView are optional, and each is given a
 * letter only when the index changes to a valid one.
 */
package com.neusoft.hrssapp.choice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：竖直画出 A–Z 和 #。
 * Touching or sliding over a letter reports it once per change through
 * OnTouchingLetterChangedListener and shows it in the overlay TextView; releasing hides the overlay.
 */
public class SideBar extends View {

	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 当前选中的字母，-1 表示没有
	private Paint paint = new Paint();
	private TextView mTextDialog;
	/**
	 * 12sp converted to pixels for this display; onMeasure derives both the line height and the
	 * width from it.
	 */
	private float textSize;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics());
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(textSize);
	}

	/**
	 * 触摸时显示所选字母的浮层；它只在触摸期间可见，所以这里先隐藏
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
		if (mTextDialog != null) {
			mTextDialog.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * wrap_content: one column of letters, one line per letter.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each letter gets one and a half text heights. At 24 px text a line is 36 px, the width
		// is the width of "W" plus 18 plus padding, and the height is 27 × 36 = 972 plus padding.
		int lineHeight = (int) Math.ceil(textSize * 1.5f);
		int wantWidth = (int) Math.ceil(paint.measureText("W")) + lineHeight / 2
				+ getPaddingLeft() + getPaddingRight();
		int wantHeight = lineHeight * b.length + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
				resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		// Skips drawing before layout, or when padding leaves no room, which also avoids dividing
		// by a zero height.
		if (height <= 0) {
			return;
		}
		// Letters share the actual inner height rather than the measured line height, so a taller
		// or shorter bar spreads them to fit. Subtracting half of ascent plus descent centres each
		// glyph vertically in its slot.
		float singleHeight = (float) height / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			float xPos = width / 2f - paint.measureText(b[i]) / 2f;
			float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// 手指所在位置对应的字母
		int c = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * b.length);

		// c is the slot under the finger. With an inner height of 540 and y 100 below the top
		// padding, 100 / 540 × 27 truncates to 5, which is "F". Results outside 0 to 26 are
		// ignored below, and choose is left unchanged.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(Color.parseColor("#40000000"));
			// Reports only when the slot differs from the current choice, so sliding within one
			// letter sends a single callback.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returns true for every event so the whole gesture, including move and up, stays with the
		// bar.
		return true;
	}

	/**
	 * 触摸字母改变时的回调，s 为一个字母（"A"–"Z" 或 "#"）
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
