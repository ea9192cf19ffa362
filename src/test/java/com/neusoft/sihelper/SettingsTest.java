/*
 * Tests the settings page through AppDriver, reusing AccountTest's helpers to log in, open the
 * settings, read popups and check toasts. Each test starts from a freshly launched app with the
 * login screen on top. A guest reaches the settings by skipping the login, while a logged-in user
 * goes through AccountTest.settings. The update test edits the seed data the server answers from
 * and puts the version back in a finally block. The quit test installs a SecurityManager so
 * System.exit can be caught.
 */
package com.neusoft.sihelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.setting.AccountBindingActivity;
import com.neusoft.sihelper.setting.AccountManagerActivity;
import com.neusoft.sihelper.setting.PasswordModifyOrResetActivity;
import com.neusoft.sihelper.setting.QrCodeActivity;
import com.neusoft.sihelper.setting.SettingActivity;
import com.neusoft.sihelper.setting.VesionUpdateActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The settings page: log out and quit, the update check, linked accounts, the QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Activity controller;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
		controller = AppDriver.launch();
		// Makes sure the login screen is on top before each test's first click.
		AppDriver.waitForTop(controller, LoginActivity.class);
	}

	/** Skips the login and opens the settings from the home tab. */
	SettingActivity guestSettings() {
		// The top page is the login screen, and button1 on it skips the login.
		AppDriver.click(AppDriver.top(controller), R.id.button1);
		return AccountTest.settings(controller, AppDriver.waitForTop(controller, MainPageActivityGroup.class));
	}

	static void popupOk() {
		// Presses OK on the framework's modal dialog shown in the latest popup; idle lets the
		// handlers it triggers run before the caller checks the result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.androidappframework.R.id.bt_simple_modal_dialog_ok).performClick();
		AppDriver.idle();
	}

	@Test
	public void logOutThenAsAGuestGoToLoginOrQuit() {
		SettingActivity settings = AccountTest.settings(controller, "5301000001", "123456");
		assertEquals("5301000001", AppDriver.text(settings, R.id.sbkh1));
		// The cancel button is hidden while someone is logged in.
		assertFalse(settings.findViewById(R.id.Button_CANCEL).isShown());
		AppDriver.click(settings, R.id.Button_8);
		assertTrue(AccountTest.popupText().contains("确认退出当前登录账户?"));
		popupOk();
		AppDriver.waitForTop(controller, LoginActivity.class);
		// Logging out clears the static user map and aac001 as well as the stored preference, so
		// no trace of the account is left in memory or on disk.
		assertTrue(Constant.userInfMap.isEmpty());
		assertEquals("", Constant.aac001);
		assertEquals("", settings.getSharedPreferences("userInfo", 0).getString("aac001", ""));

		settings = guestSettings();
		// As a guest the log-out button is hidden and the name field is empty.
		assertFalse(settings.findViewById(R.id.Button_8).isShown());
		assertEquals("", AppDriver.text(settings, R.id.xm1));
		// the password pages need a login
		AppDriver.click(settings, R.id.button1);
		PasswordModifyOrResetActivity choice = AppDriver.waitForTop(controller, PasswordModifyOrResetActivity.class);
		AppDriver.click(choice, R.id.Button_CANCEL);
		assertTrue(AccountTest.popupText().contains("请先登录"));
		// Closing the choice page brings the settings page back on top.
		choice.pop();
		AppDriver.waitForTop(controller, SettingActivity.class);
		// the QR-code page
		AppDriver.click(settings, R.id.qr_code);
		assertTrue(AppDriver.describe(AppDriver.waitForTop(controller, QrCodeActivity.class).getWindow().getDecorView()).contains("扫描二维码"));
		((QrCodeActivity) AppDriver.top(controller)).pop();

		// A one-element array lets the anonymous class record the exit status.
		int[] exit = { -1 };
		// checkPermission is left empty so every other permission check passes, including the
		// later reset to null; checkExit records the status and throws, so System.exit unwinds as
		// an exception instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			AppDriver.click(AppDriver.waitForTop(controller, SettingActivity.class), R.id.Button01);
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			// Always restores the normal security manager, even if the click fails in some other
			// way.
			System.setSecurityManager(null);
		}
		// Stays -1 if exit was never called, so this also checks that quitting reached
		// System.exit.
		assertEquals(0, exit[0]);

		// For a guest the cancel button leads back to the login screen.
		AppDriver.click(settings, R.id.Button_CANCEL);
		AppDriver.waitForTop(controller, LoginActivity.class);
	}

	@Test
	public void checkForAnUpdateByHandAndDownloadIt() throws Exception {
		SettingActivity settings = guestSettings();
		AppDriver.click(settings, R.id.Button_9);
		// At the seed's version, the check reports that no update is needed.
		AccountTest.toasted("您使用的已是最新版本，无需更新！版本号：2.0.0");

		// The JSON object is changed in place, so raising its version below makes the next check
		// offer an update.
		JSONObject app = AccountTest.seed().data.getJSONObject("app");
		// Marks external storage as mounted so the download has somewhere to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The package file named in the seed is read first, so the downloaded copy can be compared
		// byte for byte.
		byte[] offered = Files.readAllBytes(Paths.get("stubs/seed", app.getString("file")));
		app.put("version", "2.1.0");
		try {
			AppDriver.click(settings, R.id.Button_9);
			AppDriver.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本升级", shadowOf(dialog).getTitle());
			assertEquals(app.getString("description"), shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertArrayEquals(offered, installed());

			// the older update screen, started by intent
			SimpleActivityLaunchManager.getInstance().lanunch(VesionUpdateActivity.class, null);
			AppDriver.click(AppDriver.waitForTop(controller, VesionUpdateActivity.class), R.id.bt_ljxz);
			AppDriver.waitUntil("the confirm", () -> "发现新版本，版本号:2.1.0，是否立即更新"
					.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertArrayEquals(offered, installed());
		} finally {
			// Puts the version back so later tests see no update on offer.
			app.put("version", "2.0.0");
		}
	}

	/** The package the screen hands to the installer once it has downloaded it. */
	static byte[] installed() throws Exception {
		// A one-element array lets the lambda keep the intent it finds.
		Intent[] install = { null };
		AppDriver.waitUntil("the installer", () -> {
			// Each call takes the next started intent off the queue, so intents that are not
			// ACTION_VIEW are skipped and the first view intent is kept.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		});
		// The MIME type Android uses for an installable package.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
	}

	@Test
	public void linkAnotherInsuredPersonAndSwitchBetweenTheAccounts() {
		SettingActivity settings = AccountTest.settings(controller, "5301000008", "333333");
		AppDriver.click(settings, R.id.Button_21);
		AccountManagerActivity accounts = AppDriver.waitForTop(controller, AccountManagerActivity.class);
		ListView list = (ListView) accounts.findViewById(R.id.listView1);
		// Three rows: header, the person's own account, and footer.
		AppDriver.waitUntil("the own account", () -> list.getAdapter().getCount() == 3);
		AppDriver.click(accounts, R.id.bt_search);
		AccountBindingActivity binding = AppDriver.waitForTop(controller, AccountBindingActivity.class);
		// A card from another branch is refused; a card from the same branch is then linked.
		AppDriver.type(binding, R.id.editText3, "5303000003");
		AppDriver.click(binding, R.id.bt_bindding);
		AccountTest.toasted("只能绑定本分中心的参保人");
		AppDriver.type(binding, R.id.editText3, "5301000009");
		AppDriver.click(binding, R.id.bt_bindding);
		AccountTest.toasted("绑定成功");
		// After a successful link the account manager page is back on top.
		AccountManagerActivity linked = AppDriver.waitForTop(controller, AccountManagerActivity.class);
		ListView rows = (ListView) linked.findViewById(R.id.listView1);
		// header, the linked account, the own one, footer
		AppDriver.waitUntil("the linked account", () -> rows.getAdapter().getCount() == 4);
		assertTrue(AppDriver.describe(rows).contains("陈晨"));

		// performItemClick is given real child views, so the rows have to be laid out first; child
		// 1 is the linked account and child 2 is the person's own.
		AppDriver.waitUntil("the rows laid out", () -> rows.getChildCount() >= 3);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// Switching accounts replaces the static user map, so the name and number change together.
		AppDriver.waitUntil("the switch", () -> "陈晨".equals(Constant.userInfMap.get("aac003")));
		assertEquals("5301000009", Constant.userInfMap.get("aac001"));
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		AppDriver.waitUntil("the switch back", () -> "郑红".equals(Constant.userInfMap.get("aac003")));
		assertEquals("5301000008", Constant.userInfMap.get("aac001"));

		// the same card again
		linked.pop();
		AppDriver.click(AppDriver.waitForTop(controller, AccountBindingActivity.class), R.id.bt_bindding);
		AccountTest.toasted("该账号已绑定");
	}
}
