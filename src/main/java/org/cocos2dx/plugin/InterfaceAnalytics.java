/*
 * Declares what an analytics plug-in receives from the game: CPA-style events passed as string
 * maps, session control, plain, parameterised and timed event logging, and error reports. Every
 * method returns void except the two version getters, which return strings.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAnalytics {
	public void AppCpaInit(Hashtable<String, String> cpInfo);
	public void AppCpaRegister(Hashtable<String, String> cpInfo);
	public void AppCpaLogin(Hashtable<String, String> cpInfo);
	public void AppCpaPay(Hashtable<String, String> cpInfo);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
	public void startSession(String appKey);
	public void stopSession();
	public void setSessionContinueMillis(int millis);
	public void setCaptureUncaughtException(boolean isEnabled);
	public void logError(String errorId, String message);
	public void logEvent(String eventId);
	public void logEvent(String eventId, Hashtable<String, String> paramMap);
	public void logTimedEventBegin(String eventId);
	public void logTimedEventEnd(String eventId);
}
