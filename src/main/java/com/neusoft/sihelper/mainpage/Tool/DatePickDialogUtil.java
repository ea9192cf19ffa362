package com.neusoft.sihelper.mainpage.Tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.neusoft.sihelper.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择对话框，确定后把 yyyy-MM-dd 写回输入框
 *
 */
public class DatePickDialogUtil {
	private static final String FORMAT = "yyyy-MM-dd";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private AlertDialog ad;

	/**
	 * @param activity
	 * @param initDateTime 初始日期（yyyy-MM-dd），为 null 或空时取输入框的内容，再不行取当前日期
	 */
	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期选择框
	 * 
	 * @param inputDate 选择结果写回的输入框
	 * @return
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		// 嵌在 ActivityGroup 中时对话框要挂在父 Activity 上
		Activity host = activity.getParent() != null ? activity.getParent() : activity;

		View dateLayout = host.getLayoutInflater().inflate(R.layout.common_date, null);
		datePicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);

		Calendar calendar = getInitCalendar(inputDate);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		ad = new AlertDialog.Builder(host)
				.setTitle("选择日期")
				.setView(dateLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 提交键盘输入中的值
						datePicker.clearFocus();
						Calendar selected = Calendar.getInstance();
						selected.clear();
						selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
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

	private static Date parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		sdf.setLenient(false);
		return sdf.parse(text.trim(), new ParsePosition(0));
	}
}
