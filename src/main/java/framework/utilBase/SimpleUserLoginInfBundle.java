/*
 * Keeps the logged-in user's details in public fields of one process-wide instance, which any code
 * can read or assign directly.
 */
package framework.utilBase;

import android.graphics.drawable.Drawable;

public class SimpleUserLoginInfBundle
{
	private static SimpleUserLoginInfBundle simpleUserLoginInfBundle =null;
	private SimpleUserLoginInfBundle()
	{
	};
	public static SimpleUserLoginInfBundle getInstance()
	{
		if(simpleUserLoginInfBundle == null)
		{
			synchronized (SimpleUserLoginInfBundle.class) 
			{
				if(simpleUserLoginInfBundle == null)
				{
					simpleUserLoginInfBundle = new SimpleUserLoginInfBundle();
				}
			}
		}
		return simpleUserLoginInfBundle;
	}
	/**
	 * Every field starts as null and is filled by callers assigning to it directly.
	 */
	public String userId = null;
	public String userCode = null;
	public String userName = null;
	public String password = null;
	public String fullName = null;
	public String orgName = null;
	public String orgCode = null;
	public String unitCode = null;
	public String email = null;
	public Drawable headView = null;

	/**
	 * Resets the nine text fields to null. headView is not touched, so a stored Drawable survives
	 * clear.
	 */
	public void clear()
	{
		simpleUserLoginInfBundle.userId = null;
		simpleUserLoginInfBundle.userCode = null;
		simpleUserLoginInfBundle.userName = null;
		simpleUserLoginInfBundle.password =null;
		simpleUserLoginInfBundle.fullName = null;
		simpleUserLoginInfBundle.orgName = null;
		simpleUserLoginInfBundle.orgCode = null;
		simpleUserLoginInfBundle.unitCode = null;
		simpleUserLoginInfBundle.email =null;
	}

}
