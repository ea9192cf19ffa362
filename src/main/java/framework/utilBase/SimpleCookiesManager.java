/*
 * Holds one process-wide Apache CookieStore that callers set, read and clear. It is null until
 * setCookies receives a non-null store.
 */
package framework.utilBase;

import org.apache.http.client.CookieStore;

public class SimpleCookiesManager 
{
	private static SimpleCookiesManager cookiesManager = null;
	private CookieStore cookieStore = null;
	private SimpleCookiesManager()
	{
	}
	public static SimpleCookiesManager getInstance()
	{
		if(cookiesManager == null )
		{
			synchronized (SimpleCookiesManager.class) 
			{
				if(cookiesManager == null)
				{
					cookiesManager = new SimpleCookiesManager();
					cookiesManager.init();
				}
			}
		}
		return cookiesManager;
	}
	private void init()
	{
	}
	/**
	 * A null store is ignored, so clear is the only way back to having no store.
	 */
	public void setCookies(CookieStore cookies)
	{
		if(cookies != null)
		{
			cookieStore = cookies;
		}
	}
	public CookieStore getCookieStore()
	{
		return cookieStore; 
	}
	public void clear()
	{
		cookieStore = null;
	}
}
