/*
 * Tracks on-screen progress indicators per Activity and per tag, so several can be shown, updated
 * and dismissed independently. The outer map is keyed by activity.toString() and holds an inner
 * map from tag to SimpleProgressIndicator. show builds and shows an indicator only when none
 * exists yet for that activity and tag. setMessage and dismiss look up the same pair, and the
 * dismissAll variants dismiss every indicator under one activity key, or under all keys, and drop
 * those entries. An entry stays in the maps until dismiss or dismissAll removes it.
 */
package framework.uiComponent;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class SimpleProgressIndicatorManager
{
	private static SimpleProgressIndicatorManager simpleProgressIndicatorManager = null;
	private SimpleProgressIndicatorManager()
	{
		
	}

	/**
	 * Lazily creates the single instance. The second null check inside the lock stops two threads
	 * that both saw null from each creating their own instance.
	 */
	public static SimpleProgressIndicatorManager getInstance()
	{
		if(simpleProgressIndicatorManager == null)
		{
			synchronized (SimpleProgressIndicatorManager.class)
			{
				if(simpleProgressIndicatorManager == null) 
				{
					simpleProgressIndicatorManager =new SimpleProgressIndicatorManager();
				}
			}
		}
		return simpleProgressIndicatorManager;
	}
	/**
	 * The outer key is activity.toString(), so repeated calls with the same Activity reach the
	 * same inner map as long as its toString result does not change.
	 */
	private HashMap<String, HashMap<String, SimpleProgressIndicator>> progressIndicator = new HashMap<String, HashMap<String, SimpleProgressIndicator>>();
	public void show(Activity activity,String tag, String message) 
	{
		// Every argument must be non-null, and tag and message must be non-empty; otherwise
		// nothing happens. A second show with a tag already present for this activity is ignored,
		// so the first indicator and its message stay until setMessage changes them.
		if(activity != null && tag != null && tag.length() > 0 && message != null && message.length() > 0)
		{
			// The indicator is attached to the root of the window's decor view.
			View containerView = activity.getWindow().getDecorView().getRootView();
			if(containerView != null)
			{
				if(!progressIndicator.containsKey(activity.toString()))
				{
					HashMap<String , SimpleProgressIndicator> indicatorsMap = new HashMap<String, SimpleProgressIndicator>();
					SimpleProgressIndicator indicator = new SimpleProgressIndicator(activity, containerView, message);
	                indicatorsMap.put(tag, indicator);
					indicator.show();
					progressIndicator.put(activity.toString(), indicatorsMap);
				}
				else
				{
					HashMap<String , SimpleProgressIndicator> indicatorsMap = progressIndicator.get(activity.toString());
					if(!indicatorsMap.containsKey(tag))
					{
						SimpleProgressIndicator indicator = new SimpleProgressIndicator(activity, containerView, message);
		                indicatorsMap.put(tag, indicator);
						indicator.show();
						progressIndicator.put(activity.toString(), indicatorsMap);
					}
				}
			}
		}
	}
	/**
	 * Changes the text of an existing indicator. An unknown activity, an unknown tag or an empty
	 * message leaves everything as it was.
	 */
	public void setMessage(Activity activity,String tag,String message)
	{
		if(activity != null && tag != null && tag.length() > 0 && message != null && message.length() > 0)
		{
			if(progressIndicator.containsKey(activity.toString()))
			{
				HashMap<String , SimpleProgressIndicator> indicatorsMap = progressIndicator.get(activity.toString());
				if(indicatorsMap.containsKey(tag))
				{
					SimpleProgressIndicator indicator = indicatorsMap.get(tag);
					if(indicator != null)
					{
						indicator.setProgressInf(message);
					}
				}
			}
		}
	}
	/**
	 * Dismisses the indicator and removes its tag. The inner map stays in the outer map even when
	 * it becomes empty, so a later show for the same activity reuses it.
	 */
	public void dismiss(Activity activity,String tag)
	{
		if(activity != null && tag != null && tag.length() > 0)
		{
			if(progressIndicator.containsKey(activity.toString()))
			{
				HashMap<String , SimpleProgressIndicator> indicatorsMap = progressIndicator.get(activity.toString());
				if(indicatorsMap.containsKey(tag))
				{
					SimpleProgressIndicator indicator = indicatorsMap.get(tag);
					if(indicator != null)
					{
						indicator.dismiss();
						indicatorsMap.remove(tag);
						progressIndicator.put(activity.toString(), indicatorsMap);
					}
				}
			}
		}
	}
	
	public void dismissAll(Activity activity)
	{
		if(activity != null)
		{
			dismissAll(activity.toString());
		}
	}
	/**
	 * Dismisses each indicator in this activity's inner map, then empties the map and removes the
	 * activity key itself.
	 */
	private void dismissAll(String key)
	{
		if(key != null && key.length() > 0)
		{
			if(progressIndicator.containsKey(key))
			{
				HashMap<String ,SimpleProgressIndicator> indicatorsMap = progressIndicator.get(key);
			    Iterator<Entry<String, SimpleProgressIndicator>> it = indicatorsMap.entrySet().iterator();
			    while(it.hasNext())
			    {
			    	Entry<String, SimpleProgressIndicator> entry = it.next();
			    	SimpleProgressIndicator simpleProgressIndicator = entry.getValue();
			    	if(simpleProgressIndicator != null)
			    	{
			    		simpleProgressIndicator.dismiss();
			    	}
			    }
			    indicatorsMap.clear();
				progressIndicator.remove(key);
			}
		}
	}
	
	/**
	 * Applies the per-key dismissal to every activity key recorded. Each key is removed during its
	 * own pass.
	 */
	public void dismissAll()
	{
		// iterate over a copy, dismissAll(key) removes entries from progressIndicator
		Iterator<Entry<String, HashMap<String, SimpleProgressIndicator>>> it =new ArrayList<Entry<String, HashMap<String, SimpleProgressIndicator>>>(progressIndicator.entrySet()).iterator();
		while(it.hasNext())
		{
			Entry<String, HashMap<String,SimpleProgressIndicator>> entry = it.next();
			String keyString = entry.getKey();
			dismissAll(keyString);
		}
	}
}
