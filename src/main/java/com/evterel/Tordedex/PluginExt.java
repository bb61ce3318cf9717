/*
 * Empty static hooks that nvnproject calls from onCreate, onResume and onPause; none of them does
 * anything.
 */
package com.evterel.Tordedex;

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
