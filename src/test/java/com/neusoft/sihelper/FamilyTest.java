/*
 * Robolectric tests of family members, the e-payment password, visiting cards and the
 * PayWithoutCard screen, run against the shared server seed. Tests add members, set passwords and
 * add orders straight into seed().data. setUp therefore snapshots the familymembers and
 * paypasswords entries, and tearDown writes them back and removes the one order a test may have
 * added. Each test gets a reset app and a freshly launched controller from setUp. Screens on
 * controller's page stack are awaited with waitForTop, and screens started as plain activities are
 * taken through BookingTest.started.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.BookingTest.clickRow;
import static com.neusoft.sihelper.BookingTest.deliverResult;
import static com.neusoft.sihelper.BookingTest.dialogMessage;
import static com.neusoft.sihelper.BookingTest.pressDialog;
import static com.neusoft.sihelper.BookingTest.started;
import static com.neusoft.sihelper.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;
import com.neusoft.hrssapp.myvisitingcard.MyVisitingCardDetailActivity;
import com.neusoft.hrssapp.myvisitingcard.MyVisitingCardListActivity;
import com.neusoft.hrssapp.myvisitingcard.VisitingCardListActivity;
import com.neusoft.hrssapp.registration.FamilyMemberAdd;
import com.neusoft.hrssapp.registration.FamilyMemberMaintain;
import com.neusoft.hrssapp.registration.FamilyMemberUpdate;
import com.neusoft.hrssapp.registration.PayWithoutCard;
import com.neusoft.hrssapp.registration.ReservationList;
import com.neusoft.hrssapp.registration.ResetPayWithoutCardPwd;
import com.neusoft.hrssapp.registration.SelectRelationship;
import com.neusoft.hrssapp.registration.SelectVisitPeople;
import com.neusoft.sihelper.mainpage.MainPageActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.MD5Util;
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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import javax.imageio.ImageIO;

import stubserver.Seed;

/** Family members, the e-payment password, the e-visiting cards and the older pay screen. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
	private Activity controller;
	/**
	 * A JSON string copy of familymembers. Changes tests make to the live seed objects cannot
	 * alter it.
	 */
	private String families;
	/**
	 * A deep copy of paypasswords, or null when the seed has none. org.json's put with a null
	 * value removes the key, so in that case tearDown leaves no paypasswords entry.
	 */
	private JSONObject passwords;
	/**
	 * The order object a test appended to booking.orders. It stays null unless a test sets it, and
	 * tearDown removes that very object.
	 */
	private JSONObject order;

	/** The family data and pay passwords this class changes go back as they were after each test. */
	@Before
	public void setUp() throws Exception {
		families = seed().data.getJSONObject("familymembers").toString();
		passwords = seed().data.optJSONObject("paypasswords");
		// Copying through toString keeps the snapshot apart from the live object the tests write
		// to.
		passwords = passwords == null ? null : new JSONObject(passwords.toString());
		AppDriver.resetApp();
		// Each test gets its own controller after the reset, so pages from an earlier test do not
		// remain on its stack.
		controller = AppDriver.launch();
	}

	@After
	public void tearDown() throws Exception {
		seed().data.put("familymembers", new JSONObject(families));
		seed().data.put("paypasswords", passwords);
		JSONArray orders = seed().data.getJSONObject("booking").getJSONArray("orders");
		// The comparison is by identity, not content, so only the appended object is removed. The
		// loop runs backward so that a removal does not shift indexes still to be checked, and it
		// does not run at all when order is null.
		for (int i = orders.length() - 1; order != null && i >= 0; i--) {
			if (orders.getJSONObject(i) == order) {
				orders.remove(i);
			}
		}
	}

	static Seed seed() throws Exception {
		// Every test reads and writes this same seed, hence the snapshot in setUp and the restore
		// in tearDown.
		return AppDriver.server().seed;
	}

	private MainPageActivityGroup logIn(String card, String pin) {
		return LoginTest.logIn(controller, card, pin);
	}

	/** Opens the member list from the 互联网＋医保 hub and waits for its rows. */
	private FamilyMemberMaintain openMembers(int rows) {
		// The login is always as the first seeded person. rows is the member count to wait for,
		// and it includes the person's own row.
		MainPageActivityGroup main = logIn("5301000001", "123456");
		AppDriver.click(main.getLocalActivityManager().getActivity("utilActivity1"), R.id.Btn_ydhjy);
		AppDriver.click(AppDriver.waitForTop(controller, MobilizeHospitalizeMain.class), R.id.Btn_familyMember_maintain);
		// The member list is started as a plain activity, so it is taken with started() rather
		// than waitForTop.
		FamilyMemberMaintain maintain = started(FamilyMemberMaintain.class);
		waitRows(maintain, rows);
		return maintain;
	}

	private static void waitRows(FamilyMemberMaintain maintain, int rows) {
		ListView list = maintain.findViewById(R.id.family_list);
		AppDriver.waitUntil(rows + " members", () -> list.getAdapter().getCount() == rows);
	}

	private static View rowView(FamilyMemberMaintain maintain, String name) {
		ListView list = maintain.findViewById(R.id.family_list);
		// Builds a fresh view for the row that shows the name. This is used to read the default
		// mark and the masked phone.
		return list.getAdapter().getView(BookingTest.row(list, name), null, list);
	}

	private static void toasted(String text) {
		AppDriver.waitUntil("toast " + text, () -> text.equals(AppDriver.lastToast()));
	}

	/** The add screen as SelectRelationship starts it, for a father, from the member list. */
	private static FamilyMemberAdd addScreen() {
		HashMap<String, Object> ship = new HashMap<String, Object>();
		ship.put("relationship", "爸爸");
		ship.put("member_type", "01");
		ship.put("frompage", "FamilyMemberMaintain");
		Bundle bundle = new Bundle();
		bundle.putSerializable("shipmap", ship);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberAdd.class).putExtra("ship", bundle);
		// setup() takes the activity through create, start and resume, so the region request is
		// under way when it returns.
		return Robolectric.buildActivity(FamilyMemberAdd.class, intent).setup().get();
	}

	/** Waits for the regions and picks one (the spinner reports it after layout). */
	private static void pickRegion(FamilyMemberAdd add, String name) {
		Spinner regions = add.findViewById(R.id.spn_aab034);
		AppDriver.waitUntil("regions", () -> regions.getAdapter() != null);
		// Each index whose item equals the name is selected. If none matches, the earlier choice
		// stays.
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			if (regions.getAdapter().getItem(i).equals(name)) {
				regions.setSelection(i);
			}
		}
		AppDriver.idle();
	}

	private static void fill(FamilyMemberAdd add, String name, String phone, String id, String sino, String pwd) {
		// The fields are typed in the order the screen checks them.
		AppDriver.type(add, R.id.personnameView, name);
		AppDriver.type(add, R.id.phoneView, phone);
		AppDriver.type(add, R.id.noView, id);
		AppDriver.type(add, R.id.sipersonnoView, sino);
		AppDriver.type(add, R.id.mi_pwdView, pwd);
	}

	@Test
	public void addAMemberMakeThemTheDefaultWhomBookingOffersAndDeleteAnother() throws Exception {
		FamilyMemberMaintain maintain = openMembers(3);
		// The person's own row is marked 我.
		assertTrue(AppDriver.describe(rowView(maintain, "张伟")).contains("我"));
		AppDriver.click(maintain, R.id.add_btn);
		SelectRelationship relations = started(SelectRelationship.class);
		clickRow(relations.findViewById(R.id.gridview), "爸爸");
		FamilyMemberAdd add = started(FamilyMemberAdd.class);
		assertEquals("爸爸", text(add, R.id.shipView));
		pickRegion(add, "昆明");
		// For the Kunming region the card password row is visible. The other test shows that it is
		// hidden outside Kunming.
		assertEquals(View.VISIBLE, add.findViewById(R.id.RelativeLayout_mi_pwdView).getVisibility());
		fill(add, "张建国", "13900000031", "530102195505050031", "5301100031", "246810");
		AppDriver.click(add, R.id.add_btn);
		toasted("添加家庭成员成功");
		// A successful add finishes both the relationship screen and the add screen.
		AppDriver.waitUntil("the add screens closed", () -> add.isFinishing() && relations.isFinishing());
		waitRows(maintain, 4);
		// The phone is masked in the row: 13900000031 shows as 139****0031, keeping the first 3
		// and the last 4 digits.
		assertTrue(AppDriver.describe(rowView(maintain, "张建国")).contains("139****0031"));

		// make him the default visit person
		clickRow(maintain.findViewById(R.id.family_list), "张建国");
		FamilyMemberUpdate update = started(FamilyMemberUpdate.class);
		assertEquals("昆明", text(update, R.id.areaView));
		assertFalse(((CheckBox) update.findViewById(R.id.defaultcheck)).isChecked());
		((CheckBox) update.findViewById(R.id.defaultcheck)).setChecked(true);
		AppDriver.click(update, R.id.save_btn);
		AppDriver.waitUntil("the change", update::isFinishing);
		// The finished update screen's result is handed to the member list with the value 900000.
		// The list then marks the new default.
		deliverResult(maintain, 900000, update);
		// The default mark is the background of falg_imgView. It is set on the new default member
		// and null on the previous default.
		AppDriver.waitUntil("the default mark", () -> ((ImageView) rowView(maintain, "张建国").findViewById(R.id.falg_imgView)).getBackground() != null);
		assertNull(((ImageView) rowView(maintain, "张伟").findViewById(R.id.falg_imgView)).getBackground());
		// the default member can't be edited
		clickRow(maintain.findViewById(R.id.family_list), "张建国");
		assertEquals("不允许修改默认就诊人的信息!", AppDriver.lastToast());
		// Tapping the default member starts no screen: the application's next started activity is
		// null.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// one's own record can't be deleted
		clickRow(maintain.findViewById(R.id.family_list), "张伟");
		// The own record opens, but its delete button is disabled.
		assertFalse(started(FamilyMemberUpdate.class).findViewById(R.id.delete_btn).isEnabled());

		// delete the son after the confirm
		clickRow(maintain.findViewById(R.id.family_list), "张小明");
		FamilyMemberUpdate son = started(FamilyMemberUpdate.class);
		AppDriver.click(son, R.id.delete_btn);
		assertTrue(dialogMessage().contains("你确定要删除该家庭成员吗？"));
		// In this confirm dialog the negative button is the one that goes on with the delete,
		// after which the screen finishes.
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.waitUntil("the delete", son::isFinishing);
		deliverResult(maintain, 900000, son);
		waitRows(maintain, 3);
		assertEquals(-1, BookingTest.row(maintain.findViewById(R.id.family_list), "张小明"));

		// booking offers the new default member
		HashMap<String, Object> slot = new HashMap<String, Object>();
		slot.put("hospid", "530101");
		slot.put("scheduletype", "2");
		Bundle bundle = new Bundle();
		bundle.putSerializable("putnext", slot);
		SimpleActivityLaunchManager.getInstance().lanunch(ReservationList.class, bundle);
		ReservationList reservation = AppDriver.waitForTop(controller, ReservationList.class);
		AppDriver.waitUntil("the default person", () -> text(reservation, R.id.TextView_visitPeople).equals("爸爸-张建国"));
	}

	@Test
	public void theAddScreenChecksEachInputAndTheListAllowsSevenMembers() throws Exception {
		// at most seven members
		JSONArray members = seed().data.getJSONObject("familymembers").getJSONArray("5301000001");
		// The first person's members are padded to 7 with copies that have new ids and names. With
		// the person's own row the list has 8 rows, and add is refused with a toast and no screen
		// started.
		for (int i = members.length(); i < 7; i++) {
			members.put(new JSONObject(members.getJSONObject(0).toString()).put("memberid", "MT" + i).put("membername", "成员" + i));
		}
		FamilyMemberMaintain maintain = openMembers(8);
		AppDriver.click(maintain, R.id.add_btn);
		assertEquals("一个人只允许添加7个家庭成员！", AppDriver.lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// without the region list (the service can't be reached) no region is picked
		String url = Constant.serverURL;
		// serverURL is a static shared by every screen. Pointing it at a local address with no
		// service makes the region request fail, and the finally block restores it even if the
		// click throws.
		Constant.serverURL = "http://127.0.0.1:9";
		try {
			AppDriver.click(addScreen(), R.id.add_btn);
		} finally {
			Constant.serverURL = url;
		}
		assertEquals("请选择家庭成员所属医保中心！", AppDriver.lastToast());

		FamilyMemberAdd add = addScreen();
		pickRegion(add, "昆明");
		// Each step fills all five fields and expects the toast for the first bad one, in the
		// order name, phone, ID, insurance number, password. Each wrong value is one digit short
		// of the value the next step accepts: 10 phone digits against 11, 17 ID characters against
		// 18, 9 insurance digits against 10, and 5 password digits against 6.
		String[][] steps = {
				{ "", "", "", "", "", "请输入姓名或点击图标添加电话联系人！" },
				{ "张建国", "", "", "", "", "请输入联系电话！" },
				{ "张建国", "1390000003", "", "", "", "您输入的联系电话有误，请填写正确的联系电话！" },
				{ "张建国", "13900000031", "", "", "", "请输入身份证号！" },
				{ "张建国", "13900000031", "53010219550505003", "", "", "您输入的身份证号有误，请填写正确的身份证号！" },
				{ "张建国", "13900000031", "530102195505050031", "", "", "请输入医保编号！" },
				{ "张建国", "13900000031", "530102195505050031", "530110003", "", "您输入的医保编号有误，请填写正确的医保编号！" },
				{ "张建国", "13900000031", "530102195505050031", "5301100031", "", "请输入医保卡密码！" },
				{ "张建国", "13900000031", "530102195505050031", "5301100031", "24681", "您输入的医保卡密码有误，请填写正确的医保卡密码！" },
				// the server refuses one's own ID number; the screen stays
				{ "张伟", "13800000001", "530102198003150011", "5301000001", "246810", "不能添加本人为家庭成员" } };
		for (String[] step : steps) {
			fill(add, step[0], step[1], step[2], step[3], step[4]);
			AppDriver.click(add, R.id.add_btn);
			toasted(step[5]);
		}
		// A refusal from the server leaves the add screen open.
		assertFalse(add.isFinishing());
		// outside Kunming the card password is not asked for
		pickRegion(add, "曲靖");
		// The password row is set INVISIBLE, not GONE, for the Qujing region.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.RelativeLayout_mi_pwdView).getVisibility());
	}

	/** Waits for the login screen's tips (the password screen's notice is one of them). */
	private static void waitForTips() {
		// The wait ends when the tips preferences file has the setsipaypwd key, which means the
		// notice text is available.
		AppDriver.waitUntil("the tips", () -> RuntimeEnvironment.getApplication().getSharedPreferences("tips", 0).contains("setsipaypwd"));
	}

	/** Reads the password screen's notice and waits for the person. */
	private static ResetPayWithoutCardPwd passwordScreen(Activity controller, String person) {
		ResetPayWithoutCardPwd page = AppDriver.waitForTop(controller, ResetPayWithoutCardPwd.class);
		assertTrue(dialogMessage().contains("重要提示"));
		// The 重要提示 notice is closed with its positive button before the screen is used. Then the
		// default person is waited for.
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil("the person", () -> text(page, R.id.TextView_visitPeople).equals(person));
		return page;
	}

	private static void requestCode(ResetPayWithoutCardPwd page, String phone) {
		AppDriver.type(page, R.id.EditText_phone, phone);
		AppDriver.click(page, R.id.Btn_getShortMessageVerifyNum);
		// A countdown label ending in 秒 shows that the code was sent, and the button stays
		// disabled while it runs.
		AppDriver.waitUntil("the countdown", () -> text(page, R.id.Btn_getShortMessageVerifyNum).endsWith("秒"));
		assertFalse(page.findViewById(R.id.Btn_getShortMessageVerifyNum).isEnabled());
	}

	private static void reset(ResetPayWithoutCardPwd page, String code, String pwd, String again) {
		AppDriver.type(page, R.id.EditText_shortMessageVerifyNum, code);
		AppDriver.type(page, R.id.EditText_newPwd, pwd);
		AppDriver.type(page, R.id.EditText_newPwdAgain, again);
		// Only fills in the fields and clicks reset; each caller checks the dialog or toast that
		// follows.
		AppDriver.click(page, R.id.Btn_reset);
	}

	@Test
	public void setTheWifesPaymentPasswordWithTheSmsCode() throws Exception {
		MainPageActivityGroup main = logIn("5301000001", "123456");
		waitForTips();
		AppDriver.click(main.getLocalActivityManager().getActivity("mineActivity1"), R.id.Btn_resetPayWithoutCardPwd);
		ResetPayWithoutCardPwd page = passwordScreen(controller, "我-张伟");
		page.findViewById(R.id.RelativeLayout1_1).performClick();
		SelectVisitPeople people = started(SelectVisitPeople.class);
		// The spouse is picked on SelectVisitPeople, and the result is handed back to the password
		// screen with the value 1.
		clickRow(people.findViewById(R.id.GridView_selectVisitPeople), "爱人-王芳");
		deliverResult(page, 1, people);
		assertEquals("爱人-王芳", text(page, R.id.TextView_visitPeople));
		// The spouse's insurance number 5301100011 shows masked, keeping the first 3 and the last
		// 3 digits.
		assertEquals("530****011", text(page, R.id.TextView_miNumber));

		requestCode(page, "13900000011");
		// The SMS code is read from the seed for the phone it was sent to.
		reset(page, seed().smsCodes.get("13900000011"), "135790", "135790");
		toasted("重置密码成功!");
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		// The server stores the upper-case MD5 hex of the new password, keyed by the spouse's
		// insurance number rather than the logged-in person's.
		assertEquals(MD5Util.getMD5String("135790").toUpperCase(), seed().data.getJSONObject("paypasswords").getString("5301100011"));
	}

	@Test
	public void thePasswordScreenChecksEachInputInTurnAndTheServerTheCode() throws Exception {
		MainPageActivity home = (MainPageActivity) logIn("5301000002", "654321").getLocalActivityManager().getActivity("mainpageActivity");
		GridView grid = home.findViewById(R.id.gridView1);
		AppDriver.waitUntil("grid", () -> grid.getAdapter() != null);
		waitForTips();
		// Cell 6 of this person's home grid opens the password screen. The tips must be stored
		// before the click.
		grid.getAdapter().getView(6, null, grid).findViewById(R.id.iv_app_center_item_image).performClick();
		ResetPayWithoutCardPwd page = passwordScreen(controller, "我-李娜");

		reset(page, "", "", "");
		// The checks run in order, starting with the phone: empty, then 10 digits, which is
		// refused and also clears the field, then a valid phone with no code.
		assertTrue(dialogMessage().contains("请输入您在省医保中心登记的手机号码！"));
		AppDriver.type(page, R.id.EditText_phone, "1380000000");
		reset(page, "", "", "");
		assertTrue(dialogMessage().contains("您输入的手机号码有误，请重新输入！"));
		assertEquals("", text(page, R.id.EditText_phone));
		AppDriver.type(page, R.id.EditText_phone, "13800000002");
		reset(page, "", "", "");
		assertTrue(dialogMessage().contains("请先获取短信验证码并输入！"));

		// the platform sends the code only to the registered phone
		AppDriver.type(page, R.id.EditText_phone, "13900000000");
		AppDriver.click(page, R.id.Btn_getShortMessageVerifyNum);
		AppDriver.waitUntil("the refusal", () -> dialogMessage().contains("手机号码与医保登记的手机号码不一致"));
		requestCode(page, "13800000002");
		String code = seed().smsCodes.get("13800000002");
		// Each step's dialog names the first field that fails. A second entry of 7 digits gets the
		// same message as a first entry of 5.
		String[][] more = {
				{ "", "", "", "请获取短信验证码并输入！" },
				{ code, "", "", "请输入医保电子支付新密码(6位数字)！" },
				{ code, "12345", "", "您输入的密码不足6位，请重新输入！" },
				{ code, "123456", "", "请再次输入医保电子支付新密码(6位数字)！" },
				{ code, "123456", "1234567", "您输入的密码不足6位，请重新输入！" },
				{ code, "123456", "654321", "您两次输入的密码不一致，请重新输入！" } };
		for (String[] step : more) {
			reset(page, step[0], step[1], step[2]);
			assertTrue(dialogMessage(), dialogMessage().contains(step[3]));
		}
		// Both new-password fields are left empty after these refusals.
		assertEquals("", text(page, R.id.EditText_newPwd) + text(page, R.id.EditText_newPwdAgain));

		// a wrong code: the code must be asked for again
		reset(page, code.equals("000000") ? "111111" : "000000", "123456", "123456");
		AppDriver.waitUntil("the refusal", () -> dialogMessage().contains("短信验证码错误或已失效，请重新获取"));
		Button again = page.findViewById(R.id.Btn_getShortMessageVerifyNum);
		// After the refusal the code button is enabled again with the label 重新获取.
		assertTrue(again.isEnabled());
		assertEquals("重新获取", again.getText().toString());
		// No password is stored for this person's insurance number, whether or not the
		// paypasswords entry exists.
		assertFalse(seed().data.has("paypasswords") && seed().data.getJSONObject("paypasswords").has("5301000002"));
	}

	@Test
	public void theVisitingCardsOfMeAndMyFamilyWithTheirBarcodes() throws Exception {
		// a daughter without cards
		seed().data.getJSONObject("familymembers").getJSONArray("5301000002").put(new JSONObject().put("memberid", "MT1")
				.put("membertype", "05").put("membername", "王小雨").put("sextype", "0").put("idnumber", "530103201203030048")
				.put("phonenumber", "13900000022").put("minumber", "5301100022").put("birthday", "2012-03-03")
				.put("areano", "5301").put("defaultflag", "0"));
		MainPageActivityGroup main = logIn("5301000002", "654321");
		AppDriver.click(main.getLocalActivityManager().getActivity("mineActivity1"), R.id.visitingbtn);
		VisitingCardListActivity cards = AppDriver.waitForTop(controller, VisitingCardListActivity.class);
		AppDriver.waitUntil("the cards", () -> cards.findViewById(R.id.listview) != null
				&& ((ListView) cards.findViewById(R.id.listview)).getAdapter() != null);
		ListView list = cards.findViewById(R.id.listview);
		// Three people are listed, including the mother, whose card at another hospital shows its
		// number, and the added daughter.
		assertEquals(3, list.getAdapter().getCount());
		String mother = AppDriver.describe(list.getAdapter().getView(BookingTest.row(list, "刘秀英"), null, list));
		assertTrue(mother, mother.contains("昆明市翠湖医院") && mother.contains("就诊卡号:CH00001999"));
		clickRow(list, "王小雨");
		// A member without cards only gets a toast.
		assertEquals("该成员没有就诊卡", AppDriver.lastToast());

		clickRow(list, "李娜");
		MyVisitingCardListActivity mine = AppDriver.waitForTop(controller, MyVisitingCardListActivity.class);
		AdapterView<?> rows = mine.findViewById(R.id.listview);
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(BookingTest.row(rows, "YD00002021"), null, rows);
		assertTrue(AppDriver.describe(row).contains("云大医院"));
		// The barcode is compared by bitmap width. The card data carries it as Base64 image bytes,
		// which are decoded here with ImageIO to get the width the screen's bitmap must match.
		BitmapDrawable barcode = (BitmapDrawable) ((ImageView) row.findViewById(R.id.grcode)).getDrawable();
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> detail = (ArrayList<HashMap<String, Object>>) mine.getIntent()
				.getBundleExtra("parameterBundle").getSerializable("detailData");
		// detailData holds two cards; the one with this card number is taken, whichever index it
		// sits at.
		HashMap<String, Object> card = detail.get(0).get("outpatientid").equals("YD00002021") ? detail.get(0) : detail.get(1);
		int width = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode((String) card.get("barcode")))).getWidth();
		assertEquals(width, barcode.getBitmap().getWidth());

		// the detail screen, which no screen starts
		Bundle bundle = new Bundle();
		// The detail screen is started by hand with the card map and the name. It then shows both
		// of them and the same barcode.
		bundle.putSerializable("cardinfo", card);
		bundle.putString("outpatientname", "李娜");
		SimpleActivityLaunchManager.getInstance().lanunch(MyVisitingCardDetailActivity.class, bundle);
		MyVisitingCardDetailActivity shown = AppDriver.waitForTop(controller, MyVisitingCardDetailActivity.class);
		assertEquals("李娜云大医院YD00002021", text(shown, R.id.outpatientnametext) + text(shown, R.id.hospnametext)
				+ text(shown, R.id.outpatientidtext));
		assertEquals(width, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.grcode)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theOlderPayScreenRunsThroughThePlatformAndEndsUnpaid() throws Exception {
		// The screen finds the order by its pay order id and security code, the two values the
		// bundle carries. The amounts add up: akc260 10.00 + akc255 2.50 = akc264 12.50. paid
		// starts at "0".
		order = new JSONObject().put("orderid", "R13TEST").put("idno", "530102000000000000").put("orderstatus", "2").put("payorder", new JSONObject().put("sipayorderid", "P13TEST").put("payordersecuritycode", "A1B2C3")
						.put("busicycleno", "B13TEST").put("akc264", "12.50").put("akc260", "10.00").put("akc255", "2.50")
						.put("sino", "5301000001").put("hospname", "昆明市翠湖医院").put("payphone", "13900000099").put("paid", "0")
						.put("createtime", "2024-05-01 09:00:00").put("orderdesc", "预约挂号费"));
		// The order goes into the shared orders array, and tearDown removes it by identity.
		seed().data.getJSONObject("booking").getJSONArray("orders").put(order);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", "P13TEST");
		bundle.putString("ordervalidcode", "A1B2C3");
		bundle.putString("frompage", "FamilyTest");
		SimpleActivityLaunchManager.getInstance().lanunch(PayWithoutCard.class, bundle);
		PayWithoutCard pay = AppDriver.waitForTop(controller, PayWithoutCard.class);
		AppDriver.waitUntil("the pay order", () -> text(pay, R.id.TextView_orderFee).equals("12.50元"));
		// The order's insurance number is shown masked, keeping its first 3 and last 3 digits.
		assertEquals("530****001", text(pay, R.id.TextView_miNumber));
		AppDriver.click(pay, R.id.Btn_confirmPay);
		// Confirming before any code was requested brings up a dialog asking for it.
		assertTrue(dialogMessage().contains("请先获取短信验证码并输入！"));
		AppDriver.click(pay, R.id.Btn_getShortMessageVerifyNum);
		AppDriver.waitUntil("the SMS", () -> !pay.findViewById(R.id.Btn_getShortMessageVerifyNum).isEnabled());
		shadowOf(pay).setCurrentFocus(pay.findViewById(R.id.EditText_shortMessageVerifyNum));
		AppDriver.type(pay, R.id.EditText_shortMessageVerifyNum, seed().smsCodes.get("13900000099"));
		AppDriver.click(pay, R.id.Btn_confirmPay);
		// With a code typed in, confirming opens the PIN keyboard panel instead of a dialog.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.RelativeLayout3).getVisibility());
		GridView keys = pay.findViewById(R.id.gv_keybord);
		for (int i = 0; i < 6; i++) {
			keys.performItemClick(null, i, i);
		}
		// The platform reports the charge as not made, so the order ends unpaid.
		AppDriver.waitUntil("the payment's end", () -> dialogMessage().contains("支付失败！失败原因：扣款未成功，订单未支付"));
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.waitUntil("the screen closed", () -> !(AppDriver.top(controller) instanceof PayWithoutCard));
		// The seeded order is still unpaid after the dialog closes the screen.
		assertEquals("0", order.getJSONObject("payorder").getString("paid"));
	}
}
