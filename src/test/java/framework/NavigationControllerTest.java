/*
 * Drives a BaseNavigationController built with NeedLoginNoticeActivity as its root page and isPad
 * set. The tests push pages, pop them singly, to a class, to an activity id or to the root, and
 * send the back key. They also send SimpleActivityLaunchManager messages, which reach the
 * controller without the test passing it a reference. Each stack entry is a HashMap holding at
 * least "classType" and "activityId", and a stack of size 1 holds only the root. setUp resets app
 * state before every test.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.neusoft.sihelper.AppDriver;
import com.neusoft.sihelper.setting.PasswordModifyOrResetActivity;
import com.neusoft.sihelper.setting.QrCodeActivity;
import com.neusoft.sihelper.util.NeedLoginNoticeActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseNavigationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The navigation stack and the bus messages that drive it. */
@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest {
	private BaseNavigationController nav;

	@Before
	public void setUp() {
		AppDriver.resetApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseNavigationController.class);
		intent.putExtra("rootViewClass", NeedLoginNoticeActivity.class);
		intent.putExtra("isPad", true);
		// setup() takes the controller through create, start and resume, so the root page is
		// showing when a test begins.
		nav = Robolectric.buildActivity(BaseNavigationController.class, intent).setup().get();
	}

	private Class<?> topClass() {
		return (Class<?>) nav.getNavStack().peek().get("classType");
	}

	@Test
	public void pushShowsThePageWithItsParametersAndPopReturnsToThePreviousOne() {
		Bundle bundle = new Bundle();
		bundle.putString("id", "42");
		nav.push(QrCodeActivity.class, bundle);
		Activity top = AppDriver.top(nav);
		assertTrue(top instanceof QrCodeActivity);
		// Parameters reach the pushed page as the intent's "parameterBundle" extra.
		assertEquals("42", top.getIntent().getBundleExtra("parameterBundle").getString("id"));
		assertSame(nav, ((BaseActivity) top).navigationController.get());
		// After the push, prevClassType holds the class that was on top before it, here the root.
		assertEquals(NeedLoginNoticeActivity.class, nav.prevClassType);

		View popped = nav.pop();
		// pop returns the decor view of the page it removed.
		assertSame(top.getWindow().getDecorView(), popped);
		assertEquals(1, nav.getNavStack().size());
		assertTrue(AppDriver.top(nav) instanceof NeedLoginNoticeActivity);
		// only the root left: nothing is popped and the root view says so
		assertSame(nav.navRootView, nav.pop());
		assertEquals(1, nav.getNavStack().size());
	}

	@Test
	public void pageWithoutParametersGetsNoBundle() {
		nav.push(QrCodeActivity.class, null);
		assertNull(AppDriver.top(nav).getIntent().getBundleExtra("parameterBundle"));
	}

	@Test
	public void popToRootAndPopToActivityUnwindTheStack() {
		nav.push(QrCodeActivity.class, null);
		nav.push(PasswordModifyOrResetActivity.class, null);
		nav.push(QrCodeActivity.class, null);
		// The root plus the three pushed pages.
		assertEquals(4, nav.getNavStack().size());

		nav.popToActivity(PasswordModifyOrResetActivity.class);
		// Unwinds from the top down to the PasswordModifyOrResetActivity entry and keeps that
		// entry on top.
		assertEquals(3, nav.getNavStack().size());
		assertTrue(AppDriver.top(nav) instanceof PasswordModifyOrResetActivity);

		String firstQr = (String) nav.getNavStack().get(1).get("activityId");
		nav.popToActivity(firstQr);
		// Index 1 is the first QR page, index 0 being the root; popping to its id leaves it on top
		// over the root.
		assertEquals(2, nav.getNavStack().size());

		nav.popToRoot();
		assertEquals(1, nav.getNavStack().size());
		assertTrue(AppDriver.top(nav) instanceof NeedLoginNoticeActivity);
	}

	@Test
	public void popToActivityAfterTheCallerUnwoundTheLiveStackShowsTheNewTop() {
		nav.push(QrCodeActivity.class, null);
		nav.push(PasswordModifyOrResetActivity.class, null);
		HashMap<String, Object> top = nav.getNavStack().pop();
		nav.getLocalActivityManager().destroyActivity((String) top.get("activityId"), true);
		// The test removed the top entry and destroyed its activity itself; popToActivity with a
		// null class then shows whatever entry is now on top.
		nav.popToActivity((Class<?>) null);
		assertEquals(QrCodeActivity.class, topClass());
		assertTrue(AppDriver.top(nav) instanceof QrCodeActivity);
	}

	@Test
	public void backKeyPopsTheTopPage() {
		nav.push(QrCodeActivity.class, null);
		// The back key is consumed, returning true, and the top page is popped.
		assertTrue(nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, nav.getNavStack().size());
	}

	@Test
	public void launchManagerMessagesReachTheController() {
		Bundle bundle = new Bundle();
		bundle.putString("pc", "x1");
		SimpleActivityLaunchManager.getInstance().lanunch(QrCodeActivity.class, bundle);
		// The message reaches the controller later, so the test waits for the new top.
		AppDriver.waitUntil("launch", () -> topClass() == QrCodeActivity.class);
		assertEquals("x1", AppDriver.top(nav).getIntent().getBundleExtra("parameterBundle").getString("pc"));

		SimpleActivityLaunchManager.getInstance().lanunchAtTop(PasswordModifyOrResetActivity.class, null);
		AppDriver.waitUntil("replace top", () -> topClass() == PasswordModifyOrResetActivity.class);
		// lanunchAtTop replaces the top page, so the stack stays at root plus one.
		assertEquals(2, nav.getNavStack().size());

		SimpleActivityLaunchManager.getInstance().pop();
		AppDriver.waitUntil("pop", () -> nav.getNavStack().size() == 1);

		SimpleActivityLaunchManager.getInstance().exitSys();
		// exitSys ends the controller itself.
		AppDriver.waitUntil("exit", () -> nav.isFinishing());
	}
}
