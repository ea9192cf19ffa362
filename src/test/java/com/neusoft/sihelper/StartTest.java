/*
 * Robolectric tests of app start-up. Launching the app must land on the login page as the root of
 * a BaseNavigationController, with its input and four buttons shown. A newer version in the
 * server's seed data must instead bring up an update dialog. setUp calls AppDriver.server() and
 * then AppDriver.resetApp() before every test.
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
import android.widget.Button;

import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.uiBase.BaseNavigationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
	}

	@Test
	public void launcherOpensLoginInsideTheNavigationController() {
		Activity controller = AppDriver.launch();
		assertTrue(controller instanceof BaseNavigationController);
		LoginActivity login = AppDriver.waitForTop(controller, LoginActivity.class);
		assertTrue(login.findViewById(R.id.editText3).isShown());
		// Each of the four buttons must be visible and carry a label; the trim makes a label of
		// only spaces count as empty.
		for (int id : new int[] { R.id.bt_login, R.id.bt_zc, R.id.button1, R.id.button2 }) {
			Button button = (Button) login.findViewById(id);
			assertTrue(button.isShown());
			assertFalse(button.getText().toString().trim().isEmpty());
		}
		// the root page is brought forward, which prepares the login notice other pages show
		assertNotNull(Constant.needLoginActivity);
		// Matching navRootView to the login's decor view proves the login is the controller's root
		// page and was not pushed on top of it.
		assertEquals(((BaseNavigationController) controller).navRootView, login.getWindow().getDecorView());
	}

	@Test
	public void newerVersionOnTheServerAsksToUpgradeInsteadOfGoingOn() throws Exception {
		org.json.JSONObject versionFile = AppDriver.server().seed.data.getJSONObject("app");
		String version = versionFile.getString("version");
		try {
			// a higher first part, and one more part than the app's 2.0.0
			for (String newer : new String[] { "9.0.0", "2.0.0.1" }) {
				versionFile.put("version", newer);
				// The dialog is captured before launching so that the wait below fires only on a
				// new dialog; on the second pass this skips the dialog left from the 9.0.0 pass.
				AlertDialog earlier = ShadowAlertDialog.getLatestAlertDialog();
				android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
				Activity splash = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
				AppDriver.waitUntil("the update dialog for " + newer, () -> ShadowAlertDialog.getLatestAlertDialog() != earlier);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(dialog.isShowing());
				assertEquals("修复已知问题，提升稳定性。", shadowOf(dialog).getMessage().toString());
				// The launched activity is not the navigation controller, so start-up stopped at
				// the dialog.
				assertFalse(splash instanceof BaseNavigationController);
				assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
			}
		} finally {
			// Runs even if a pass fails, so the seed's app version is put back for later tests.
			versionFile.put("version", version);
		}
	}
}
