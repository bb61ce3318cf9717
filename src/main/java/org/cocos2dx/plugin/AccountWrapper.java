/*
 * Keeps the current account plugin in a static field and forwards the results of account
 * operations to native code. Each result is posted to the GL thread before it is passed on.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public class AccountWrapper {
	public static InterfaceAccount myAccount = null;
	
	public static InterfaceAccount getAccountPlugin() {
		return myAccount;
	}
	
	public static void setAccountPlugin(InterfaceAccount curPlugin) {
		myAccount = curPlugin;
	}
	
	public static void onOperateResult(final InterfaceAccount obj, final int opt, final int ret, final Hashtable<String, String> paramDict) {
		PluginWrapper.runOnGLThread(new Runnable() {
        @Override
        public void run() {
		    // get plugin name
			String clsName = obj.getClass().getName();
			// The plugin is identified by its class name in slash form, so a class named
			// org.cocos2dx.plugin.Foo is passed as org/cocos2dx/plugin/Foo.
			String pluginName = clsName.replace('.', '/');
		    
			nativeOnOperateResult(pluginName, opt, ret, paramDict);
		}
	});
		
	}
	
	private native static void nativeOnOperateResult(String pluginName, int opt, int ret, Hashtable<String, String> paramDict);

}
