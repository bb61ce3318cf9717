package com.tordedex.tv.sdk.utils;

import android.app.Activity;

/**
 * The TV SDK's client of its server and the SDK's shared state.
 */
public class NetHander {
	public static Activity activity;
}
