/*
 * Shows an AlertDialog with a DatePicker, plus a 24-hour TimePicker when withTime is set, and on
 * confirm writes the chosen value into the given EditText. The constructors only store their
 * inputs. dateTimePicKDialog inflates the layout, seeds the pickers from getInitCalendar, and
 * shows the dialog.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.neusoft.sihelper.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择对话框，确定后把 yyyy-MM-dd 写回输入框（DateTimePickDialogUtil 另选时间，写回 yyyy-MM-dd HH:mm）
 */
public class DatePickDialogUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private Activity activity;
	private String initDateTime;
	private boolean withTime;

	/**
	 * @param activity
	 * @param initDateTime 初始日期，为 null 或空时取输入框的内容，再不行取当前日期
	 */
	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this(activity, initDateTime, false);
	}

	/**
	 * Package-private; DateTimePickDialogUtil calls it with withTime true.
	 */
	DatePickDialogUtil(Activity activity, String initDateTime, boolean withTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.withTime = withTime;
	}

	/**
	 * 弹出选择框
	 * 
	 * @param inputDate 选择结果写回的输入框
	 * @return
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		// 嵌在 ActivityGroup 中时对话框要挂在父 Activity 上
		Activity host = activity.getParent() != null ? activity.getParent() : activity;

		View layout = host.getLayoutInflater().inflate(withTime ? R.layout.common_datetime : R.layout.common_date, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		// The time picker is looked up only in the date-time layout. A null value marks date-only
		// mode for the rest of the method.
		final TimePicker timePicker = withTime ? (TimePicker) layout.findViewById(R.id.timepicker) : null;

		Calendar calendar = getInitCalendar(inputDate);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}

		return new AlertDialog.Builder(host)
				.setTitle(withTime ? "选择时间" : "选择日期")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 提交键盘输入中的值
						datePicker.clearFocus();
						// clear() zeroes every field first, so a date-only result carries no time
						// of day and seconds are always 0.
						Calendar selected = Calendar.getInstance();
						selected.clear();
						selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (timePicker != null) {
							timePicker.clearFocus();
							selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							selected.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						}
						// The formatter uses the default locale and time zone. Calendar months
						// start at 0, so month index 2 is written as "03".
						inputDate.setText(new SimpleDateFormat(withTime ? DATE_TIME_FORMAT : DATE_FORMAT).format(selected.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private Calendar getInitCalendar(EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		String text = initDateTime;
		// A blank start text counts as missing, so the field's current content is used instead.
		if (text == null || text.trim().length() == 0) {
			text = inputDate.getText() == null ? null : inputDate.getText().toString();
		}
		// The date-time form is tried first, and date-only is the fallback. Text matching neither
		// leaves the current date and time. Trailing text after a valid match is ignored, because
		// parsing with a ParsePosition stops where the match ends.
		Date date = text == null ? null : parse(text.trim(), DATE_TIME_FORMAT);
		if (date == null && text != null) {
			date = parse(text.trim(), DATE_FORMAT);
		}
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	private static Date parse(String text, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Non-lenient parsing rejects out-of-range values such as month 13 instead of rolling them
		// over. This form of parse returns null on a mismatch rather than throwing.
		sdf.setLenient(false);
		return sdf.parse(text, new ParsePosition(0));
	}
}
