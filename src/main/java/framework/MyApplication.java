/*
 * Keeps the application context in a static field once onCreate runs, so code without a context of
 * its own can reach resources.
 */
package framework;

import android.app.Application;
import android.content.Context;

/**
 * 框架的Application：保存应用上下文，供框架组件取得资源
 */
public class MyApplication extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
