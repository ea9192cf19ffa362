/*
 * Robolectric tests of paying outpatient prescriptions against the server from AppDriver.server().
 * A typical run logs in, picks a hospital and a person, waits for that person's visits, opens a
 * visit's prescriptions, ticks one, picks the card-less pay type and enters the SMS code and PIN,
 * and the run ends in a result dialog. controller, set by openFromHome or by the test itself, is
 * the root that waitForTop looks under. Several helpers are static and package-visible, so other
 * classes in the package can call them. tearDown puts the server's payPlatform.paid flag back to
 * false, because one test sets it to true on the shared server.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.BookingTest.clickRow;
import static com.neusoft.sihelper.BookingTest.dialogMessage;
import static com.neusoft.sihelper.BookingTest.pressDialog;
import static com.neusoft.sihelper.BookingTest.row;
import static com.neusoft.sihelper.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.hospitalFee.BindTreatmentCard;
import com.neusoft.hrssapp.hospitalFee.DoctorAdviceInfo;
import com.neusoft.hrssapp.hospitalFee.HospitalList;
import com.neusoft.hrssapp.hospitalFee.OutpatientList;
import com.neusoft.hrssapp.hospitalFee.PrescriptionList;
import com.neusoft.hrssapp.hospitalFee.SelectPayTypeForHospitalFeePay;
import com.neusoft.hrssapp.hospitalFee.SelectVisitPeopleForHospitalFeePay;
import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;
import com.neusoft.hrssapp.registration.PayWithoutCardCommon;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paying outpatient prescriptions. */
@RunWith(RobolectricTestRunner.class)
public class ClinicFeeTest {
	/**
	 * The launched root activity. Every wait for the top page reads it, so it must be set before
	 * any helper that waits.
	 */
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
	}

	@After
	public void tearDown() throws Exception {
		// This runs after every test, pass or fail, so the paid flag that one test sets cannot
		// make later payments succeed.
		AppDriver.server().payPlatform.paid = false;
	}

	/** Logs in and opens 门诊缴费 from the home grid. */
	private HospitalList openFromHome(String card, String pin) {
		controller = AppDriver.launch();
		MainPageActivityGroup main = LoginTest.logIn(controller, card, pin);
		Activity home = main.getLocalActivityManager().getActivity("mainpageActivity");
		GridView grid = home.findViewById(R.id.gridView1);
		AppDriver.waitUntil("the grid", () -> grid.getAdapter() != null);
		// Cell 5 of the home grid is the 门诊缴费 entry. The click goes to the image view inside the
		// cell's freshly built view, not to the grid as an item click, and the grid's adapter must
		// exist before getView is called.
		grid.getAdapter().getView(5, null, grid).findViewById(R.id.iv_app_center_item_image).performClick();
		return AppDriver.waitForTop(controller, HospitalList.class);
	}

	private SelectVisitPeopleForHospitalFeePay pickHospital(HospitalList hospitals, String name) {
		AdapterView<?> list = hospitals.findViewById(R.id.hoslist);
		// row() gives a negative position until the named hospital is listed, so the wait ends
		// once the row is present.
		AppDriver.waitUntil("the hospitals", () -> row(list, name) >= 0);
		clickRow(list, name);
		return AppDriver.waitForTop(controller, SelectVisitPeopleForHospitalFeePay.class);
	}

	private void pickPerson(SelectVisitPeopleForHospitalFeePay people, String name) {
		GridView grid = people.findViewById(R.id.select_grid_member);
		AppDriver.waitUntil("the people", () -> row(grid, name) >= 0);
		// Unlike pickHospital, this waits for no next screen, because what follows differs: the
		// visit list, or the card binding screen when the person has no card at that hospital.
		clickRow(grid, name);
	}

	/** The text of one view of each data row of the list. */
	static List<String> column(AdapterView<?> list, int id) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// A list with header or footer views wraps its adapter. Unwrapping makes index 0 the
			// first data row, so headers and footers are left out.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh and the TextView with the given id is read, so every
			// data row must contain that id.
			out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	static void waitVisits(AdapterView<?> list, String... depts) {
		// With no depts, this waits for an empty visit list, as after a filter that matches no
		// visit.
		AppDriver.waitUntil("the visits " + Arrays.toString(depts), () -> column(list, R.id.DeptName).equals(Arrays.asList(depts)));
	}

	static String rowText(AdapterView<?> list, String text) {
		int position = row(list, text);
		// Returns an empty string when no row shows the text, so a contains check on it fails
		// instead of throwing.
		return position < 0 ? "" : AppDriver.describe(list.getAdapter().getView(position, null, list));
	}

	/** Ticks the box of the prescription's row. */
	static void tick(AdapterView<?> list, String prescriptionno) {
		// The click goes to the tick box of a freshly built row view. idle lets the tick or the
		// toast it causes settle before the caller checks.
		list.getAdapter().getView(row(list, prescriptionno), null, list).findViewById(R.id.click_btn).performClick();
		AppDriver.idle();
	}

	/** Opens a visit's prescriptions and waits for the one named. */
	private PrescriptionList openVisit(OutpatientList visits, String dept, String prescriptionno) {
		clickRow(visits.findViewById(R.id.paymentlist), dept);
		PrescriptionList prescriptions = AppDriver.waitForTop(controller, PrescriptionList.class);
		// The prescription list fills in from its own reply, so the wait is on the named
		// prescription's row.
		AppDriver.waitUntil("the prescriptions", () -> row(prescriptions.findViewById(R.id.yzlist), prescriptionno) >= 0);
		return prescriptions;
	}

	/** Ticks the prescription and asks to pay it. */
	private SelectPayTypeForHospitalFeePay openPayType(PrescriptionList prescriptions, String prescriptionno) {
		// Ticking has to come first: go_pay with nothing ticked only toasts 请先选择要支付的处方！.
		tick(prescriptions.findViewById(R.id.yzlist), prescriptionno);
		AppDriver.click(prescriptions, R.id.go_pay);
		return AppDriver.waitForTop(controller, SelectPayTypeForHospitalFeePay.class);
	}

	/** Picks the card-less pay type (the only one the prescriptions offer) and clicks 缴费. */
	static void payCardless(SelectPayTypeForHospitalFeePay payType) {
		GridView types = payType.findViewById(R.id.GridView_payType);
		// The count check fails the test if the grid offers any pay type besides the card-less
		// one, which sits at position 0.
		assertEquals(1, types.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		AppDriver.click(payType, R.id.Btn_pay);
	}

	/** Asks for the SMS code, types it and the PIN, and waits for the result dialog. */
	static void payWithSmsAndPin(PayWithoutCardCommon pay, String phone) throws Exception {
		AppDriver.click(pay, R.id.Btn_getShortMessageVerifyNum);
		// The SMS button turns disabled once the code request has gone out. After that, the code
		// can be read from the seed's smsCodes for this phone.
		AppDriver.waitUntil("the SMS", () -> !pay.findViewById(R.id.Btn_getShortMessageVerifyNum).isEnabled());
		shadowOf(pay).setCurrentFocus(pay.findViewById(R.id.EditText_shortMessageVerifyNum));
		AppDriver.type(pay, R.id.EditText_shortMessageVerifyNum, AppDriver.server().seed.smsCodes.get(phone));
		AppDriver.click(pay, R.id.Btn_confirmPay);
		GridView keys = pay.findViewById(R.id.gv_keybord);
		for (int i = 0; i < 6; i++) {
			// Six item clicks at positions 0 to 5 on the on-screen keyboard enter the six-digit
			// PIN. No view is passed, only the positions.
			keys.performItemClick(null, i, i);
		}
		// The result dialog's message carries 支付结果 on both success and failure, so callers check
		// which outcome it was afterwards.
		AppDriver.waitUntil("the payment's end", () -> dialogMessage().contains("支付结果"));
	}

	@Test
	public void payAPrescriptionOfLastMonthAfterBindingMyCardAndThePaymentEndsUnpaid() throws Exception {
		// The logged-in person has no card at this hospital yet, so choosing them leads to the
		// binding screen rather than the visit list.
		SelectVisitPeopleForHospitalFeePay people = pickHospital(openFromHome("5301000001", "123456"), "云大医院");
		pickPerson(people, "我-张伟");
		// no card at this hospital yet: bind the one I have
		AppDriver.waitUntil("the card screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		BindTreatmentCard card = BookingTest.started(BindTreatmentCard.class);
		assertEquals("云大医院", text(card, R.id.hospnameView));
		AppDriver.click(card, R.id.bingdingView);
		assertEquals("请输入就诊卡号", AppDriver.lastToast());
		AppDriver.type(card, R.id.outpatientIdView, "YD00001001");
		AppDriver.click(card, R.id.bingdingView);
		AppDriver.waitUntil("the binding", card::isFinishing);
		// The finished binding screen's result is handed back to the people screen with the value
		// 2, after which the visit list opens.
		BookingTest.deliverResult(people, 2, card);

		OutpatientList visits = AppDriver.waitForTop(controller, OutpatientList.class);
		AdapterView<?> list = visits.findViewById(R.id.paymentlist);
		waitVisits(list, "内科");
		AppDriver.click(visits, R.id.month);
		// By default only 内科 shows. The month filter adds 皮肤科, and the unpaid filter narrows the
		// list back to 内科, which is marked 未缴费.
		waitVisits(list, "内科", "皮肤科");
		AppDriver.click(visits, R.id.nopayment);
		waitVisits(list, "内科");
		assertTrue(rowText(list, "内科").contains("未缴费"));

		PrescriptionList prescriptions = openVisit(visits, "内科", "CF0001001");
		AdapterView<?> rx = prescriptions.findViewById(R.id.yzlist);
		// The amount and the paid state are separate text views, so describe's output has a line
		// break and a "[text] " mark between them.
		assertTrue(rowText(rx, "CF0001001").contains("46.80元\n[text] 未支付"));
		AppDriver.click(prescriptions, R.id.go_pay);
		assertEquals("请先选择要支付的处方！", AppDriver.lastToast());
		tick(rx, "CF0001002");
		// Ticking the already paid CF0001002 only toasts. The later pay-type page still shows
		// 46.80元, which is CF0001001's amount alone.
		assertEquals("该处方已支付！点击可查看详情！", AppDriver.lastToast());

		clickRow(rx, "CF0001001");
		DoctorAdviceInfo info = AppDriver.waitForTop(controller, DoctorAdviceInfo.class);
		AdapterView<?> items = info.findViewById(R.id.advice_info_list);
		assertEquals(Arrays.asList("阿莫西林胶囊", "复方甘草片", "雾化吸入"), column(items, R.id.hoschargeproname));
		// Clicking the row body, not its tick box, opens the items. 25.00 + 6.80 + 15.00 = 46.80,
		// the prescription's total. The akc255 field stays hidden while the prescription is
		// unpaid.
		assertEquals(Arrays.asList("25.00", "6.80", "15.00"), column(items, R.id.amount));
		assertEquals(View.GONE, info.findViewById(R.id.akc255).getVisibility());
		SimpleActivityLaunchManager.getInstance().pop();
		AppDriver.waitForTop(controller, PrescriptionList.class);

		SelectPayTypeForHospitalFeePay payType = openPayType(prescriptions, "CF0001001");
		assertEquals("46.80元", text(payType, R.id.TextView_totalFee));
		AppDriver.click(payType, R.id.Btn_pay);
		// Pressing 缴费 before a pay type is picked brings up a dialog that asks for one.
		assertTrue(dialogMessage().contains("请选择支付方式！"));
		payCardless(payType);
		PayWithoutCardCommon pay = AppDriver.waitForTop(controller, PayWithoutCardCommon.class);
		AppDriver.waitUntil("the pay order", () -> text(pay, R.id.TextView_orderFee).equals("46.80元"));
		payWithSmsAndPin(pay, "13800000001");
		// With payPlatform.paid false the payment ends in 支付失败！. The dialog's negative button
		// returns to the prescription list, which reloads, toasts the same failure and keeps the
		// row 未支付.
		assertTrue(dialogMessage().contains("支付失败！"));
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.waitUntil("back on the prescriptions", () -> AppDriver.top(controller) == prescriptions);
		AppDriver.waitUntil("the reload", () -> "支付失败！".equals(AppDriver.lastToast()) && row(rx, "CF0001001") >= 0);
		assertTrue(rowText(rx, "CF0001001").contains("未支付"));
	}

	/** A hospital of the second page opens; a person with no card there is told so and asked to bind one. */
	@Test
	public void aHospitalOfTheSecondPageOpensAndTellsThatThePersonHasNoCardThere() throws Exception {
		JSONArray seeded = AppDriver.server().seed.data.getJSONObject("booking").getJSONArray("hospitals");
		int count = seeded.length();
		for (int i = count; i < 12; i++) {
			// The seeded hospitals are padded up to 12 with copies of the first, each with a new
			// id, name and latitude. For example, i = 11 gives hospid 990011, name 远郊医院11 and lat
			// 37. The seed is shared, so the finally block trims it back.
			seeded.put(new JSONObject(seeded.getJSONObject(0).toString()).put("hospid", "9900" + i).put("hospname", "远郊医院" + i)
					.put("lat", String.valueOf(26 + i)));
		}
		try {
			HospitalList hospitals = openFromHome("5301000001", "123456");
			XListView list = hospitals.findViewById(R.id.hoslist);
			// A row named 远郊医院9 marks the first page as loaded. more() then loads the next page,
			// where 远郊医院11 is picked.
			AppDriver.waitUntil("the first page", () -> row(list, "远郊医院9") >= 0);
			CatalogueTest.more(list);
			pickPerson(pickHospital(hospitals, "远郊医院11"), "我-张伟");
			// The person has no card at this hospital, so a toast tells them and the binding
			// screen opens with this hospital's name.
			AppDriver.waitUntil("the notice", () -> "该就诊人在本医院还没有就诊卡".equals(AppDriver.lastToast()));
			assertEquals("远郊医院11", text(BookingTest.started(BindTreatmentCard.class), R.id.hospnameView));
		} finally {
			while (seeded.length() > count) {
				// Removing at index count over and over drops the added copies from the end and
				// leaves the seeded entries untouched.
				seeded.remove(count);
			}
		}
	}

	@Test
	public void visitsAreFilteredByPeriodAndPaidState() {
		controller = AppDriver.launch();
		LoginTest.logIn(controller, "5301000001", "123456");
		Bundle card = new Bundle();
		card.putString("hospid", "000001");
		card.putString("hospname", "云大医院");
		card.putString("outpatientid", "YD00001001");
		card.putString("outpatientname", "张伟");
		// OutpatientList is started directly with the hospital and card fields in its bundle,
		// which skips the hospital and person choice.
		SimpleActivityLaunchManager.getInstance().lanunch(OutpatientList.class, card);
		OutpatientList visits = AppDriver.waitForTop(controller, OutpatientList.class);
		AdapterView<?> list = visits.findViewById(R.id.paymentlist);
		waitVisits(list, "内科");
		AppDriver.click(visits, R.id.payment);
		// The paid filter alone finds no visit and toasts that the period has no records.
		waitVisits(list);
		assertEquals("该时间段内没有门诊记录", AppDriver.lastToast());
		AppDriver.click(visits, R.id.month6);
		// The period and paid-state buttons combine. Six months plus paid gives 皮肤科 and 骨科, three
		// months plus paid gives 皮肤科, and three months plus unpaid gives 内科 and 眼科.
		waitVisits(list, "皮肤科", "骨科");
		assertEquals(Arrays.asList("已缴费", "已缴费"), column(list, R.id.clinicPayStatus));
		AppDriver.click(visits, R.id.month3);
		waitVisits(list, "皮肤科");
		AppDriver.click(visits, R.id.nopayment);
		waitVisits(list, "内科", "眼科");
		AppDriver.click(visits, R.id.month);
		waitVisits(list, "内科");
		AppDriver.click(visits, R.id.isdefault);
		// isdefault drops the paid-state filter and keeps the one-month period, so both states
		// show: 内科 and 皮肤科.
		waitVisits(list, "内科", "皮肤科");
	}

	@Test
	public void aPrescriptionThePlatformPaidShowsPaidAndCannotBePaidAgain() throws Exception {
		// The flag makes the pay platform report success. tearDown puts it back.
		AppDriver.server().payPlatform.paid = true;
		controller = AppDriver.launch();
		MainPageActivityGroup main = LoginTest.logIn(controller, "5301000002", "654321");
		// This path reaches the hospital list through the hub's hospital fee button instead of the
		// home grid.
		AppDriver.click(main.getLocalActivityManager().getActivity("utilActivity1"), R.id.Btn_ydhjy);
		AppDriver.click(AppDriver.waitForTop(controller, MobilizeHospitalizeMain.class), R.id.Btn_hospitalfee);
		pickPerson(pickHospital(AppDriver.waitForTop(controller, HospitalList.class), "云大医院"), "我-李娜");
		OutpatientList visits = AppDriver.waitForTop(controller, OutpatientList.class);
		waitVisits(visits.findViewById(R.id.paymentlist), "眼科");
		PrescriptionList prescriptions = openVisit(visits, "眼科", "CF0002001");
		payCardless(openPayType(prescriptions, "CF0002001"));
		PayWithoutCardCommon pay = AppDriver.waitForTop(controller, PayWithoutCardCommon.class);
		AppDriver.waitUntil("the pay order", () -> text(pay, R.id.TextView_orderFee).equals("45.60元"));
		payWithSmsAndPin(pay, "13800000002");
		assertTrue(dialogMessage().contains("支付成功！"));
		pressDialog(DialogInterface.BUTTON_NEGATIVE);

		AdapterView<?> rx = prescriptions.findViewById(R.id.yzlist);
		// After a successful payment the list reloads and the row reads 已支付 with the 医保电子支付
		// channel. Ticking the row again only toasts.
		AppDriver.waitUntil("the paid prescription", () -> rowText(rx, "CF0002001").contains("已支付\n[text] 医保电子支付"));
		tick(rx, "CF0002001");
		assertEquals("该处方已支付！点击可查看详情！", AppDriver.lastToast());
		clickRow(rx, "CF0002001");
		DoctorAdviceInfo info = AppDriver.waitForTop(controller, DoctorAdviceInfo.class);
		assertEquals("27.60元", text(info, R.id.akc255));
		// The paid detail splits the amount: 27.60 + 18.00 = 45.60, the order total shown on the
		// pay screen. The akc255 title now shows, and the invoice number starts with FPC.
		assertEquals("18.00元", text(info, R.id.akc260));
		assertEquals(View.VISIBLE, info.findViewById(R.id.title_akc255).getVisibility());
		assertTrue(text(info, R.id.invoicenum).startsWith("FPC"));
		SimpleActivityLaunchManager.getInstance().pop();
		// Going back from the prescriptions reaches the visits, whose row then reads 已缴费.
		AppDriver.waitForTop(controller, PrescriptionList.class).backKeyDownEvent();
		AppDriver.waitForTop(controller, OutpatientList.class);
		AppDriver.waitUntil("the paid visit", () -> rowText(visits.findViewById(R.id.paymentlist), "眼科").contains("已缴费"));
	}

	/** Dismisses the dialog, clicks 缴费 again and returns the message of the dialog that shows at once. */
	private String payAgainAtOnce(SelectPayTypeForHospitalFeePay payType) {
		// Dismissing the old dialog first means getLatestAlertDialog after the click returns the
		// new one. The check that it is showing, done before any idle or wait, shows that the
		// refusal appears at once.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AppDriver.click(payType, R.id.Btn_pay);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void withoutCardlessPaymentOrEnoughBalanceThatPayTypeIsRefused() {
		// This hospital refuses two different people for two reasons: first a balance too low for
		// the logged-in person, then a family member whose e-payment is not opened.
		SelectVisitPeopleForHospitalFeePay people = pickHospital(openFromHome("5301000002", "654321"), "昆明市翠湖医院");
		pickPerson(people, "我-李娜");
		OutpatientList visits = AppDriver.waitForTop(controller, OutpatientList.class);
		waitVisits(visits.findViewById(R.id.paymentlist), "内科");
		SelectPayTypeForHospitalFeePay payType = openPayType(openVisit(visits, "内科", "CF0002101"), "CF0002101");
		payCardless(payType);
		String balance = "李娜的医保卡余额不足，请选择其它支付方式！";
		AppDriver.waitUntil("the refusal", () -> dialogMessage().contains(balance));
		assertEquals(balance, payAgainAtOnce(payType));

		// Three pops leave the pay-type, prescription and visit pages, landing on the people
		// screen where the next person is chosen.
		for (int i = 0; i < 3; i++) {
			SimpleActivityLaunchManager.getInstance().pop();
			AppDriver.idle();
		}
		pickPerson(AppDriver.waitForTop(controller, SelectVisitPeopleForHospitalFeePay.class), "刘秀英");
		visits = AppDriver.waitForTop(controller, OutpatientList.class);
		waitVisits(visits.findViewById(R.id.paymentlist), "内科");
		payType = openPayType(openVisit(visits, "内科", "CF0001901"), "CF0001901");
		payCardless(payType);
		String notOpened = "刘秀英的医保电子支付功能未开通";
		AppDriver.waitUntil("the refusal", () -> dialogMessage().contains(notOpened));
		// startsWith is used because the refusal message continues after this phrase.
		assertTrue(payAgainAtOnce(payType).startsWith(notOpened));
	}
}
