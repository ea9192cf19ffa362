/*
 * Exercises app start and login through the real screens: a fresh launch registers a key with the
 * server, the card goes in on the login page and the PIN on a keypad page. logIn and enter are
 * shared with other tests, which need a launched controller with the login page on top. Other
 * tests check that the registered key can encrypt and decrypt a round trip, and that the server's
 * error text shows while the keypad stays. They also cover a remembered card opening straight on
 * the PIN screen and a guest getting the login notice where a page needs it.
 */
package com.neusoft.sihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.login.PasswordInputActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.CatalogueActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** Start with the key exchange, log in, browse as a guest. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		// The server and app state are reset, so no key, remembered card or user info carries over
		// between tests.
		AppDriver.server();
		AppDriver.resetApp();
	}

	private LoginActivity start() {
		controller = AppDriver.launch();
		return AppDriver.waitForTop(controller, LoginActivity.class);
	}

	/** Types the card number on the login page and the PIN on the keypad, then presses OK. */
	static PasswordInputActivity enter(Activity controller, Activity login, String card, String pin) {
		AppDriver.type(login, R.id.editText3, card);
		AppDriver.click(login, R.id.bt_login);
		PasswordInputActivity input = AppDriver.waitForTop(controller, PasswordInputActivity.class);
		for (char digit : pin.toCharArray()) {
			AppDriver.click(input, digit == '0' ? R.id.Button_10
					: input.getResources().getIdentifier("Button_" + digit, "id", input.getPackageName()));
		}
		AppDriver.click(input, R.id.Button_OK);
		return input;
	}

	/** Logs in with a seed account and returns the main page group. */
	public static MainPageActivityGroup logIn(Activity controller, String card, String pin) {
		// The caller must have launched the controller; this waits for the login page to be on
		// top.
		LoginActivity login = AppDriver.waitForTop(controller, LoginActivity.class);
		enter(controller, login, card, pin);
		return AppDriver.waitForTop(controller, MainPageActivityGroup.class);
	}

	@Test
	public void startRegistersAKeyAndFetchesTheLoginTips() {
		start();
		SharedPreferences lock = RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE);
		// Starting the app alone stores a key id in the "lock" preferences.
		assertFalse(lock.getString("secretkeyid", "").isEmpty());
		AppDriver.waitUntil("tips", () -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("tips", Context.MODE_PRIVATE).getString("login", null) != null);
	}

	@Test
	public void encryptedRoundTripUsesTheRegisteredKey() {
		LoginActivity login = start();
		HttpPacketsObject packet = new HttpPacketsObject();
		// Header and body are both marked as encrypted and sent under the key id registered at
		// start.
		packet.setServiceid("8008010009");
		packet.setEncryptkeymode("2");
		packet.setBodyencryptedflag("1");
		packet.setHeaderencryptedflag("1");
		packet.setSecretkeyid(login.getSharedPreferences("lock", 0).getString("secretkeyid", ""));
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("srcsysid", "mihelper");
		JSONObject reply = HttpRequestService.sendHttpRequest(login, packet, body).optJSONObject("pspenv");
		// 900000 is the code the test takes as an accepted reply, as opposed to the unknown key's
		// reply below.
		assertEquals("900000", reply.optJSONObject("psppilot").optString("statuscode"));
		// The reply is decrypted with the same key; its first row is the "login" entry that start
		// also fetches as tips.
		ArrayList<HashMap<String, Object>> rows = HttpRequestService.decryptBodyData(login,
				reply.optJSONObject("psppilot"), reply.optJSONObject("pspbody"));
		assertEquals("login", rows.get(0).get("dickey"));

		// a key the server never issued can't be used
		packet.setSecretkeyid("K-unknown");
		reply = HttpRequestService.sendHttpRequest(login, packet, body).optJSONObject("pspenv");
		assertFalse("900000".equals(reply.optJSONObject("psppilot").optString("statuscode")));
	}

	@Test
	public void rightPinOpensTheMainPage() {
		start();
		MainPageActivityGroup main = logIn(controller, "5301000001", "123456");
		assertEquals("张伟", Constant.userInfMap.get("aac003"));
		Activity home = main.getLocalActivityManager().getActivity("mainpageActivity");
		android.widget.TextView greeting = (android.widget.TextView) home.findViewById(R.id.textView1);
		AppDriver.waitUntil("the greeting", () -> greeting.getText().length() > 0);
		// The greeting is the name followed by Constant.getDateSx(), so it is compared against
		// that call rather than fixed text.
		assertEquals("张伟 先生, " + Constant.getDateSx(), greeting.getText().toString());
		assertEquals("5301", Constant.aab034);
		// The card number is remembered in "userInfo", which is what
		// rememberedCardOpensOnThePinScreen sets up by hand.
		assertEquals("5301000001", RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("aac001", ""));
	}

	@Test
	public void wrongPinOrUnknownCardShowsTheServerMessageAndStays() {
		LoginActivity login = start();
		PasswordInputActivity input = enter(controller, login, "5301000001", "111111");
		AppDriver.waitUntil("the reply", () -> "密码错误".equals(AppDriver.lastToast()));
		// A wrong PIN keeps the keypad on top and fills no user info.
		assertTrue(AppDriver.top(controller) == input);
		assertTrue(Constant.userInfMap.isEmpty());

		// button2 on the keypad returns to the login page to try another card.
		AppDriver.click(input, R.id.button2);
		login = AppDriver.waitForTop(controller, LoginActivity.class);
		enter(controller, login, "5399999999", "123456");
		AppDriver.waitUntil("the reply", () -> "医保卡号不存在".equals(AppDriver.lastToast()));
	}

	@Test
	public void rememberedCardOpensOnThePinScreen() {
		// With a card already stored under aac001, the launch skips the login page and opens the
		// keypad directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("aac001", "5301000002").commit();
		controller = AppDriver.launch();
		PasswordInputActivity input = AppDriver.waitForTop(controller, PasswordInputActivity.class);
		for (char digit : "654321".toCharArray()) {
			// This PIN has no 0, so every digit maps to Button_<digit>.
			AppDriver.click(input, input.getResources().getIdentifier("Button_" + digit, "id", input.getPackageName()));
		}
		AppDriver.click(input, R.id.Button_OK);
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		assertEquals("李娜", Constant.aac003);
	}

	@Test
	public void guestSkipsLoginAndSeesTheLoginNoticeOnScreensThatNeedIt() {
		LoginActivity login = start();
		AppDriver.click(login, R.id.button1);
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		assertTrue(Constant.userInfMap.isEmpty());
		// Starting a page that needs login while a guest is logged in shows the notice instead of
		// its content.
		SimpleActivityLaunchManager.getInstance().lanunch(CatalogueActivity.class, new Bundle());
		CatalogueActivity catalogue = AppDriver.waitForTop(controller, CatalogueActivity.class);
		// the page shows the notice view of the login page's background NeedLoginNoticeActivity
		assertTrue(AppDriver.describe(catalogue.getWindow().getDecorView()).contains("去登录"));
		// its button goes back to the login page
		Constant.needLoginActivity.findViewById(R.id.button1).performClick();
		AppDriver.waitForTop(controller, LoginActivity.class);
	}
}
