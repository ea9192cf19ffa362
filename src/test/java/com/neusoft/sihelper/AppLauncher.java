/*
 * Runs the app once under Robolectric and prints what it shows. It starts a stub server on the
 * port given by the stub.port property, or on the app's own port, then launches the app through
 * AppDriver and prints the login page. When both the card and pin properties are set, it logs in
 * with them and also prints the page that answers. A BindException means another server already
 * holds the port, and the launch goes on against that server. The server is stopped in finally
 * only when this run started it.
 */
package com.neusoft.sihelper;

import android.app.Activity;

import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.login.PasswordInputActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;

import stubserver.StubServer;

/**
 * The README's start command: brings up the stub server on the port the app's settings name,
 * starts the app as the launcher would and prints what the screen shows. With -Dcard=... and
 * -Dpin=... it also logs in and prints the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppDriver.resetApp();
		StubServer server = null;
		try {
			server = new StubServer(Integer.getInteger("stub.port", AppDriver.APP_PORT), "stubs");
		} catch (BindException e) {
			System.out.println("a server already listens on port " + AppDriver.APP_PORT + "; using it");
		}
		try {
			Activity controller = AppDriver.launch();
			Activity page = AppDriver.waitForTop(controller, LoginActivity.class);
			show(controller, page);
			String card = System.getProperty("card");
			String pin = System.getProperty("pin");
			if (card != null && pin != null) {
				AppDriver.type(page, R.id.editText3, card);
				AppDriver.click(page, R.id.bt_login);
				page = AppDriver.waitForTop(controller, PasswordInputActivity.class);
				for (char digit : pin.toCharArray()) {
					// '0' maps to Button_10, and every other digit is looked up by resource name
					// at run time, so '7' resolves to the id of Button_7.
					int id = digit == '0' ? R.id.Button_10 : page.getResources().getIdentifier("Button_" + digit, "id", page.getPackageName());
					AppDriver.click(page, id);
				}
				show(controller, page);
				AppDriver.click(page, R.id.Button_OK);
				Activity before = page;
				// The wait ends on whichever comes first, a new page on top or any toast, so a
				// refused login is still printed instead of timing out.
				AppDriver.waitUntil("the login reply", () -> AppDriver.top(controller) != before || AppDriver.lastToast() != null);
				show(controller, AppDriver.top(controller));
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void show(Activity controller, Activity page) {
		System.out.println("==== " + page.getClass().getSimpleName() + " in " + controller.getClass().getSimpleName());
		// The decor view of the controller's window is described, so the output holds the group's
		// whole screen, not just the embedded page.
		System.out.print(AppDriver.describe(controller.getWindow().getDecorView()));
		if (AppDriver.lastToast() != null) {
			System.out.println("[toast] " + AppDriver.lastToast());
		}
	}
}
