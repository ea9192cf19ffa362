/*
 * Robolectric tests that drive the app's account screens end to end against the server object from
 * AppDriver.server(), whose seed holds people, regions and the SMS codes it has sent. Each test
 * resets the app in setUp, launches to the login page through start, then clicks and types with
 * the AppDriver helpers, waiting for each page to reach the top before touching it. The local
 * helpers read toasts and popup text, type on on-screen keypads, fetch the SMS code the server
 * recorded, and open the settings after a login. Assertions check both the visible outcome and the
 * stored record, such as the hashed PIN.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.AppDriver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.sihelper.login.AccountRegisterActivity;
import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.login.PasswordChangeActivity;
import com.neusoft.sihelper.login.PasswordInputActivity;
import com.neusoft.sihelper.login.PasswordRestActivity;
import com.neusoft.sihelper.login.PasswordRestQaActivity;
import com.neusoft.sihelper.login.PasswordSetActivity;
import com.neusoft.sihelper.login.PasswordSettingActivity;
import com.neusoft.sihelper.login.ResetPasswordActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.setting.PasswordModifyOrResetActivity;
import com.neusoft.sihelper.setting.SettingActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.MD5Util;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Seed;

/** Register, reset a forgotten PIN (by SMS or by the older security questions), change the PIN. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Set by start from AppDriver.launch; waitForTop and top use it to find the current page.
	 */
	Activity controller;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		// Runs before every test, so each test starts from a reset app.
		AppDriver.resetApp();
	}

	static Seed seed() throws Exception {
		return AppDriver.server().seed;
	}

	LoginActivity start() {
		controller = AppDriver.launch();
		// Blocks until the login page is on top, so no test touches a page that is still being
		// created.
		return AppDriver.waitForTop(controller, LoginActivity.class);
	}

	static void toasted(String text) {
		// Polls until a toast with exactly this text has been shown at some point; it need not be
		// the latest toast.
		AppDriver.waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** The text of the framework's latest popup message box or dialog. */
	static String popupText() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Gives an empty string when no popup has opened, so contains checks fail instead of
		// throwing.
		return popup == null ? "" : AppDriver.describe(popup.getContentView());
	}

	/** Types digits on a screen's keypad into the field it focuses after a tap. */
	static void keypad(Activity page, int field, String digits) {
		AppDriver.click(page, field);
		for (char digit : digits.toCharArray()) {
			// The digit 0 maps to the key id Button_10, and the other digits resolve their key by
			// name at run time, so 7 gives Button_7.
			AppDriver.click(page, digit == '0' ? R.id.Button_10 : page.getResources().getIdentifier("Button_" + digit, "id", page.getPackageName()));
		}
	}

	/** The SMS code the server "sent" to the phone after the screen's 获取验证码. */
	static String smsCode(Activity page, String phone) throws Exception {
		// Any earlier code for this phone is removed first, so the wait below ends only on a code
		// sent by this click.
		seed().smsCodes.remove(phone);
		AppDriver.click(page, R.id.Button01);
		// Seed access throws a checked exception, which the lambda wraps in an unchecked one.
		AppDriver.waitUntil("the SMS", () -> {
			try {
				return seed().smsCodes.containsKey(phone);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The sent toast must appear as well before the code is returned.
		toasted("短信验证码已发送。");
		return seed().smsCodes.get(phone);
	}

	static JSONObject person(String card) throws Exception {
		return seed().find("people", "aac001", card);
	}

	/** Logs in and opens the settings from the home tab's button. */
	static SettingActivity settings(Activity controller, String card, String pin) {
		return settings(controller, LoginTest.logIn(controller, card, pin));
	}

	/** The home tab's settings button, which works once the tab has filled its panel. */
	static SettingActivity settings(Activity controller, MainPageActivityGroup main) {
		// The home tab runs inside the main group as the child activity with the id
		// mainpageActivity.
		Activity home = main.getLocalActivityManager().getActivity("mainpageActivity");
		// A click made before the tab sets its listener would do nothing, so the test waits for
		// hasOnClickListeners.
		AppDriver.waitUntil("the home tab", () -> home.findViewById(R.id.button1).hasOnClickListeners());
		AppDriver.click(home, R.id.button1);
		return AppDriver.waitForTop(controller, SettingActivity.class);
	}

	AccountRegisterActivity registerPage(LoginActivity login) {
		AppDriver.click(login, R.id.bt_zc);
		AccountRegisterActivity page = AppDriver.waitForTop(controller, AccountRegisterActivity.class);
		// The validate button is shown only once the region list has loaded, and the later
		// validate calls depend on it.
		AppDriver.waitUntil("the region list", () -> page.findViewById(R.id.button1).isShown());
		return page;
	}

	static void validate(AccountRegisterActivity page, String phone, String card, String region) {
		Spinner regions = (Spinner) page.findViewById(R.id.spn_aab034);
		// Selects the entry equal to region; an unknown region leaves the current selection
		// unchanged.
		for (int i = 0; i < regions.getCount(); i++) {
			if (regions.getItemAtPosition(i).equals(region)) {
				regions.setSelection(i);
			}
		}
		AppDriver.type(page, R.id.editText3, phone);
		AppDriver.type(page, R.id.EditText01, card);
		AppDriver.idle();
		View ok = page.findViewById(R.id.okline), fail = page.findViewById(R.id.failine);
		// Both result rows are hidden before the click, so the wait ends only on this validation's
		// result and not on an earlier one.
		ok.setVisibility(View.GONE);
		fail.setVisibility(View.GONE);
		AppDriver.click(page, R.id.button1);
		AppDriver.waitUntil("the validation", () -> ok.isShown() || fail.isShown());
	}

	@Test
	public void registerANewAccountThenLogInWithIt() throws Exception {
		AccountRegisterActivity page = registerPage(start());
		assertEquals(17, ((Spinner) page.findViewById(R.id.spn_aab034)).getCount());
		validate(page, "13800000007", "5301000007", "昆明");
		assertTrue(page.findViewById(R.id.okline).isShown());
		assertEquals("吴刚", text(page, R.id.TextView04));
		assertEquals("昆明", text(page, R.id.TextView10));
		AppDriver.click(page, R.id.button2);
		PasswordSettingActivity pwd = AppDriver.waitForTop(controller, PasswordSettingActivity.class);
		assertEquals("13800000007", text(pwd, R.id.editText3));
		// The password page carries the validated phone over, and the code is taken from the
		// server's record, not from the screen.
		String code = smsCode(pwd, "13800000007");
		AppDriver.type(pwd, R.id.TextView12, "777777");
		AppDriver.type(pwd, R.id.TextView14, "777777");
		AppDriver.type(pwd, R.id.EditText02, code);
		AppDriver.click(pwd, R.id.Button_OK);
		toasted("注册成功，请登陆！");
		AppDriver.waitForTop(controller, LoginActivity.class);
		LoginTest.logIn(controller, "5301000007", "777777");
		// Constant.aac003 is filled by the login, so matching it proves the new account exists and
		// accepts the new PIN.
		assertEquals("吴刚", Constant.aac003);
	}

	@Test
	public void registerNeedsAValidatedInsuredPersonMatchingPasswordsAndTheSmsCode() throws Exception {
		AccountRegisterActivity page = registerPage(start());
		// the next step before a validation
		AppDriver.click(page, R.id.button2);
		assertTrue(popupText().contains("请先登录"));
		// The page is still on top, so the premature click did not move on.
		assertTrue(AppDriver.top(controller) == page);

		// Each call covers one refusal in turn: a phone mismatch, a card from another region, an
		// already registered card, and finally an unknown card, which shows the failure row and
		// hides the next button.
		validate(page, "13900000000", "5301000004", "昆明");
		assertEquals("手机号码与医保中心登记的不一致", text(page, R.id.essor));
		validate(page, "13800000003", "5303000003", "昆明");
		assertEquals("该医保卡号不属于所选的分中心", text(page, R.id.essor));
		validate(page, "13800000001", "5301000001", "昆明");
		assertEquals("该医保卡号已注册，请直接登录", text(page, R.id.essor));
		validate(page, "13800000000", "5399999999", "昆明");
		assertTrue(page.findViewById(R.id.failine).isShown());
		assertTrue(!page.findViewById(R.id.button2).isShown());

		validate(page, "13800000004", "5301000004", "昆明");
		assertEquals("赵敏", text(page, R.id.TextView04));
		AppDriver.click(page, R.id.button2);
		PasswordSettingActivity pwd = AppDriver.waitForTop(controller, PasswordSettingActivity.class);
		AppDriver.type(pwd, R.id.TextView12, "123123");
		AppDriver.type(pwd, R.id.TextView14, "321321");
		AppDriver.click(pwd, R.id.Button_OK);
		assertEquals("两次密码输入不一致！或为空！", AppDriver.lastToast());
		String code = smsCode(pwd, "13800000004");
		AppDriver.type(pwd, R.id.TextView14, "123123");
		// Any six digits that differ from the real code serve as a wrong code.
		AppDriver.type(pwd, R.id.EditText02, code.equals("000000") ? "111111" : "000000");
		AppDriver.click(pwd, R.id.Button_OK);
		toasted("短信验证码错误");
		// The stored pwd is still empty, so the refused registration saved no PIN.
		assertEquals("", person("5301000004").optString("pwd"));
	}

	@Test
	public void resetAForgottenPinBySms() throws Exception {
		LoginActivity login = start();
		AppDriver.type(login, R.id.editText3, "5301000006");
		AppDriver.click(login, R.id.button2);
		ResetPasswordActivity page = AppDriver.waitForTop(controller, ResetPasswordActivity.class);
		// The page shows the card's registered phone with its middle digits masked.
		assertEquals("138****0006", text(page, R.id.editText3));
		String code = smsCode(page, "13800000006");
		AppDriver.type(page, R.id.TextView12, "666666");
		AppDriver.type(page, R.id.TextView14, "666666");
		AppDriver.type(page, R.id.EditText02, code);
		AppDriver.click(page, R.id.Button_OK);
		toasted("密码重置成功，请登陆！");
		login = AppDriver.waitForTop(controller, LoginActivity.class);

		// Another PIN is refused before the new one succeeds.
		PasswordInputActivity input = LoginTest.enter(controller, login, "5301000006", "222222");
		toasted("密码错误");
		AppDriver.click(input, R.id.button2);
		LoginTest.logIn(controller, "5301000006", "666666");
		assertEquals("周杰", Constant.aac003);
	}

	@Test
	public void smsResetNeedsACardWithAPhoneMatchingPasswordsAndTheRightCode() throws Exception {
		LoginActivity login = start();
		// Forgot-PIN with an empty card field is refused on the device, and an unknown card is
		// refused by the server.
		AppDriver.click(login, R.id.button2);
		assertEquals("请先输入医保卡号，再点忘记密码！", AppDriver.lastToast());
		AppDriver.type(login, R.id.editText3, "5399999999");
		AppDriver.click(login, R.id.button2);
		toasted("您输入的医保卡号有误，或未在医保中心登记手机号");

		// from the PIN screen's 忘记密码, which also looks the phone up first
		AppDriver.type(login, R.id.editText3, "5301000002");
		AppDriver.click(login, R.id.bt_login);
		AppDriver.click(AppDriver.waitForTop(controller, PasswordInputActivity.class), R.id.button1);
		ResetPasswordActivity page = AppDriver.waitForTop(controller, ResetPasswordActivity.class);
		assertEquals("138****0002", text(page, R.id.editText3));
		AppDriver.type(page, R.id.TextView12, "112233");
		AppDriver.click(page, R.id.Button_OK);
		assertEquals("两次密码输入不一致！或为空！", AppDriver.lastToast());
		String code = smsCode(page, "13800000002");
		AppDriver.type(page, R.id.TextView14, "112233");
		AppDriver.type(page, R.id.EditText02, code.equals("000000") ? "111111" : "000000");
		AppDriver.click(page, R.id.Button_OK);
		toasted("短信验证码错误");
		// The stored hash still matches the account's existing PIN, so the refused reset changed
		// nothing.
		assertEquals(MD5Util.getMD5String("654321"), person("5301000002").optString("pwd"));
	}

	@Test
	public void changeThePinFromTheSettings() throws Exception {
		start();
		SettingActivity settings = settings(controller, "5301000005", "111111");
		assertEquals("孙丽", text(settings, R.id.xm1));
		AppDriver.click(settings, R.id.button1);
		PasswordModifyOrResetActivity choice = AppDriver.waitForTop(controller, PasswordModifyOrResetActivity.class);
		// the other choice is the SMS reset, for the account logged in
		AppDriver.click(choice, R.id.Button_8);
		assertEquals("138****0005", text(AppDriver.waitForTop(controller, ResetPasswordActivity.class), R.id.editText3));
		((BaseActivity) AppDriver.top(controller)).pop();
		AppDriver.waitForTop(controller, PasswordModifyOrResetActivity.class);
		AppDriver.click(choice, R.id.Button_CANCEL);
		PasswordChangeActivity page = AppDriver.waitForTop(controller, PasswordChangeActivity.class);
		// Old PIN, new PIN, and a confirmation that is one digit short.
		keypad(page, R.id.textView1, "999999");
		keypad(page, R.id.TextView02, "555555");
		keypad(page, R.id.TextView04, "55555");
		AppDriver.click(page, R.id.Button_OK);
		assertEquals("两次密码输入不一致！或为空！", AppDriver.lastToast());
		// The missing digit makes both new entries match, so only the wrong old PIN is left to
		// fail.
		keypad(page, R.id.TextView04, "5");
		AppDriver.click(page, R.id.Button_OK);
		toasted("原密码错误");
		assertTrue(AppDriver.top(controller) == page);

		AppDriver.click(page, R.id.textView1);
		// The old-PIN field is focused and Button_CANCEL pressed six times, once for each digit
		// typed earlier, before the correct old PIN goes in.
		for (int i = 0; i < 6; i++) {
			AppDriver.click(page, R.id.Button_CANCEL);
		}
		keypad(page, R.id.textView1, "111111");
		AppDriver.click(page, R.id.Button_OK);
		AppDriver.waitForTop(controller, LoginActivity.class);
		// A successful change logs the user out: the user map is empty and login is the top page.
		assertTrue(Constant.userInfMap.isEmpty());
		LoginTest.logIn(controller, "5301000005", "555555");
	}

	@Test
	public void olderResetBySecurityQuestionsWorksWhenStartedByIntent() throws Exception {
		start();
		LoginTest.logIn(controller, "5301000010", "444444");
		// Starts the question-based reset by class through the launch manager's instance, not from
		// a screen button.
		SimpleActivityLaunchManager.getInstance().lanunch(PasswordRestQaActivity.class, null);
		PasswordRestQaActivity qa = AppDriver.waitForTop(controller, PasswordRestQaActivity.class);
		((Spinner) qa.findViewById(R.id.spinner2)).setSelection(2);
		AppDriver.type(qa, R.id.textView1, "冯大山");
		AppDriver.type(qa, R.id.TextView01, "云南大学");
		AppDriver.type(qa, R.id.TextView02, "0101");
		AppDriver.click(qa, R.id.Button03);
		toasted("注册成功，请登陆！");
		AppDriver.waitForTop(controller, LoginActivity.class);
		// Checks the person's stored second question, which shows the saved record took the
		// spinner choice.
		assertEquals("你大学学校的名字？", person("5301000010").optString("question_two"));

		// The card number goes into the page's parameter bundle under the Account key.
		Bundle card = new Bundle();
		card.putString("Account", "5301000010");
		SimpleActivityLaunchManager.getInstance().lanunch(PasswordRestActivity.class, card);
		PasswordRestActivity rest = AppDriver.waitForTop(controller, PasswordRestActivity.class);
		// The question labels load asynchronously, so the test waits for the first one before
		// checking the second.
		AppDriver.waitUntil("the questions", () -> text(rest, R.id.button1).equals("你父亲的姓名？"));
		assertEquals("你大学学校的名字？", text(rest, R.id.Button01));
		// Pressing next before the answers are verified is refused.
		AppDriver.click(rest, R.id.Button04);
		assertEquals("请先验证！", AppDriver.lastToast());
		AppDriver.type(rest, R.id.textView1, "冯大山");
		AppDriver.type(rest, R.id.TextView01, "昆明理工大学");
		AppDriver.type(rest, R.id.TextView02, "0101");
		AppDriver.click(rest, R.id.Button03);
		// A wrong answer opens a refusal popup and keeps the next button hidden.
		AppDriver.waitUntil("the refusal", () -> popupText().contains("答案不正确"));
		assertTrue(!rest.findViewById(R.id.Button04).isShown());
		AppDriver.type(rest, R.id.TextView01, "云南大学");
		AppDriver.click(rest, R.id.Button03);
		AppDriver.waitUntil("the next step", () -> rest.findViewById(R.id.Button04).isShown());
		AppDriver.click(rest, R.id.Button04);
		PasswordSetActivity set = AppDriver.waitForTop(controller, PasswordSetActivity.class);
		keypad(set, R.id.TextView02, "888888");
		keypad(set, R.id.TextView04, "888888");
		AppDriver.click(set, R.id.Button_OK);
		toasted("重置密码成功");
		AppDriver.waitForTop(controller, LoginActivity.class);
		LoginTest.logIn(controller, "5301000010", "888888");
		// Only checks that the stored hash no longer matches the old PIN, after the login with the
		// new one has already succeeded.
		assertNotEquals(MD5Util.getMD5String("444444"), person("5301000010").optString("pwd"));
	}

	@Test
	public void validatingWithoutARegionListTellsTheUser() throws Exception {
		// The real region list is saved, replaced with an empty array, and restored in finally so
		// later tests see it again.
		JSONArray regions = seed().list("regions");
		seed().data.put("regions", new JSONArray());
		try {
			AccountRegisterActivity page = registerPage(start());
			AppDriver.type(page, R.id.editText3, "13800000004");
			AppDriver.type(page, R.id.EditText01, "5301000004");
			AppDriver.click(page, R.id.button1);
			// Validating with no regions stops with a toast and keeps the page on top.
			assertEquals("获取分中心列表失败", AppDriver.lastToast());
			assertTrue(AppDriver.top(controller) == page);
		} finally {
			seed().data.put("regions", regions);
		}
	}

	@Test
	public void aCodeForAnotherPhoneShowsTheServersRefusal() throws Exception {
		AccountRegisterActivity page = registerPage(start());
		validate(page, "13800000004", "5301000004", "昆明");
		AppDriver.click(page, R.id.button2);
		PasswordSettingActivity pwd = AppDriver.waitForTop(controller, PasswordSettingActivity.class);
		// Changing the phone on the password page to a number other than the registered one makes
		// the server refuse to send.
		AppDriver.type(pwd, R.id.editText3, "13900000000");
		AppDriver.click(pwd, R.id.Button01);
		toasted("手机号码与医保中心登记的不一致");
		// The refusal must come without the sent toast ever appearing.
		assertTrue(!ShadowToast.showedToast("短信验证码已发送。"));
	}

	@Test
	public void aResetWithoutANewPinAsksForOne() throws Exception {
		// The security answers are written straight into the stored record, so this test skips the
		// question setup.
		person("5301000008").put("question_one", "你父亲的姓名？").put("answer_one", "郑大山")
				.put("question_two", "你大学学校的名字？").put("answer_two", "云南大学")
				.put("question_three", "你的生日？").put("answer_three", "0101");
		start();
		Bundle card = new Bundle();
		card.putString("Account", "5301000008");
		SimpleActivityLaunchManager.getInstance().lanunch(PasswordRestActivity.class, card);
		PasswordRestActivity rest = AppDriver.waitForTop(controller, PasswordRestActivity.class);
		AppDriver.waitUntil("the questions", () -> text(rest, R.id.button1).equals("你父亲的姓名？"));
		AppDriver.type(rest, R.id.textView1, "郑大山");
		AppDriver.type(rest, R.id.TextView01, "云南大学");
		AppDriver.type(rest, R.id.TextView02, "0101");
		AppDriver.click(rest, R.id.Button03);
		AppDriver.waitUntil("the next step", () -> rest.findViewById(R.id.Button04).isShown());
		AppDriver.click(rest, R.id.Button04);
		PasswordSetActivity set = AppDriver.waitForTop(controller, PasswordSetActivity.class);
		// OK is pressed with both new PIN fields still empty.
		AppDriver.click(set, R.id.Button_OK);
		assertEquals("请输入新密码！", AppDriver.lastToast());
		assertTrue(AppDriver.top(controller) == set);
	}
}
