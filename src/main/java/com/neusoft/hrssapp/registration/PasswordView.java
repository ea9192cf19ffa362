/*
 * Inflates layout_popup_bottom into itself and drives a six-box password display from a 12-slot
 * keypad grid. Every key goes through onKey, which edits strPassword, redraws the boxes through
 * showPassword and calls the finish listener when the length reaches six. Button clicks and grid
 * item clicks both reach onKey by position, so KEYS alone decides what each slot does. The caller
 * handles clicks on the cancel icon and calls resetAfterCancel to clear the input between
 * attempts.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.sihelper.R;

/**
 * 支付密码输入控件：6 位密码框和自带的数字键盘。
 * Keys 1–9, 0 and "删除" edit the password; each entered digit shows as a dot. When the sixth digit
 * is entered OnPasswordInputFinish.inputFinish() is called once and further digits are ignored
 * until a digit is deleted or resetAfterCancel() clears the input.
 */
public class PasswordView extends RelativeLayout {

	private static final int PASSWORD_LENGTH = 6;
	private static final String KEY_DELETE = "删除";
	private static final String DOT = "●";
	// 键盘按键，按位置排列；第 10 个位置空着
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", KEY_DELETE };

	private TextView[] tvList;// 6 个密码框
	private ImageView imgCancel;// 右上角的 "x"
	private GridView gridView;// 数字键盘
	private StringBuilder strPassword = new StringBuilder();// 已输入的密码（明文数字）
	private OnPasswordInputFinish onPasswordInputFinish;

	public PasswordView(Context context) {
		this(context, null);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated without attaching and then added with explicit parameters, so the panel fills
		// the width and takes only the height it needs.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_bottom, this, false);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Box order follows entry order: tvList[i] shows a dot once more than i digits are
		// entered.
		tvList = new TextView[] { (TextView) view.findViewById(R.id.tv_pass1),
				(TextView) view.findViewById(R.id.tv_pass2), (TextView) view.findViewById(R.id.tv_pass3),
				(TextView) view.findViewById(R.id.tv_pass4), (TextView) view.findViewById(R.id.tv_pass5),
				(TextView) view.findViewById(R.id.tv_pass6) };
		imgCancel = (ImageView) view.findViewById(R.id.img_cancel);
		gridView = (GridView) view.findViewById(R.id.gv_keybord);
		gridView.setAdapter(new KeyAdapter());
		// 按键本身可点击，触摸由按键处理；这里接住 GridView.performItemClick 之类的条目点击
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onKey(position);
			}
		});
		// Clears any text the layout gives the boxes, so they start empty.
		showPassword();
	}

	/**
	 * 设置 6 位密码输入完毕时的回调
	 */
	public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
		this.onPasswordInputFinish = onPasswordInputFinish;
	}

	/**
	 * 已输入的密码（明文数字）
	 */
	public String getStrPassword() {
		// Returns a new String, so later key presses do not change a value the caller already
		// holds.
		return strPassword.toString();
	}

	/**
	 * 取消按钮（"x"），由调用方设置点击事件
	 */
	public ImageView getCancelImageView() {
		return imgCancel;
	}

	/**
	 * 取消或支付失败后清空已输入的密码
	 */
	public void resetAfterCancel() {
		strPassword.setLength(0);
		showPassword();
	}

	// 处理第 position 个按键
	private void onKey(int position) {
		// Positions outside the 12 keys are ignored.
		if (position < 0 || position >= KEYS.length) {
			return;
		}
		// The empty tenth key matches neither branch below. Digits beyond the sixth are dropped,
		// so a full password stays at six until one is deleted.
		String key = KEYS[position];
		if (KEY_DELETE.equals(key)) {
			if (strPassword.length() > 0) {
				strPassword.deleteCharAt(strPassword.length() - 1);
				showPassword();
			}
		} else if (key.length() > 0 && strPassword.length() < PASSWORD_LENGTH) {
			strPassword.append(key);
			showPassword();
			// The callback fires only on the step from five to six digits. A delete followed by a
			// new digit therefore calls it again.
			if (strPassword.length() == PASSWORD_LENGTH && onPasswordInputFinish != null) {
				onPasswordInputFinish.inputFinish();
			}
		}
	}

	// 已输入的位显示圆点，其余为空
	private void showPassword() {
		for (int i = 0; i < tvList.length; i++) {
			tvList[i].setText(i < strPassword.length() ? DOT : "");
		}
	}

	private class KeyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return KEYS.length;
		}

		@Override
		public Object getItem(int position) {
			return KEYS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells keep the previous key's state, so each branch below sets visibility,
			// enabled state and click listener again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gride, parent, false);
			}
			Button btnKey = (Button) convertView.findViewById(R.id.btn_keys);
			btnKey.setText(KEYS[position]);
			if (KEYS[position].length() == 0) {
				// 空位不显示也不响应
				btnKey.setVisibility(View.INVISIBLE);
				btnKey.setEnabled(false);
				btnKey.setOnClickListener(null);
			} else {
				btnKey.setVisibility(View.VISIBLE);
				btnKey.setEnabled(true);
				if (KEY_DELETE.equals(KEYS[position])) {
					// The delete label is drawn smaller than the digits: 18 sp against 22 sp.
					btnKey.setTextSize(18);
				} else {
					btnKey.setTextSize(22);
				}
				// The listener captures this cell's position, so a recycled button gets a new
				// listener each time it is bound.
				btnKey.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onKey(position);
					}
				});
			}
			return convertView;
		}
	}
}
