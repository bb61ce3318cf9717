/*
 * Static hooks for activity init, resume and pause, each taking the Activity and doing nothing.
 */
package com.evterel.weTordedex;

import android.app.Activity;

public class PluginExt
{
	public static void initPluginExt(Activity activity)
    {
    	
    }
	
	public static void onResume(Activity activity)
	{
		
	}
	
    public static void onPause(Activity activity)
	{
		
	}
}
