/*
 * Drives the doctor-booking and payment flows end to end against the shared stub server. Each test
 * logs in through LoginTest.logIn, opens the hub from the tools tab and walks the pages that the
 * controller's ActivityGroup hosts. Robolectric only records pages the app opens with a plain
 * activity start, such as the city chooser, doctor info, visit-people picker and card screen.
 * started() builds those pages by hand, and deliverResult hands their results back, so each test
 * must do both steps in the order the app would. The server, its seed JSON and its pay platform
 * live for the whole run, so tests that change them restore them or reset them.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.AppDriver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.choice.SortModel;
import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;
import com.neusoft.hrssapp.registration.BindingTreatmentCard;
import com.neusoft.hrssapp.registration.ChoiceCity;
import com.neusoft.hrssapp.registration.ChoiceDepartment;
import com.neusoft.hrssapp.registration.DoctorInfo;
import com.neusoft.hrssapp.registration.DoctorList;
import com.neusoft.hrssapp.registration.HospitalRegister;
import com.neusoft.hrssapp.registration.PayWithoutCardCommon;
import com.neusoft.hrssapp.registration.PointInfo;
import com.neusoft.hrssapp.registration.RegisterHistoryListsShow;
import com.neusoft.hrssapp.registration.RegisterHistoryPeopleInfo;
import com.neusoft.hrssapp.registration.ReservationList;
import com.neusoft.hrssapp.registration.SelectVisitPeople;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

import stubserver.Seed;

/** Booking a doctor's appointment and paying for it; managing my appointments. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * The navigation controller that launch() returns. openHub sets it, and every waitForTop and
	 * top call in these tests needs it.
	 */
	private Activity controller;

	/**
	 * server() starts the stub server only on the first call in a run and repoints the app's URLs.
	 * resetApp clears the login statics and the message bus that an earlier test left behind.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
	}

	/**
	 * A test that sets paid = true would otherwise make later payments succeed. bookAnAppointment…
	 * expects the payment to fail.
	 */
	@After
	public void tearDown() throws Exception {
		AppDriver.server().payPlatform.paid = false;
	}

	/**
	 * The seed belongs to the static server, so any edit to it lasts for the rest of the run
	 * unless the test undoes it.
	 */
	static Seed seed() throws Exception {
		return AppDriver.server().seed;
	}

	/** Logs in and opens the 互联网＋医保 hub from the tools tab. */
	private MobilizeHospitalizeMain openHub(String card, String pin) {
		controller = AppDriver.launch();
		MainPageActivityGroup main = LoginTest.logIn(controller, card, pin);
		AppDriver.click(main.getLocalActivityManager().getActivity("utilActivity1"), R.id.Btn_ydhjy);
		return AppDriver.waitForTop(controller, MobilizeHospitalizeMain.class);
	}

	/**
	 * The message and the title are joined, so contains() matches text in either one. With no
	 * dialog yet it returns "", so a waitUntil that polls on it keeps waiting instead of throwing.
	 */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage()) + shadowOf(dialog).getTitle();
	}

	/**
	 * which is a DialogInterface button constant. The call fails if no dialog has been shown.
	 */
	static void pressDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppDriver.idle();
	}

	/** The position of the first row of the list whose text (as its adapter shows it) contains the text, or -1. */
	static int row(AdapterView<?> list, String text) {
		// Each row is built fresh through getView with no view to reuse, so rows that are off
		// screen or not yet laid out are still found. AppDriver.drawnRows, by contrast, only sees
		// rows already drawn. A list with no adapter yields -1.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && AppDriver.describe(row).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static void clickRow(AdapterView<?> list, String text) {
		int position = row(list, text);
		assertTrue("no row with " + text, position >= 0);
		// The position is passed as the id too, and the view handed over is the adapter's fresh
		// row, not the one the list drew.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.idle();
	}

	/** Builds the activity the page started (for a result or not), as Android would. */
	static <T extends Activity> T started(Class<T> type) {
		// Consumes the oldest recorded start, so calls must match the order in which the app
		// started activities. If nothing was started, the intent is null and the call fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result the finished activity set to the page that started it. */
	static void deliverResult(Activity page, int requestCode, Activity finished) {
		// The finished page must have called finish. onActivityResult is called by reflection with
		// its recorded code and intent, and requestCode must be the one the page used: 10 for the
		// city, 1 for the visit person, 2 for the card.
		assertTrue(finished.isFinishing());
		ReflectionHelpers.callInstanceMethod(page, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
		AppDriver.idle();
	}

	@Test
	public void bookAnAppointmentForMyselfAndThePaymentEndsUnpaid() throws Exception {
		// Card 5301000001 is the user whose visit person shows as 我-张伟 and whose phone gets the
		// SMS code checked below.
		MobilizeHospitalizeMain hub = openHub("5301000001", "123456");
		AppDriver.click(hub, R.id.Btn_register);
		HospitalRegister hospitals = AppDriver.waitForTop(controller, HospitalRegister.class);
		AdapterView<?> hosList = hospitals.findViewById(R.id.hoslist);
		// The hospital list first fills with the located city's hospitals, before any city is
		// chosen.
		AppDriver.waitUntil("the located city's hospitals", () -> row(hosList, "昆明市翠湖医院") >= 0);

		// choose the city on the A-Z list
		hospitals.chosecity(null);
		ChoiceCity cities = started(ChoiceCity.class);
		AdapterView<?> cityList = cities.findViewById(R.id.country_lvcountry);
		clickRow(cityList, "曲靖");
		deliverResult(hospitals, 10, cities);
		AppDriver.waitUntil("Qujing's hospitals", () -> row(hosList, "曲靖市麒麟医院") >= 0);
		// Choosing Qujing replaces the list, so no Kunming hospital is left in it.
		assertEquals(-1, row(hosList, "翠湖"));
		hospitals.chosecity(null);
		cities = started(ChoiceCity.class);
		clickRow(cities.findViewById(R.id.country_lvcountry), "昆明");
		deliverResult(hospitals, 10, cities);
		AppDriver.waitUntil("Kunming's hospitals", () -> row(hosList, "昆明市翠湖医院") >= 0);

		// the hospital's notes must be read first
		clickRow(hosList, "昆明市翠湖医院");
		// Tapping a hospital first shows its booking notes, and only the positive button goes on
		// to the departments.
		assertTrue(dialogMessage().contains("挂号须知"));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		ChoiceDepartment depts = AppDriver.waitForTop(controller, ChoiceDepartment.class);
		AdapterView<?> deptList = depts.findViewById(R.id.country_lvcountry);
		// The seed yields four departments. The first one sorts under E, which shows the adapter
		// holds SortModel rows in letter order.
		AppDriver.waitUntil("departments", () -> deptList.getAdapter() != null && deptList.getAdapter().getCount() == 4);
		assertEquals("E", ((SortModel) deptList.getAdapter().getItem(0)).getSortLetters());
		clickRow(deptList, "内科");

		DoctorList doctors = AppDriver.waitForTop(controller, DoctorList.class);
		AppDriver.waitUntil("the date strip", () -> ((android.view.ViewGroup) doctors.findViewById(R.id.scroin)).getChildCount() > 0);
		android.view.ViewGroup strip = doctors.findViewById(R.id.scroin);
		// Tapping the first date's number loads that day's doctors into doclist.
		strip.getChildAt(0).findViewById(R.id.dateno).performClick();
		clickRow(doctors.findViewById(R.id.doclist), "陈明");

		PointInfo slots = AppDriver.waitForTop(controller, PointInfo.class);
		AdapterView<?> slotList = slots.findViewById(R.id.doclist);
		// Two slots come back. One is full, and tapping it at 510 must leave PointInfo on top.
		AppDriver.waitUntil("the slots", () -> slotList.getAdapter() != null && slotList.getAdapter().getCount() == 2);
		slots.findViewById(R.id.infoheader).performClick();
		DoctorInfo doctor = started(DoctorInfo.class);
		assertEquals("主任医师", text(doctor, R.id.zhicheng));
		doctor.return1(null);
		clickRow(slotList, "已约满");
		assertTrue(AppDriver.top(controller) == slots);
		clickRow(slotList, "08:30");

		ReservationList reservation = AppDriver.waitForTop(controller, ReservationList.class);
		AppDriver.waitUntil("my people", () -> text(reservation, R.id.TextView_visitPeople).equals("我-张伟"));
		reservation.findViewById(R.id.RelativeLayout1_1).performClick();
		SelectVisitPeople people = started(SelectVisitPeople.class);
		clickRow(people.findViewById(R.id.GridView_selectVisitPeople), "我-张伟");
		deliverResult(reservation, 1, people);

		// no card at this hospital yet: bind one or apply for one
		AppDriver.click(reservation, R.id.Btn_holdNum);
		// peek does not consume the intent, so started() can still take it on the next line.
		AppDriver.waitUntil("the card screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		BindingTreatmentCard card = started(BindingTreatmentCard.class);
		AppDriver.click(card, R.id.bingdingView);
		// Binding with an empty card number is refused with a toast, while applying at 527 issues
		// a new card and finishes the screen.
		assertEquals("请输入就诊卡号", AppDriver.lastToast());
		AppDriver.click(card, R.id.applyView);
		AppDriver.waitUntil("the new card", card::isFinishing);
		deliverResult(reservation, 2, card);
		AppDriver.waitUntil("the number", () -> reservation.findViewById(R.id.RelativeLayout6).getVisibility() == View.VISIBLE);
		// The new card number starts with CH.
		assertTrue(text(reservation, R.id.TextView_visitPeopleID).startsWith("CH"));

		AppDriver.click(reservation, R.id.Btn_pay);
		// Paying before any pay type is chosen only shows a prompt.
		assertTrue(dialogMessage().contains("请选择支付方式！"));
		PayWithoutCardCommon pay = payWithTheFirstType(reservation);
		AppDriver.waitUntil("the pay order", () -> text(pay, R.id.TextView_orderFee).equals("15.00元"));
		// Of the 15.00 fee, 14.00 is covered by insurance, and the insurance number is shown
		// masked.
		assertEquals("14.00元", text(pay, R.id.TextView_miPayFee));
		assertEquals("530****001", text(pay, R.id.TextView_miNumber));
		AppDriver.click(pay, R.id.Btn_confirmPay);
		// Confirming before an SMS code is requested and confirming with an empty code field give
		// two different prompts.
		assertTrue(dialogMessage().contains("请先获取短信验证码并输入！"));
		AppDriver.click(pay, R.id.Btn_getShortMessageVerifyNum);
		AppDriver.waitUntil("the SMS", () -> !pay.findViewById(R.id.Btn_getShortMessageVerifyNum).isEnabled());
		AppDriver.click(pay, R.id.Btn_confirmPay);
		assertTrue(dialogMessage().contains("请输入短信验证码！"));
		// the user taps the code field (Robolectric keeps the focus the activity reports)
		shadowOf(pay).setCurrentFocus(pay.findViewById(R.id.EditText_shortMessageVerifyNum));
		// The stub records the code it sent to each phone, and this phone belongs to card
		// 5301000001.
		AppDriver.type(pay, R.id.EditText_shortMessageVerifyNum, seed().smsCodes.get("13800000001"));
		AppDriver.click(pay, R.id.Btn_confirmPay);
		// A valid code opens the password keypad.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.RelativeLayout3).getVisibility());
		GridView keys = pay.findViewById(R.id.gv_keybord);
		for (int i = 0; i < 6; i++) {
			// The six positions 0 to 5 are clicked with no view, so only the positions reach the
			// keypad's listener.
			keys.performItemClick(null, i, i);
		}
		// paid is false here, so the pay platform reports failure.
		AppDriver.waitUntil("the payment's end", () -> dialogMessage().contains("支付失败！"));
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		// Closing the failure dialog leads to my appointments, where the new booking waits unpaid.
		RegisterHistoryListsShow history = AppDriver.waitForTop(controller, RegisterHistoryListsShow.class);
		AppDriver.waitUntil("my appointment", () -> row(history.findViewById(R.id.return_list), "待支付") >= 0);
	}

	@Test
	public void aDoctorTheServerNoLongerHoldsShowsTheServersMessage() throws Exception {
		AppDriver.click(openHub("5301000001", "123456"), R.id.Btn_register);
		AdapterView<?> hosList = AppDriver.waitForTop(controller, HospitalRegister.class).findViewById(R.id.hoslist);
		AppDriver.waitUntil("the hospitals", () -> row(hosList, "昆明市翠湖医院") >= 0);
		clickRow(hosList, "昆明市翠湖医院");
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		AdapterView<?> deptList = AppDriver.waitForTop(controller, ChoiceDepartment.class).findViewById(R.id.country_lvcountry);
		AppDriver.waitUntil("departments", () -> row(deptList, "内科") >= 0);
		clickRow(deptList, "内科");
		DoctorList doctors = AppDriver.waitForTop(controller, DoctorList.class);
		android.view.ViewGroup strip = doctors.findViewById(R.id.scroin);
		AppDriver.waitUntil("the date strip", () -> strip.getChildCount() > 0);
		strip.getChildAt(0).findViewById(R.id.dateno).performClick();
		clickRow(doctors.findViewById(R.id.doclist), "陈明");
		PointInfo slots = AppDriver.waitForTop(controller, PointInfo.class);
		AdapterView<?> slotList = slots.findViewById(R.id.doclist);
		AppDriver.waitUntil("the slots", () -> slotList.getAdapter() != null && slotList.getAdapter().getCount() == 2);

		// the doctor leaves the hospital's records while his slots are on the screen
		JSONArray doctorData = seed().data.getJSONObject("booking").getJSONArray("doctors");
		// The original doctor is kept so that finally can put it back into the shared seed.
		JSONObject chen = doctorData.getJSONObject(0);
		// An empty object in its place makes the server's lookup for this doctor come back empty.
		doctorData.put(0, new JSONObject());
		try {
			slots.findViewById(R.id.infoheader).performClick();
			DoctorInfo doctor = started(DoctorInfo.class);
			assertEquals("未查询到该医生提示信息", dialogMessage());
			// With no doctor found, both the name and the title fields stay blank.
			assertEquals("", text(doctor, R.id.ysname) + text(doctor, R.id.zhicheng));
		} finally {
			doctorData.put(0, chen);
		}
	}

	@Test
	public void backAfterTheGiveUpQuestionWasDismissedAsksAgain() throws Exception {
		// R2018000003, payable again if another test has paid it
		seed().data.getJSONObject("booking").getJSONArray("orders").getJSONObject(2).put("orderstatus", "2");
		RegisterHistoryPeopleInfo info = openAppointment(openHistory("5301000002", "654321"), "吴涛");
		AppDriver.click(info, R.id.pay_btn);
		ReservationList reservation = AppDriver.waitForTop(controller, ReservationList.class);
		PayWithoutCardCommon pay = payWithTheFirstType(reservation);
		AppDriver.waitUntil("the pay order", () -> text(pay, R.id.TextView_orderFee).equals("10.00元"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key goes to the controller, which asks whether to give up the payment.
		controller.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogMessage().contains("您确定放弃本次支付吗？"));
		// the back key dismisses the question instead of its 取消 button
		question.onBackPressed();
		AppDriver.idle();
		assertFalse(question.isShowing());
		controller.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A second back must build a new dialog that is showing, and the pay page must stay on
		// top.
		assertTrue(again != question && again.isShowing());
		assertTrue(dialogMessage().contains("您确定放弃本次支付吗？"));
		assertTrue(AppDriver.top(controller) == pay);
	}

	/** Chooses the first pay type, pays and returns the pay screen. */
	private PayWithoutCardCommon payWithTheFirstType(ReservationList reservation) {
		// The first pay type is selected by clicking grid position 0 before the pay button.
		GridView payTypes = reservation.findViewById(R.id.GridView_payType);
		payTypes.performItemClick(payTypes.getAdapter().getView(0, null, payTypes), 0, 0);
		AppDriver.click(reservation, R.id.Btn_pay);
		return AppDriver.waitForTop(controller, PayWithoutCardCommon.class);
	}

	/** Opens my appointments and waits for the list. */
	private RegisterHistoryListsShow openHistory(String card, String pin) {
		AppDriver.click(openHub(card, pin), R.id.Btn_reservationLists_query);
		RegisterHistoryListsShow history = AppDriver.waitForTop(controller, RegisterHistoryListsShow.class);
		// The 李娜 row serves only as a sign that the list has loaded.
		AppDriver.waitUntil("my appointments", () -> row(history.findViewById(R.id.return_list), "李娜") >= 0);
		return history;
	}

	private RegisterHistoryPeopleInfo openAppointment(RegisterHistoryListsShow history, String keyword) {
		// The keyword is run through the page's search, and the first row whose text contains it
		// is opened.
		AppDriver.type(history, R.id.filter_edit, keyword);
		AppDriver.click(history, R.id.query_btn);
		AdapterView<?> list = history.findViewById(R.id.return_list);
		AppDriver.waitUntil("the search", () -> row(list, keyword) >= 0);
		clickRow(list, keyword);
		return AppDriver.waitForTop(controller, RegisterHistoryPeopleInfo.class);
	}

	static JSONObject schedule(String id) throws Exception {
		// Searches the seed's schedules one by one for the id, failing with that id when it is
		// absent. It is used to read remain.
		JSONArray schedules = seed().data.getJSONObject("booking").getJSONArray("schedules");
		for (int i = 0; i < schedules.length(); i++) {
			if (schedules.getJSONObject(i).getString("scheduleid").equals(id)) {
				return schedules.getJSONObject(i);
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void searchMyAppointmentsRefreshOneAndCancelOneWhoseNumberComesBack() throws Exception {
		RegisterHistoryListsShow history = openHistory("5301000002", "654321");
		AppDriver.type(history, R.id.filter_edit, "牙科");
		AppDriver.click(history, R.id.query_btn);
		// A keyword with no match brings up the 查询无结果 toast rather than an empty list.
		AppDriver.waitUntil("no result", () -> "查询无结果".equals(AppDriver.lastToast()));

		RegisterHistoryPeopleInfo info = openAppointment(history, "黄磊");
		assertEquals("支付结果确认中", text(info, R.id.orderstatusView));
		// Refreshing asks the server again, and the status moves from 支付结果确认中 to 预约成功, which hides
		// the refresh button.
		AppDriver.click(info, R.id.refresh_btn99);
		AppDriver.waitUntil("the status", () -> text(info, R.id.orderstatusView).equals("预约成功"));
		assertEquals(View.GONE, info.findViewById(R.id.refresh_btn99).getVisibility());

		// Pops the details page so that the history list is back on top.
		SimpleActivityLaunchManager.getInstance().pop();
		AppDriver.waitForTop(controller, RegisterHistoryListsShow.class);
		RegisterHistoryPeopleInfo booked = openAppointment(history, "赵丽");
		assertEquals("刘秀英", text(booked, R.id.outpatientnameView));
		int remain = schedule("S007").getInt("remain");
		AppDriver.click(booked, R.id.cancel_btn);
		AppDriver.waitUntil("the cancel", () -> text(booked, R.id.orderstatusView).equals("取消预约成功"));
		assertEquals(View.GONE, booked.findViewById(R.id.cancel_btn).getVisibility());
		// Cancelling gives the slot back, so the server's seed count for S007 rises by one.
		assertEquals(remain + 1, schedule("S007").getInt("remain"));
	}

	@Test
	public void payAPendingAppointmentAndThePlatformSetPaidConfirmsIt() throws Exception {
		// With paid true the platform reports success, and tearDown sets it back to false.
		AppDriver.server().payPlatform.paid = true;
		RegisterHistoryPeopleInfo info = openAppointment(openHistory("5301000002", "654321"), "吴涛");
		assertEquals("待支付", text(info, R.id.orderstatusView));
		AppDriver.click(info, R.id.pay_btn);
		ReservationList reservation = AppDriver.waitForTop(controller, ReservationList.class);
		PayWithoutCardCommon pay = payWithTheFirstType(reservation);
		AppDriver.waitUntil("the pay order", () -> text(pay, R.id.TextView_orderFee).equals("10.00元"));
		AppDriver.click(pay, R.id.Btn_getShortMessageVerifyNum);
		AppDriver.waitUntil("the SMS", () -> !pay.findViewById(R.id.Btn_getShortMessageVerifyNum).isEnabled());
		shadowOf(pay).setCurrentFocus(pay.findViewById(R.id.EditText_shortMessageVerifyNum));
		AppDriver.type(pay, R.id.EditText_shortMessageVerifyNum, seed().smsCodes.get("13800000002"));
		AppDriver.click(pay, R.id.Btn_confirmPay);
		GridView keys = pay.findViewById(R.id.gv_keybord);
		for (int i = 0; i < 6; i++) {
			keys.performItemClick(null, i, i);
		}
		AppDriver.waitUntil("the payment's end", () -> dialogMessage().contains("支付成功！"));
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		RegisterHistoryListsShow history = AppDriver.waitForTop(controller, RegisterHistoryListsShow.class);
		AppDriver.waitUntil("the paid appointment", () -> row(history.findViewById(R.id.return_list), "预约成功") >= 0);
		RegisterHistoryPeopleInfo paid = openAppointment(history, "吴涛");
		assertEquals("预约成功", text(paid, R.id.orderstatusView));
		// After payment the appointment can be cancelled.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.cancel_btn).getVisibility());
	}

	@Test
	public void withoutVisitPeopleTheNumberCannotBeTaken() {
		openHub("5301000001", "123456");
		// the person service doesn't know this name, so no visit people come back
		Constant.userInfMap.put("aac003", "张三");
		// A minimal slot under putnext opens ReservationList directly, skipping the hospital,
		// department and doctor pages.
		HashMap<String, Object> slot = new HashMap<String, Object>();
		slot.put("hospid", "530101");
		slot.put("scheduletype", "2");
		Bundle bundle = new Bundle();
		bundle.putSerializable("putnext", slot);
		SimpleActivityLaunchManager.getInstance().lanunch(ReservationList.class, bundle);
		ReservationList reservation = AppDriver.waitForTop(controller, ReservationList.class);
		// The server's answer for the unknown name appears in a dialog, and closing it leaves no
		// visit person selected.
		AppDriver.waitUntil("the people", () -> dialogMessage().contains("未查询到该参保人信息"));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.click(reservation, R.id.Btn_holdNum);
		assertTrue(dialogMessage().contains("请选择就诊人！"));
	}
}
