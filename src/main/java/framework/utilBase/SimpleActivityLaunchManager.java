/*
 * Asks a navigation controller to launch, replace, pop or exit activities by posting messages on
 * InternalMessageBus, rather than starting them directly. Each method builds a Bundle with a
 * descriptive message. For launches it also adds the target class under classType and a
 * relplaceTop flag. It then wraps the Bundle in a MessageBundle with a fixed name and posts it.
 * Whatever listens for those names does the actual work.
 */
package framework.utilBase;

import android.os.Bundle;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;

public class SimpleActivityLaunchManager 
{
	private static SimpleActivityLaunchManager simpleActivityLauncherManager = null;
	private SimpleActivityLaunchManager()
	{
	}

	public static SimpleActivityLaunchManager getInstance()
	{
		if(simpleActivityLauncherManager == null)
		{
			synchronized (SimpleActivityLaunchManager.class)
			{
				if(simpleActivityLauncherManager == null) 
				{
					simpleActivityLauncherManager =new SimpleActivityLaunchManager();
				}
			}
		}
		return simpleActivityLauncherManager;
	}
	/**
	 * Asks for the new activity to be pushed on top of the current one. Caller extras are merged
	 * last, so an extras key named message, relplaceTop or classType replaces the value set here.
	 */
	public void lanunch(Class<?> classType,Bundle parBundle)
	{
		Bundle bundle = new Bundle();
		bundle.putString("message", String.valueOf("启动一个应用,旧Activity入栈"));
		bundle.putBoolean("relplaceTop", false);
		bundle.putSerializable("classType", classType);
		if(parBundle != null)
		{
			bundle.putAll(parBundle);
		}
		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = "messageNavigationControllerLaunchActivity";
		msgBundle.bundle = bundle;
		InternalMessageBus.getInstance().postMessage(msgBundle);
	}
	/**
	 * Same as lanunch except relplaceTop is true, which asks the listener to replace the top
	 * activity instead.
	 */
	public void lanunchAtTop(Class<?> classType,Bundle parBundle)
	{
		Bundle bundle = new Bundle();
		bundle.putString("message", String.valueOf("启动一个应用,替换栈顶Activity"));
		bundle.putBoolean("relplaceTop", true);
		bundle.putSerializable("classType", classType);
		if(parBundle != null)
		{
			bundle.putAll(parBundle);
		}
		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = "messageNavigationControllerLaunchActivity";
		msgBundle.bundle = bundle;
		InternalMessageBus.getInstance().postMessage(msgBundle);
	}
	/**
	 * Carries no target class; relplaceTop is false.
	 */
	public void pop()
	{
		Bundle bundle = new Bundle();
		bundle.putString("message", String.valueOf("弹出一个Activity"));
		bundle.putBoolean("relplaceTop",false);
		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = "messageNavigationControllerPop";
		msgBundle.bundle = bundle;
		InternalMessageBus.getInstance().postMessage(msgBundle);
	}
	/**
	 * Carries only the message text, with no flag or class.
	 */
	public void exitSys()
	{
		Bundle bundel = new Bundle();
		bundel.putString("message", String.valueOf("退出系统"));
		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = "messageNavigationControllerExitSystem";
		msgBundle.bundle = bundel;
		InternalMessageBus.getInstance().postMessage(msgBundle);
	}
}
