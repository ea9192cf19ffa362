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
 * 日期时间选择对话框，确定后把 yyyy-MM-dd HH:mm 写回输入框
 *
 */
public class DateTimePickDialogUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;

	/**
	 * @param activity
	 * @param initDateTime 初始时间（yyyy-MM-dd HH:mm），为 null 或空时取输入框的内容，再不行取当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框
	 * 
	 * @param inputDate 选择结果写回的输入框
	 * @return
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		// 嵌在 ActivityGroup 中时对话框要挂在父 Activity 上
		Activity host = activity.getParent() != null ? activity.getParent() : activity;

		View dateTimeLayout = host.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);

		Calendar calendar = getInitCalendar(inputDate);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		ad = new AlertDialog.Builder(host)
				.setTitle("选择时间")
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 提交键盘输入中的值
						datePicker.clearFocus();
						timePicker.clearFocus();
						Calendar selected = Calendar.getInstance();
						selected.clear();
						selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat(FORMAT).format(selected.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return ad;
	}

	private Calendar getInitCalendar(EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		String text = initDateTime;
		if (text == null || text.trim().length() == 0) {
			text = inputDate.getText() == null ? null : inputDate.getText().toString();
		}
		Date date = parse(text);
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	/**
	 * 先按 yyyy-MM-dd HH:mm 解析，不带时间的按 yyyy-MM-dd 解析
	 */
	private static Date parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		text = text.trim();
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		sdf.setLenient(false);
		Date date = sdf.parse(text, new ParsePosition(0));
		if (date == null) {
			sdf = new SimpleDateFormat(DATE_FORMAT);
			sdf.setLenient(false);
			date = sdf.parse(text, new ParsePosition(0));
		}
		return date;
	}
}
