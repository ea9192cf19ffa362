package com.neusoft.sihelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.sihelper.util.Constant;

import framework.messageCenter.InternalMessageBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app under Robolectric as a phone would, against the stub server. */
public final class AppDriver {
	/** the port the app's settings name */
	static final int APP_PORT = 8765;
	private static StubServer server;

	private AppDriver() {
	}

	/** Starts the stub server on a free loopback port (once per run) and points the app at it. */
	public static StubServer server() throws Exception {
		if (server == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			server = new StubServer(port, "stubs");
			pointAppAt(port);
		}
		return server;
	}

	/** The app's settings name port 8765; requests to it go to the given port instead. */
	static void pointAppAt(final int port) {
		Constant.serverURL = Constant.serverURL.replace(":" + APP_PORT + "/", ":" + port + "/");
		CommonConstant.serverURL = CommonConstant.serverURL.replace(":" + APP_PORT + "/", ":" + port + "/");
		CommonConstant.PAYWITHOUTCARD_URL = CommonConstant.PAYWITHOUTCARD_URL.replace(":" + APP_PORT + "/", ":" + port + "/");
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("127.0.0.1".equals(uri.getHost()) && uri.getPort() == APP_PORT) {
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	/**
	 * Clears what the app keeps in static fields from an earlier test, and lets embedded pages
	 * see their ActivityGroup: Robolectric's ShadowActivity answers getParent() from its own
	 * field, so it is set from the parent Android gave the activity before its onCreate runs.
	 */
	public static void resetApp() {
		// a new message bus, so that pages of earlier tests no longer take this test's messages
		ReflectionHelpers.setStaticField(InternalMessageBus.class, "messageCenterObj", null);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(activity, "mParent"));
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		Constant.userInfMap.clear();
		Constant.aac001 = "";
		Constant.aac003 = "";
		Constant.aae005 = "";
		Constant.aab034 = "";
		Constant.pwd = "";
		Constant.needLoginActivity = null;
	}

	/** Starts the activity the launcher would start and follows the activities it starts; returns the last. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = start(intent);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = start(next);
			} else if (current instanceof ActivityGroup) {
				return current;
			}
			sleep(20);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the UI thread's pending work. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds (the bus and the network work on other threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The page on top of the navigation controller. */
	public static Activity top(Activity controller) {
		return ((ActivityGroup) controller).getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until a page of that class is on top and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T waitForTop(Activity controller, Class<T> type) {
		waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(top(controller)));
		return (T) top(controller);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a view of the activity by id. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " in " + activity);
		}
		view.performClick();
		idle();
	}

	/** The text a TextView of the activity shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The data rows (header and footer rows left out) that the list draws after layout. */
	public static List<View> drawnRows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getAdapter().getCount() - list.getFooterViewsCount()) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** What the screen shows: each visible text, button and input, one per line. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "input" : view instanceof Button ? "button" : "text";
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty() || !"text".equals(kind)) {
				out.append('[').append(kind).append("] ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
