/*
 * Provides a static onNewIntent hook whose empty body ignores the intent.
 */
package com.tordedex.tv.sdk;

import android.content.Intent;

public class TVSDKGlobe {

	public static void onNewIntent(Intent intent) {
	}
}
