package com.lemon.freecall.king;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. It keeps its own context for code, such as the ad
 * manager, that outlives a single activity.
 */
public class MMUApplication extends Application
{
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext()
	{
		return appContext;
	}
}
