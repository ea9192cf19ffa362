/*
 * Drives the mine tab against the test server through AppDriver, for a logged-in person and for a
 * guest. Each test logs in with LoginTest.logIn, presses a button on the tab, waits for the page
 * it starts to be on top, then polls that page's views until the server's data shows. Pages hosted
 * inside an ActivityGroup are reached by their local-activity ids. The list helpers look past the
 * header/footer wrapper to the data rows, and all of them expect the list's id to be listView1.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.AppDriver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.MineActivity;
import com.neusoft.sihelper.mine.IncomeListActivity;
import com.neusoft.sihelper.mine.MyTMBListActivity;
import com.neusoft.sihelper.mine.baseInfo.BaseInfoActivityGroup;
import com.neusoft.sihelper.mine.purchInfo.PurchaseActivityGroup;
import com.neusoft.sihelper.mine.record.SelectOrgActivity;
import com.neusoft.sihelper.mine.record.UpdateYDRecordActivity;
import com.neusoft.sihelper.mine.record.YDRecordActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: balance, personal/account/contribution info, credits, chronic diseases, spending, out-of-area record. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * The launched root activity; AppDriver.waitForTop and LoginTest.logIn are given it to find
	 * whichever page is currently on top.
	 */
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
		// Constant.orgdata is static, so it outlives a single test; clearing it here means every
		// test starts with no stored centres.
		Constant.orgdata.clear();
		controller = AppDriver.launch();
	}

	/** Logs in and returns the mine tab. */
	private Activity mine(String card, String pin) {
		MainPageActivityGroup group = LoginTest.logIn(controller, card, pin);
		// Returns the tab page registered under mineActivity1 as soon as login finishes, before
		// its data has loaded, so callers poll its views rather than read them at once.
		return group.getLocalActivityManager().getActivity("mineActivity1");
	}

	/**
	 * LocalActivityManager.getActivity returns null for a page that has not been started, which is
	 * why callers first click the button that starts it.
	 */
	private static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	private static ListAdapter rows(Activity activity) {
		// The ListView wraps its adapter in a HeaderViewListAdapter because it has header and
		// footer views; unwrapping it leaves only the data rows, so counts taken here leave out
		// the load-more footer.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.listView1)).getAdapter()).getWrappedAdapter();
	}

	/** What row i of the list shows. */
	private static String row(Activity activity, int i) {
		// Builds a fresh view for row i from the adapter instead of reading a laid-out child, so
		// rows that are off screen can be checked as well.
		return AppDriver.describe(rows(activity).getView(i, null, (ListView) activity.findViewById(R.id.listView1)));
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Works on the outer adapter, where the footer is the last position, so getCount() - 1 is
		// the load-more view rather than a data row.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static void waitForRows(Activity activity, int count) {
		// Waits for an exact count, so a page that loads more rows than expected does not meet the
		// condition.
		AppDriver.waitUntil(count + " rows", () -> rows(activity).getCount() == count);
	}

	@Test
	public void balanceAndTheThreeInfoTabs() {
		Activity mine = mine("5301000001", "123456");
		// The balance is filled in after login finishes, so the test waits for it before checking
		// the name shown beside it.
		AppDriver.waitUntil("balance", () -> "账户余额:3268.45元".equals(text(mine, R.id.yue)));
		assertEquals("张伟", text(mine, R.id.usertext));

		AppDriver.click(mine, R.id.btn1);
		BaseInfoActivityGroup info = AppDriver.waitForTop(controller, BaseInfoActivityGroup.class);
		Activity base = child(info, "BaseInfoActivity");
		// The base-info fields are shown with a trailing space, so the expected values here carry
		// one too.
		AppDriver.waitUntil("base info", () -> "张伟 ".equals(text(base, R.id.tv_aac003)));
		assertEquals("男 ", text(base, R.id.tv_aac004));
		assertEquals("530102198003150011 ", text(base, R.id.tv_aac002));
		assertEquals("是 ", text(base, R.id.tv_is_tmb));

		// The tab buttons live on the group, not on the child page, so the click goes to info and
		// the new child is then looked up by its id.
		AppDriver.click(info, R.id.bt_mine_account);
		Activity account = child(info, "AccountInfoActivity");
		AppDriver.waitUntil("account info", () -> "3268.45".equals(text(account, R.id.tv_akc087)));
		assertEquals("1488.00", text(account, R.id.tv_income));
		assertEquals("1374.40", text(account, R.id.tv_payout));
		assertEquals("114", text(account, R.id.tv_totalMonth));

		AppDriver.click(info, R.id.bt_mine_payment);
		Activity payment = child(info, "PaymentInfoActivity");
		// The first page holds five payments; one load-more adds two, so the list grows to seven
		// and row 6 comes from the second page.
		waitForRows(payment, 5);
		assertTrue(row(payment, 0).contains("202401") && row(payment, 0).contains("昆明市第一中学"));
		loadMore(payment);
		waitForRows(payment, 7);
		assertTrue(row(payment, 6).contains("201507"));
	}

	@Test
	public void accountCreditsPageByFive() {
		AppDriver.click(mine("5301000001", "123456"), R.id.btn4);
		IncomeListActivity income = AppDriver.waitForTop(controller, IncomeListActivity.class);
		waitForRows(income, 5);
		// Credits come five to a page: the first load shows 5, one load-more brings the total to
		// 6, and a further load-more has nothing left and shows the end-of-data toast.
		assertTrue(row(income, 0).contains("2024-06-10") && row(income, 0).contains("248.00"));
		loadMore(income);
		waitForRows(income, 6);
		loadMore(income);
		assertTrue(ShadowToast.showedToast("已加载全部数据"));
	}

	@Test
	public void chronicDiseaseRegistrations() {
		AppDriver.click(mine("5301000001", "123456"), R.id.btn5);
		MyTMBListActivity tmb = AppDriver.waitForTop(controller, MyTMBListActivity.class);
		waitForRows(tmb, 2);
		assertEquals("张伟 ", text(tmb, R.id.tv_aac003));
		assertEquals("5301000001 ", text(tmb, R.id.tv_aac001));
		assertTrue(row(tmb, 0).contains("高血压"));
		// With registrations on record the tmbxs view stays GONE; emptyListsShowTheirMessages
		// checks that it becomes VISIBLE when there are none.
		assertEquals(View.GONE, tmb.findViewById(R.id.tmbxs).getVisibility());
	}

	@Test
	public void spendingAtPharmaciesClinicsAndHospitals() {
		AppDriver.click(mine("5301000001", "123456"), R.id.btn6);
		PurchaseActivityGroup purchases = AppDriver.waitForTop(controller, PurchaseActivityGroup.class);
		Activity drugstore = child(purchases, "DrugstorePurchasesActivity");
		waitForRows(drugstore, 5);
		assertTrue(row(drugstore, 0).contains("一心堂药业(东风西路店)") && row(drugstore, 0).contains("86.50"));
		loadMore(drugstore);
		waitForRows(drugstore, 7);
		// Row 6 exists only after the second page has loaded.
		assertTrue(row(drugstore, 6).contains("异地"));

		AppDriver.click(purchases, R.id.bt_clinic);
		Activity clinic = child(purchases, "ClinicPurchasesActivity");
		waitForRows(clinic, 3);
		assertTrue(row(clinic, 1).contains("门诊特殊病") && row(clinic, 1).contains("550.00"));

		AppDriver.click(purchases, R.id.bt_hospital);
		Activity hospital = child(purchases, "HospitalPurchasesActivity");
		waitForRows(hospital, 1);
		assertTrue(row(hospital, 0).contains("2023-11-02") && row(hospital, 0).contains("8650.00"));
	}

	/** Opens the record of the logged-in person, then its change page. */
	private UpdateYDRecordActivity openRecord(Activity mine, String area) {
		// The area is waited for so that the record has loaded before its change page is opened
		// from it.
		AppDriver.click(mine, R.id.beian);
		YDRecordActivity record = AppDriver.waitForTop(controller, YDRecordActivity.class);
		AppDriver.waitUntil("the record", () -> area.equals(text(record, R.id.area)));
		AppDriver.click(record, R.id.btn_goupdate);
		return AppDriver.waitForTop(controller, UpdateYDRecordActivity.class);
	}

	private void pickCentre(UpdateYDRecordActivity update, String name) {
		AppDriver.click(update, R.id.select_org);
		SelectOrgActivity select = AppDriver.waitForTop(controller, SelectOrgActivity.class);
		ListView tree = (ListView) select.findViewById(R.id.org_tree);
		// The centre tree fills in the background; the loop then finds the first row whose shown
		// text contains the name and clicks it, passing the position as both position and id. If
		// no row matches, nothing is clicked and the wait below never succeeds.
		AppDriver.waitUntil("the centres", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			View row = tree.getAdapter().getView(i, null, tree);
			if (AppDriver.describe(row).contains(name)) {
				tree.performItemClick(row, i, i);
				break;
			}
		}
		// Picking a centre closes the picker; the change page has to be back on top and show the
		// picked name before the caller goes on.
		AppDriver.waitForTop(controller, UpdateYDRecordActivity.class);
		AppDriver.waitUntil("the picked centre", () -> name.equals(text(update, R.id.select_org)));
	}

	@Test
	public void changeTheOutOfAreaRecordToAnotherCentre() {
		Activity mine = mine("5301000002", "654321");
		// The change page opens with the record's current centre already selected.
		UpdateYDRecordActivity update = openRecord(mine, "广东省社会保险基金管理局");
		assertEquals("广东省社会保险基金管理局", text(update, R.id.select_org));
		pickCentre(update, "四川省医疗保险管理局");

		AppDriver.click(update, R.id.begintime);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 8 appears on the page as the ninth
		// month.
		dialog.updateDate(2024, 8, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's date-set callback run before the field is read.
		AppDriver.idle();
		assertEquals("2024-09-15", text(update, R.id.begintime));
		AppDriver.click(update, R.id.btn_update);
		// A successful change returns to the main page group.
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		assertTrue(ShadowToast.showedToast("变更成功"));

		AppDriver.click(mine, R.id.beian);
		YDRecordActivity record = AppDriver.waitForTop(controller, YDRecordActivity.class);
		AppDriver.waitUntil("the changed record", () -> "四川省医疗保险管理局".equals(text(record, R.id.area)));
		// The end date shown is one year after the new start, less one day.
		assertEquals("2024年09月15日", text(record, R.id.begintime));
		assertEquals("2025年09月14日", text(record, R.id.endtime));
	}

	@Test
	public void aChangeNeedsACentreAndADay() {
		UpdateYDRecordActivity update = openRecord(mine("5301000001", "123456"), "成都市医疗保险管理局");
		// Nothing has been picked yet, so the first refusal is for the missing centre; after a
		// centre is picked the second refusal is for the missing start day.
		AppDriver.click(update, R.id.btn_update);
		AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("请选择备案地区"));
		pickCentre(update, "云南省医疗保险中心");
		AppDriver.click(update, R.id.btn_update);
		AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("请选择开始时间"));
		// A refused change leaves the change page on top.
		assertTrue(AppDriver.top(controller) == update);
	}

	@Test
	public void theOlderGridOpensTheSamePages() {
		mine("5301000001", "123456");
		// MineActivity is not reached from the tabs, so it is started directly through the launch
		// manager.
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivity.class, null);
		MineActivity grid = AppDriver.waitForTop(controller, MineActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.gridView1);
		AppDriver.waitUntil("the grid", () -> cells.getAdapter() != null && cells.getAdapter().getCount() == 6);
		// Cell 4 opens a popup rather than a page, so the test reads the latest popup's text; cell
		// 1 opens the credits list.
		cells.performItemClick(null, 4, 4);
		AppDriver.idle();
		assertTrue(AppDriver.describe(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("即将上线"));
		cells.performItemClick(null, 1, 1);
		waitForRows(AppDriver.waitForTop(controller, IncomeListActivity.class), 5);
	}

	@Test
	public void loggedOutEachPageShowsTheLoginNotice() {
		// Skips the login from the login page, so every page below is seen as a guest.
		AppDriver.click(AppDriver.waitForTop(controller, com.neusoft.sihelper.login.LoginActivity.class), R.id.button1);
		MainPageActivityGroup group = AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		Activity mine = group.getLocalActivityManager().getActivity("mineActivity1");
		int[] buttons = { R.id.btn1, R.id.btn4, R.id.btn5, R.id.btn6, R.id.beian };
		Class<?>[] pages = { BaseInfoActivityGroup.class, IncomeListActivity.class, MyTMBListActivity.class,
				PurchaseActivityGroup.class, YDRecordActivity.class };
		// buttons[i] is paired with pages[i]; after each page shows its login notice, the test
		// pops back to the main group so the next button is pressed from the same starting point.
		for (int i = 0; i < buttons.length; i++) {
			AppDriver.click(mine, buttons[i]);
			Activity page = AppDriver.waitForTop(controller, pages[i].asSubclass(Activity.class));
			assertTrue(AppDriver.describe(page.getWindow().getDecorView()).contains("去登录"));
			((BaseActivity) mine).popToActivity(MainPageActivityGroup.class);
			AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		}
		// With nobody logged in, the balance shows a placeholder instead of an amount.
		assertEquals("账户余额:--", text(mine, R.id.yue));
	}

	@Test
	public void emptyListsShowTheirMessages() {
		// This person has neither credits nor registrations, so both lists stay empty and show
		// their own messages.
		Activity mine = mine("5301000002", "654321");
		AppDriver.click(mine, R.id.btn4);
		AppDriver.waitForTop(controller, IncomeListActivity.class);
		AppDriver.waitUntil("no credits", () -> ShadowToast.showedToast("没有划入明细"));
		((BaseActivity) mine).popToActivity(MainPageActivityGroup.class);
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		AppDriver.click(mine, R.id.btn5);
		MyTMBListActivity tmb = AppDriver.waitForTop(controller, MyTMBListActivity.class);
		AppDriver.waitUntil("no registrations", () -> ShadowToast.showedToast("没有登记过特慢病信息"));
		assertEquals(View.VISIBLE, tmb.findViewById(R.id.tmbxs).getVisibility());
		assertEquals("李娜 ", text(tmb, R.id.tv_aac003));
	}

	@Test
	public void aWrongPasswordIsRefusedByTheServer() {
		Activity mine = mine("5301000001", "123456");
		// Replaces the stored password after login, so the next request carries a value the server
		// refuses and the credits list stays empty.
		Constant.userInfMap.put("pwd", "0123456789abcdef0123456789abcdef");
		AppDriver.click(mine, R.id.btn4);
		IncomeListActivity income = AppDriver.waitForTop(controller, IncomeListActivity.class);
		AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("身份验证失败，请重新登录"));
		assertEquals(0, rows(income).getCount());

		// the pspenv record service checks the user token md5(aac001 + pwd)
		Constant.pwd = "0123456789abcdef0123456789abcdef";
		// Constant.pwd has just been replaced as well, so the record page's request is refused in
		// the same way.
		income.popToActivity(MainPageActivityGroup.class);
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		AppDriver.click(mine, R.id.beian);
		YDRecordActivity record = AppDriver.waitForTop(controller, YDRecordActivity.class);
		AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("用户身份验证失败，请重新登录"));
		// On refusal the record's area is never filled in and stays empty.
		assertEquals("", text(record, R.id.area));
	}
}
