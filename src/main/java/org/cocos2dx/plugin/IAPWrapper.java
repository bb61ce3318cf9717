/*
 * Hands an IAP plug-in's pay result to native code on the GL thread, naming the plug-in by its
 * class name with dots replaced by slashes.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public class IAPWrapper {
	public static void onPayResult(final InterfaceIAP obj, final int ret, final String msg, final Hashtable<String, String> info) {
		PluginWrapper.runOnGLThread(new Runnable() {
		@Override
		public void run() {
			// get plugin name
			String pluginName = obj.getClass().getName().replace('.', '/');
			nativeOnPayResult(pluginName, ret, msg, info);
		}
	});
	}

	private native static void nativeOnPayResult(String pluginName, int ret, String msg, Hashtable<String, String> info);
}
