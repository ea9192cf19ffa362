/*
 * Robolectric tests drive the tools tab through the app's real screens against the server
 * AppDriver provides. Most tests log in, click from the tools tab to a page, fill forms, save, and
 * check the lists, state icons, tables and charts that come back. fromTools, open and back move
 * between pages and return the page once it is on top of controller, while pick, rows, shown and
 * row read or drive dialogs and list rows. Pages load on other threads, so every check first waits
 * with waitUntil, waitForNetwork or waitForFirstLoad instead of asserting at once. Tests that
 * append seed rows restore the seed JSON in a finally block so later tests see the seeded data.
 */
package com.neusoft.sihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.UtilActivity;
import com.neusoft.sihelper.mainpage.Tool.AddGlucoseActivity;
import com.neusoft.sihelper.mainpage.Tool.AddPhysicalActivity;
import com.neusoft.sihelper.mainpage.Tool.AddPressureActivity;
import com.neusoft.sihelper.mainpage.Tool.GlucoseActivity;
import com.neusoft.sihelper.mainpage.Tool.GlucoseAnalysis_Activity;
import com.neusoft.sihelper.mainpage.Tool.HealthyActivity;
import com.neusoft.sihelper.mainpage.Tool.PhysicalActivity;
import com.neusoft.sihelper.mainpage.Tool.PhysicalDetailActivity;
import com.neusoft.sihelper.mainpage.Tool.PhysicalOneActivity;
import com.neusoft.sihelper.mainpage.Tool.PhysicalTwoActivity;
import com.neusoft.sihelper.mainpage.Tool.PressureActivity;
import com.neusoft.sihelper.mainpage.Tool.PressureAnalysis_Activity;
import com.neusoft.sihelper.mainpage.Tool.PressureGlucoseActivity;
import com.neusoft.sihelper.mainpage.Tool.QueryPhysicalActivity;

import framework.messageCenter.InternalMessageBus;
import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;

/** The tools tab: blood glucose, blood pressure and physical-exam reports, and the older tools grid. */
@RunWith(RobolectricTestRunner.class)
public class HealthToolsTest {
	/**
	 * The root activity returned by AppDriver.launch; every waitForTop searches under it, and
	 * tearDown clears its local activities.
	 */
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		// The server is reached before the app is reset and launched; tests later read and change
		// its seed through the same server() call.
		AppDriver.server();
		AppDriver.resetApp();
		controller = AppDriver.launch();
	}

	/** Closes this test's pages, so their delayed loads don't run into later tests. */
	@After
	public void tearDown() {
		// Only a BaseActivityGroup owns a LocalActivityManager, so any other root activity is left
		// as it is.
		if (controller instanceof BaseActivityGroup) {
			((BaseActivityGroup) controller).getLocalActivityManager().removeAllActivities();
		}
	}

	/** Logs in and opens a button of the tools tab. */
	private <T extends Activity> T fromTools(String card, String pin, int button, Class<T> page) {
		// logIn returns the activity group, and the tools tab is its child registered as
		// "utilActivity1"; the button is clicked on that child, not on the group.
		Activity tools = LoginTest.logIn(controller, card, pin).getLocalActivityManager().getActivity("utilActivity1");
		AppDriver.click(tools, button);
		// Returns the page already cast to its class, so the caller can act on it without another
		// wait.
		return AppDriver.waitForTop(controller, page);
	}

	/**
	 * Like fromTools without logging in; from must be the page currently showing the button.
	 */
	private <T extends Activity> T open(Activity from, int button, Class<T> page) {
		AppDriver.click(from, button);
		return AppDriver.waitForTop(controller, page);
	}

	/**
	 * The cast requires from to be a BaseActivity, or a ClassCastException is thrown; after pop
	 * the page underneath is waited for.
	 */
	private <T extends Activity> T back(Activity from, Class<T> page) {
		((BaseActivity) from).pop();
		return AppDriver.waitForTop(controller, page);
	}

	/** Opens the picker of a date field, turns it to the date (and time) and presses OK. */
	private static void pick(Activity activity, int field, int year, int month, int day, int... hourMinute) {
		// month is 1-based here and is lowered by one for DatePicker, which counts from 0, so June
		// is passed as 6 and set as 5.
		AppDriver.click(activity, field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Taking the root view lets the time picker be found in the same dialog tree as the date
		// picker.
		View content = dialog.findViewById(R.id.datepicker).getRootView();
		((DatePicker) content.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		// The time is set only when hour and minute are given; passing a single value makes
		// hourMinute[1] throw ArrayIndexOutOfBoundsException.
		if (hourMinute.length > 0) {
			((TimePicker) content.findViewById(R.id.timepicker)).setHour(hourMinute[0]);
			((TimePicker) content.findViewById(R.id.timepicker)).setMinute(hourMinute[1]);
		}
		// The positive button writes the chosen date into the field, and idle lets that queued
		// work run before the caller reads the field.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	/**
	 * Throws ClassCastException if the view is not a TextView and NullPointerException if no view
	 * has the id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The data rows of an XListView (after its header), each as one view. */
	private static List<View> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<View> rows = new ArrayList<View>();
		// The adapter's count includes header and footer views, so i starts after the headers and
		// stops before the footers; with 1 header, 10 data rows and 1 footer the count is 12 and i
		// runs from 1 to 10. A list with no adapter yet gives an empty list.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh view for each row, with the
			// adapter's own listeners, so clicking a button in it acts on that row's data.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** What the view shows, its texts joined by spaces. */
	private static String shown(View view) {
		// describe prefixes each text with a tag such as "[text] " (see the footer check in the
		// paging test); the tags are removed and runs of whitespace become one space, so "[text]
		// a\n[text] b\n" becomes "a b".
		return AppDriver.describe(view).replaceAll("\\[\\w+\\] ", "").replaceAll("\\s+", " ").trim();
	}

	private static List<String> rowTexts(Activity activity, int listId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(activity, listId)) {
			texts.add(shown(row));
		}
		return texts;
	}

	/** Presses the button and checks the toast it shows. */
	private static void refused(Activity activity, int button, String message) {
		// Clearing earlier toasts makes showedToast match only a toast shown after this click.
		ShadowToast.reset();
		AppDriver.click(activity, button);
		assertTrue(ShadowToast.showedToast(message));
	}

	private static View row(Activity activity, int listId, String containing) {
		for (View row : rows(activity, listId)) {
			if (shown(row).contains(containing)) {
				return row;
			}
		}
		// Failing lists every row's text so the mismatch is visible.
		throw new AssertionError("no row with " + containing + " in " + rowTexts(activity, listId));
	}

	private static int imageOf(View row, int id) {
		// getCreatedFromResId gives the resource the drawable was made from, which the tests
		// compare with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits until the app has no request in flight and its replies have been handled. */
	private static void waitForNetwork() {
		// reqQueue and lock are private fields read by reflection, so renaming them in
		// dataRequestInterface breaks this helper.
		Map<?, ?> pending = ReflectionHelpers.getField(dataRequestInterface.getInstance(), "reqQueue");
		AppDriver.waitUntil("the replies", pending::isEmpty);
		// a reply leaves the queue and is posted to the message bus under this lock; the bus hands it
		// to the screen from its own threads
		Lock posting = ReflectionHelpers.getField(dataRequestInterface.getInstance(), "lock");
		// Taking and releasing the lock waits for any thread that is still posting a reply under
		// it.
		posting.lock();
		posting.unlock();
		ThreadPoolExecutor bus = ReflectionHelpers.getField(InternalMessageBus.getInstance(), "threadPoolExecutor");
		// When the completed count equals the task count, every task given to the bus's pool has
		// finished; idle then runs the UI work those tasks posted.
		AppDriver.waitUntil("the message bus", () -> bus.getCompletedTaskCount() == bus.getTaskCount());
		AppDriver.idle();
	}

	/** Waits until the page's own first request, sent 100 ms after it opens, has been answered. */
	private static void waitForFirstLoad(Activity page) {
		// The page's request joins the queue only after its delay task, so waiting for FINISHED
		// first keeps an empty queue from passing too early.
		AsyncTask<?, ?, ?> delay = ReflectionHelpers.getField(page, "delayLanuchTask");
		AppDriver.waitUntil("the first load", () -> delay.getStatus() == AsyncTask.Status.FINISHED);
		waitForNetwork();
	}

	/**
	 * slot is a spinner position, not a time.
	 */
	private static void saveGlucose(AddGlucoseActivity add, String time, int slot, String value) {
		AppDriver.type(add, R.id.time, time);
		((Spinner) add.findViewById(R.id.shijianduan)).setSelection(slot);
		AppDriver.type(add, R.id.xuetang, value);
		AppDriver.click(add, R.id.bt_save);
		// An emptied xuetang field is taken as the end of the save; a save that keeps the value
		// leaves this wait running until waitUntil gives up.
		AppDriver.waitUntil("the save", () -> text(add, R.id.xuetang).isEmpty());
	}

	@Test
	public void glucoseIsRecordedListedDeletedAndSummedBetweenTwoDates() {
		// Logs in as the first seeded card and follows the tools tab to the glucose list and its
		// add form.
		PressureGlucoseActivity health = fromTools("5301000001", "123456", R.id.jkgli, PressureGlucoseActivity.class);
		GlucoseActivity list = open(health, R.id.xuetang, GlucoseActivity.class);
		AddGlucoseActivity add = open(list, R.id.jlxt, AddGlucoseActivity.class);
		// The first reading goes through the picker so the field's date format is checked before
		// it is saved.
		pick(add, R.id.time, 2021, 6, 15, 7, 30);
		assertEquals("2021-06-15 07:30", text(add, R.id.time));
		saveGlucose(add, text(add, R.id.time), 1, "5.2");
		assertTrue(ShadowToast.showedToast("保存成功"));
		// Later readings are typed into the time field directly, in the format the picker
		// produced.
		saveGlucose(add, "2021-06-15 09:40", 2, "9.1");
		saveGlucose(add, "2021-06-15 21:00", 7, "3.5");

		list = back(add, GlucoseActivity.class);
		// list is reassigned, so the lambdas below capture this effectively final copy.
		GlucoseActivity shown = list;
		AppDriver.waitUntil("the readings", () -> rows(shown, R.id.listView1).size() == 3);
		// newest first, with the slot's name and the state against the slot's range
		View late = rows(list, R.id.listView1).get(0);
		// The 21:00 reading is first, newest first, and the row ends with the text of its delete
		// button.
		assertEquals("2021-06-15 21:00 睡觉前 血糖: 3.5 mmol/L 删除", shown(late));
		// Each reading gets a different state icon from its value and slot: 3.5 in slot 7, 9.1 in
		// slot 2 and 5.2 in slot 1.
		assertEquals(R.drawable.dxt, imageOf(late, R.id.xtstate));
		assertEquals(R.drawable.gxt, imageOf(row(list, R.id.listView1, "09:40"), R.id.xtstate));
		assertEquals(R.drawable.zcxt, imageOf(row(list, R.id.listView1, "07:30"), R.id.xtstate));

		// The delete button of a row built by rows removes that reading, and the list reloads to
		// two rows.
		row(list, R.id.listView1, "09:40").findViewById(R.id.delBtn).performClick();
		AppDriver.waitUntil("the delete", () -> rows(shown, R.id.listView1).size() == 2);
		assertFalse(rowTexts(list, R.id.listView1).toString().contains("09:40"));

		GlucoseAnalysis_Activity analysis = open(list, R.id.fxxt, GlucoseAnalysis_Activity.class);
		// The page's own first load is awaited before the dates are picked, so its reply cannot
		// replace the search result.
		waitForFirstLoad(analysis);
		pick(analysis, R.id.startime, 2021, 6, 14);
		pick(analysis, R.id.endtime, 2021, 6, 15);
		assertEquals("2021-06-14", text(analysis, R.id.startime));
		AppDriver.click(analysis, R.id.search_btn);
		// Only 2021-06-15 has readings between the two dates, so the table has one row.
		AppDriver.waitUntil("the table", () -> rows(analysis, R.id.listView1).size() == 1);
		View day = rows(analysis, R.id.listView1).get(0);
		assertEquals("2021-06-15", text(day, R.id.time));
		assertEquals("5.2", text(day, R.id.timeslot1_blood));
		// Slot 2 is empty because its 9.1 reading was deleted above.
		assertEquals("", text(day, R.id.timeslot2_blood));
		assertEquals("3.5", text(day, R.id.timeslot7_blood));
	}

	/** 李娜 has 21 readings: each tap on the list's footer adds the next page and the footer offers more again. */
	@Test
	public void glucoseListFooterLoadsEachFurtherPage() throws Exception {
		// list returns the server's live array, so the puts below change what the server serves.
		JSONArray readings = AppDriver.server().seed.list("glucose");
		// A string snapshot, since the array is modified in place; the finally block rebuilds the
		// seed from it.
		String seeded = readings.toString();
		// Days 10 to 24 add 15 readings to the seeded ones.
		for (int day = 10; day < 25; day++) {
			readings.put(new JSONObject().put("ID", "G9" + day).put("aac001", "5301000002").put("TIME", "2021-07-" + day + " 08:00")
					.put("TIMESLOT", "1").put("BLOOD", "5.5").put("REMARKS", ""));
		}
		try {
			PressureGlucoseActivity health = fromTools("5301000002", "654321", R.id.jkgli, PressureGlucoseActivity.class);
			GlucoseActivity list = open(health, R.id.xuetang, GlucoseActivity.class);
			// The first page holds 10 readings.
			AppDriver.waitUntil("the first page", () -> rows(list, R.id.listView1).size() == 10);
			ListView listView = (ListView) list.findViewById(R.id.listView1);
			// The footer is the adapter's last item, after the data rows.
			View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
			footer.performClick();
			waitForNetwork();
			assertEquals(20, rows(list, R.id.listView1).size());
			// After loading, the footer shows the load-more text again.
			assertEquals("[text] 查看更多\n", AppDriver.describe(footer));
			footer.performClick();
			waitForNetwork();
			assertEquals(21, rows(list, R.id.listView1).size());
			// The 21st row is the oldest seeded reading, because the list is newest first.
			assertEquals("2020-05-01 07:10 早餐前 血糖: 5.4 mmol/L 删除", shown(rows(list, R.id.listView1).get(20)));
		} finally {
			// Runs even when an assertion fails, so the added readings never reach later tests.
			AppDriver.server().seed.data.put("glucose", new JSONArray(seeded));
		}
	}

	@Test
	public void physicalReportListFooterLoadsTheNextPage() throws Exception {
		JSONArray reports = AppDriver.server().seed.list("physicalInfos");
		String seeded = reports.toString();
		// Days 10 to 20 add 11 reports for the second card.
		for (int day = 10; day < 21; day++) {
			reports.put(new JSONObject().put("ID", "T9" + day).put("aac001", "5301000002").put("TIME", "2021-07-" + day)
					.put("ADDRESS", "昆明市体检中心").put("FULLNAME", "李娜").put("AGE", "35").put("SEX", "女"));
		}
		try {
			PhysicalActivity physical = fromTools("5301000002", "654321", R.id.tjbg, PhysicalActivity.class);
			QueryPhysicalActivity list = open(physical, R.id.cxbg, QueryPhysicalActivity.class);
			AppDriver.waitUntil("the first page", () -> rows(list, R.id.plistView).size() == 10);
			ListView listView = (ListView) list.findViewById(R.id.plistView);
			listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView).performClick();
			waitForNetwork();
			// One footer tap brings the list to 12 rows, the seeded 2020 report last as the
			// oldest.
			assertEquals(12, rows(list, R.id.plistView).size());
			assertEquals("体检日期: 2020-04-20 体检地点: 昆明市第一人民医院体检中心 姓名: 李娜 年龄: 34 性别: 女 详情 分析 删除",
					shown(rows(list, R.id.plistView).get(11)));
		} finally {
			AppDriver.server().seed.data.put("physicalInfos", new JSONArray(seeded));
		}
	}

	/**
	 * Overload for row views; the Activity overload above cannot take a row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 李娜's readings of the seed data: the table holds one row a day with the mean of each slot, only between the dates. */
	@Test
	public void statisticsAverageEachSlotOfADayWithinTheDates() {
		PressureGlucoseActivity health = fromTools("5301000002", "654321", R.id.jkgli, PressureGlucoseActivity.class);
		GlucoseActivity list = open(health, R.id.xuetang, GlucoseActivity.class);
		GlucoseAnalysis_Activity analysis = open(list, R.id.fxxt, GlucoseAnalysis_Activity.class);
		waitForFirstLoad(analysis);
		// Dates are typed into the fields directly instead of picked.
		AppDriver.type(analysis, R.id.startime, "2020-05-01");
		AppDriver.type(analysis, R.id.endtime, "2020-05-03");
		AppDriver.click(analysis, R.id.search_btn);
		AppDriver.waitUntil("the table", () -> rows(analysis, R.id.listView1).size() == 2);
		List<View> days = rows(analysis, R.id.listView1);
		assertEquals("2020-05-01", text(days.get(0), R.id.time));
		// Slot 2 on the 1st shows a mean of 8.4.
		assertEquals("8.4", text(days.get(0), R.id.timeslot2_blood));
		// 5.0 and 6.1 before breakfast on the 2nd; the 4th is outside the dates
		assertEquals("2020-05-02", text(days.get(1), R.id.time));
		// (5.0 + 6.1) / 2 is 5.55, shown as 5.6 with one decimal.
		assertEquals("5.6", text(days.get(1), R.id.timeslot1_blood));
		assertEquals("3.6", text(days.get(1), R.id.timeslot7_blood));
		// A slot with no reading that day shows an empty cell.
		assertEquals("", text(days.get(1), R.id.timeslot0_blood));

		// a start after the end is refused
		AppDriver.type(analysis, R.id.startime, "2020-05-04");
		AppDriver.click(analysis, R.id.search_btn);
		AppDriver.waitUntil("the refusal", () -> ShadowToast.showedToast("开始日期不能晚于结束日期"));
		// After the refusal the two earlier rows are gone and the table is empty.
		assertEquals(0, rows(analysis, R.id.listView1).size());
	}

	private static void savePressure(AddPressureActivity add, String time, String high, String low, String heart) {
		AppDriver.type(add, R.id.time, time);
		AppDriver.type(add, R.id.gaoya, high);
		AppDriver.type(add, R.id.diya, low);
		AppDriver.type(add, R.id.xinlv, heart);
		AppDriver.click(add, R.id.bt_save);
		// As with glucose, an emptied gaoya field is taken as the end of the save.
		AppDriver.waitUntil("the save", () -> text(add, R.id.gaoya).isEmpty());
	}

	private static List<Double> ys(XYSeries series) {
		List<Double> ys = new ArrayList<Double>();
		for (int i = 0; i < series.getItemCount(); i++) {
			// Points at x 0 or below are dropped, so only readings placed on the axis are
			// compared.
			if (series.getX(i) > 0) {
				ys.add(series.getY(i));
			}
		}
		return ys;
	}

	@Test
	public void pressureIsRecordedListedDeletedAndChartedBetweenTwoDates() {
		PressureGlucoseActivity health = fromTools("5301000001", "123456", R.id.jkgli, PressureGlucoseActivity.class);
		PressureActivity list = open(health, R.id.xueya, PressureActivity.class);
		AddPressureActivity add = open(list, R.id.addpress, AddPressureActivity.class);
		pick(add, R.id.time, 2021, 6, 16, 8, 0);
		// The first reading goes through the picker; its success toast is checked here.
		savePressure(add, text(add, R.id.time), "120", "80", "70");
		assertTrue(ShadowToast.showedToast("成功"));
		// A high reading, and after it a low one, so both ends of the state icons appear.
		savePressure(add, "2021-06-16 12:00", "150", "95", "110");
		savePressure(add, "2021-06-16 20:00", "85", "55", "50");

		PressureActivity shown = back(add, PressureActivity.class);
		AppDriver.waitUntil("the readings", () -> rows(shown, R.id.listView1).size() == 3);
		View high = row(shown, R.id.listView1, "12:00");
		// Row text reads time, high and low pressure, heart rate, then the delete button.
		assertEquals("2021-06-16 12:00 血压: 150 / 95 mmHg 心率: 110 次/分 删除", shown(high));
		// The 12:00 row gets icons for high pressure and for heart rate; the 20:00 and 08:00 rows
		// check the low pressure and normal heart rate icons.
		assertEquals(R.drawable.gxy, imageOf(high, R.id.xystate));
		assertEquals(R.drawable.piangao, imageOf(high, R.id.xlstate));
		assertEquals(R.drawable.dixy, imageOf(row(shown, R.id.listView1, "20:00"), R.id.xystate));
		assertEquals(R.drawable.zhengc, imageOf(row(shown, R.id.listView1, "08:00"), R.id.xlstate));

		high.findViewById(R.id.delBtn).performClick();
		AppDriver.waitUntil("the delete", () -> rows(shown, R.id.listView1).size() == 2);
		assertFalse(rowTexts(shown, R.id.listView1).toString().contains("12:00"));

		// Unlike the glucose analysis, this page is searched without first waiting for its own
		// load.
		PressureAnalysis_Activity analysis = open(shown, R.id.pressureAnalysis, PressureAnalysis_Activity.class);
		pick(analysis, R.id.starttime, 2021, 6, 16);
		pick(analysis, R.id.endtime, 2021, 6, 16);
		AppDriver.click(analysis, R.id.seachPress);
		LinearLayout pressureChart = (LinearLayout) analysis.findViewById(R.id.line1);
		// The chart view is added to line1 only after the search's reply.
		AppDriver.waitUntil("the charts", () -> pressureChart.getChildCount() == 1);
		GraphicalView pressure = (GraphicalView) pressureChart.getChildAt(0);
		// Series 0 holds the high values and series 1 the low ones; 150 and 95 are absent because
		// the 12:00 reading was deleted.
		assertEquals(List.of(120.0, 85.0), ys(pressure.getDataset().getSeriesAt(0)));
		assertEquals(List.of(80.0, 55.0), ys(pressure.getDataset().getSeriesAt(1)));
		GraphicalView heart = (GraphicalView) ((ViewGroup) analysis.findViewById(R.id.line3)).getChildAt(0);
		// The heart rate chart sits in line3, with the two remaining readings.
		assertEquals(List.of(70.0, 50.0), ys(heart.getDataset().getSeriesAt(0)));
		// the curves join the two readings only, with no point at the origin between them
		assertEquals(List.of(2, 2, 2), List.of(pressure.getDataset().getSeriesAt(0).getItemCount(),
				pressure.getDataset().getSeriesAt(1).getItemCount(), heart.getDataset().getSeriesAt(0).getItemCount()));
	}

	/** The item rows the report detail's list draws, after layout. */
	private static List<String> drawnItems(Activity detail) {
		List<String> items = new ArrayList<String>();
		// drawnRows returns only rows laid out on screen, which is why the test below sets a tall
		// screen.
		for (View row : AppDriver.drawnRows((ListView) detail.findViewById(R.id.listView1))) {
			items.add(shown(row));
		}
		return items;
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp") // a phone's screen, tall enough to draw the report's items
	public void examReportIsEnteredReopenedAndDeleted() {
		PhysicalActivity physical = fromTools("5301000001", "123456", R.id.tjbg, PhysicalActivity.class);
		AddPhysicalActivity add = open(physical, R.id.lrgb, AddPhysicalActivity.class);
		pick(add, R.id.time, 2021, 6, 17);
		AppDriver.type(add, R.id.address, "昆明市体检中心");
		AppDriver.type(add, R.id.xingming, "张伟甲");
		AppDriver.type(add, R.id.age, "41");
		// Saving the report's header moves to its category list.
		AppDriver.click(add, R.id.bt_save);
		PhysicalOneActivity categories = AppDriver.waitForTop(controller, PhysicalOneActivity.class);
		AppDriver.waitUntil("the categories", () -> rows(categories, R.id.listView1).size() == 5);
		ListView categoryList = (ListView) categories.findViewById(R.id.listView1);
		assertEquals("一般检查", text(rows(categories, R.id.listView1).get(0), R.id.name));

		// text items: the ones left empty are not sent
		categoryList.performItemClick(null, 1, 0);
		PhysicalTwoActivity general = AppDriver.waitForTop(controller, PhysicalTwoActivity.class);
		// The item inputs are created with ids 0, 1, 2 and so on; id 0 existing means the form is
		// built.
		AppDriver.waitUntil("the items", () -> general.findViewById(0) != null);
		((EditText) general.findViewById(0)).setText("175");
		((EditText) general.findViewById(1)).setText("70");
		ViewGroup form = (ViewGroup) general.findViewById(R.id.relativeLayout3);
		// The save button is the form's last child.
		form.getChildAt(form.getChildCount() - 1).performClick();
		waitForNetwork();
		// The save's result is shown in a dialog, read through its decor view.
		assertTrue(AppDriver.describe(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("保存完成"));
		back(general, PhysicalOneActivity.class);

		// choice items: 阳性/阴性
		categoryList.performItemClick(null, 3, 0);
		PhysicalTwoActivity urine = AppDriver.waitForTop(controller, PhysicalTwoActivity.class);
		// Choice items also get numeric ids; this one starts on its second option and is switched
		// to the first.
		AppDriver.waitUntil("the items", () -> urine.findViewById(50) != null);
		assertEquals("阴性", ((Spinner) urine.findViewById(50)).getSelectedItem());
		((Spinner) urine.findViewById(50)).setSelection(0);
		ViewGroup urineForm = (ViewGroup) urine.findViewById(R.id.relativeLayout3);
		urineForm.getChildAt(urineForm.getChildCount() - 1).performClick();
		waitForNetwork();
		back(urine, PhysicalOneActivity.class);

		// opened again, the category shows what was entered
		categoryList.performItemClick(null, 1, 0);
		PhysicalTwoActivity again = AppDriver.waitForTop(controller, PhysicalTwoActivity.class);
		AppDriver.waitUntil("the items", () -> again.findViewById(0) != null);
		assertEquals("175", ((EditText) again.findViewById(0)).getText().toString());
		// An item left empty is still empty when the category is reopened.
		assertEquals("", ((EditText) again.findViewById(2)).getText().toString());

		// the report is listed; its detail is the tapped report's values
		SimpleActivityLaunchManager.getInstance().lanunch(QueryPhysicalActivity.class, null);
		QueryPhysicalActivity query = AppDriver.waitForTop(controller, QueryPhysicalActivity.class);
		AppDriver.type(query, R.id.et_query, "张伟甲");
		AppDriver.click(query, R.id.bt_search);
		AppDriver.waitUntil("the report", () -> rowTexts(query, R.id.plistView).size() == 1);
		View report = rows(query, R.id.plistView).get(0);
		// The sex was never entered, yet the row shows a value.
		assertEquals("体检日期: 2021-06-17 体检地点: 昆明市体检中心 姓名: 张伟甲 年龄: 41 性别: 男 详情 分析 删除", shown(report));
		report.findViewById(R.id.xq).performClick();
		PhysicalDetailActivity detail = AppDriver.waitForTop(controller, PhysicalDetailActivity.class);
		// Only the text items that were filled appear, while the choice items appear with their
		// selected or starting values.
		List<String> entered = List.of("一般检查 身高 175 cm", "一般检查 体重 70 kg", "尿常规 尿蛋白 阳性", "尿常规 尿糖 阴性", "尿常规 尿潜血 阴性");
		AppDriver.waitUntil("the detail", () -> drawnItems(detail).equals(entered));
		// back from the editor, the report is shown again, once
		open(detail, R.id.bj, AddPhysicalActivity.class).pop();
		// equals on the same list checks that the reload shows each item once.
		AppDriver.waitUntil("the detail again", () -> drawnItems(AppDriver.waitForTop(controller, PhysicalDetailActivity.class)).equals(entered));

		QueryPhysicalActivity listed = back(detail, QueryPhysicalActivity.class);
		rows(listed, R.id.plistView).get(0).findViewById(R.id.del).performClick();
		AppDriver.waitUntil("the delete", () -> rowTexts(listed, R.id.plistView).isEmpty());
	}

	@Test
	public void emptyOrWrongFieldsAreRefused() {
		PressureGlucoseActivity health = fromTools("5301000001", "123456", R.id.jkgli, PressureGlucoseActivity.class);
		GlucoseActivity list = open(health, R.id.xuetang, GlucoseActivity.class);
		AddGlucoseActivity glucose = open(list, R.id.jlxt, AddGlucoseActivity.class);
		// Both fields empty, then only the time empty, give the same refusal.
		refused(glucose, R.id.bt_save, "时间和血糖不能为空");
		AppDriver.type(glucose, R.id.xuetang, "5.5");
		AppDriver.type(glucose, R.id.time, "");
		refused(glucose, R.id.bt_save, "时间和血糖不能为空");

		// the pressure form checks nothing itself; the server refuses a missing value
		PressureActivity pressures = open(back(back(glucose, GlucoseActivity.class), PressureGlucoseActivity.class),
				R.id.xueya, PressureActivity.class);
		AddPressureActivity pressure = open(pressures, R.id.addpress, AddPressureActivity.class);
		AppDriver.type(pressure, R.id.gaoya, "120");
		AppDriver.click(pressure, R.id.bt_save);
		AppDriver.waitUntil("the refusal", () -> ShadowToast.showedToast("请填写正确的数值"));
		// The refused value stays in the form.
		assertEquals("120", text(pressure, R.id.gaoya));

		SimpleActivityLaunchManager.getInstance().lanunch(AddPhysicalActivity.class, null);
		AddPhysicalActivity physical = AppDriver.waitForTop(controller, AddPhysicalActivity.class);
		AppDriver.type(physical, R.id.xingming, "张伟");
		// Name alone, then age alone, are each refused.
		refused(physical, R.id.bt_save, "姓名和年龄不能为空");
		AppDriver.type(physical, R.id.xingming, "");
		AppDriver.type(physical, R.id.age, "40");
		refused(physical, R.id.bt_save, "姓名和年龄不能为空");
	}

	/** A guest has no readings or reports, and the server stores none for them. */
	@Test
	public void guestSeesNothingAndCannotSave() {
		// button1 on the login page enters without an account.
		AppDriver.click(AppDriver.waitForTop(controller, LoginActivity.class), R.id.button1);
		Activity tools = AppDriver.waitForTop(controller, MainPageActivityGroup.class).getLocalActivityManager().getActivity("utilActivity1");
		PhysicalActivity physical = open(tools, R.id.tjbg, PhysicalActivity.class);
		QueryPhysicalActivity reports = open(physical, R.id.cxbg, QueryPhysicalActivity.class);
		// The list and its adapter are built later than the page, so both are awaited before the
		// rows are read.
		AppDriver.waitUntil("the list", () -> reports.findViewById(R.id.plistView) != null
				&& ((ListView) reports.findViewById(R.id.plistView)).getAdapter() != null);
		assertTrue(rows(reports, R.id.plistView).isEmpty());

		// The add form is launched directly, since the guest has no readings to add from.
		SimpleActivityLaunchManager.getInstance().lanunch(AddGlucoseActivity.class, null);
		AddGlucoseActivity add = AppDriver.waitForTop(controller, AddGlucoseActivity.class);
		AppDriver.type(add, R.id.xuetang, "5.5");
		AppDriver.click(add, R.id.bt_save);
		AppDriver.waitUntil("the refusal", () -> ShadowToast.showedToast("请先登录"));
	}

	@Test
	public void olderToolsGridOpensHealthManagementAndTheSelfTestPageWithoutFetchingIt() {
		LoginTest.logIn(controller, "5301000001", "123456");
		// The grid page is launched directly after logging in.
		SimpleActivityLaunchManager.getInstance().lanunch(UtilActivity.class, null);
		UtilActivity grid = AppDriver.waitForTop(controller, UtilActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.gridView1);
		// The grid has three cells.
		assertEquals(3, cells.getAdapter().getCount());

		// Position 1 opens the web page.
		cells.performItemClick(null, 1, 0);
		HealthyActivity healthy = AppDriver.waitForTop(controller, HealthyActivity.class);
		// Robolectric's WebView records the address without fetching it
		assertEquals("http://m.zc.99.com.cn", shadowOf((WebView) healthy.findViewById(R.id.webView1)).getLastLoadedUrl());

		back(healthy, UtilActivity.class);
		// Position 2 opens the same health page the tools tab uses, checked by its xuetang button.
		cells.performItemClick(null, 2, 0);
		PressureGlucoseActivity health = AppDriver.waitForTop(controller, PressureGlucoseActivity.class);
		assertNotNull(health.findViewById(R.id.xuetang));
	}
}
