/*
 * Implements the analytics plugin interface by passing init, register, login and pay events to the
 * app-CPA tracking SDK. The other analytics methods are empty, and the two version getters return
 * fixed strings. Each event method reads its values from a string hashtable and uses a default for
 * any key that is absent. AppCpaInit gives the SDK the activity stored by the constructor, along
 * with the key and channel read from its map.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.Hashtable;

public class PluginAPPCPaLib implements InterfaceAnalytics{
	
    private static final String LOG_TAG = "PluginAPPCPaLib";
    private static Activity mContext = null;
    private static PluginAPPCPaLib mAPPCPa = null;
    private static boolean bDebug = true;
    private static Hashtable<String, String> curProductInfo = null;
	private String mAppKey = "";
	private String mAppId = "";
	private String mChannel = "";
	private String mAppSecret = "";
	private String mGameName = "";
    
    private InterfaceAnalytics mInterfaceAnalytics = null;
    		
    private String loginName = "";
    private String uid = "";
    private String token = "";
    
    private boolean isAppForeground = true;
    private boolean mislogin = false;
    
    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. The activity
     * and this instance are stored in static fields, so the most recent construction replaces any
     * earlier one.
     */
    public PluginAPPCPaLib(Context context) {
        mContext = (Activity)context;
        mAPPCPa = this;
        mInterfaceAnalytics = this;
    }
    
    public void Create() {
    	initSDK();
    }
    
    private void initSDK() {
       
    }
  
    protected void onDestory() {	
    }
    
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    /**
     * Debug output is controlled by bDebug, which starts true and is not changed by setDebugMode
     * here.
     */
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

	@Override
	public void AppCpaInit(Hashtable<String, String> cpInfo) {
		// If a key is missing, the field keeps its previous value, which starts as the empty
		// string, and init still runs with it.
		if (cpInfo.containsKey("key"))
		{
			mAppKey = cpInfo.get("key");
			LogD("PluginAPPCPaLib mAppKey " + mAppKey);
		}
		
		if (cpInfo.containsKey("channel"))
		{
			mChannel = cpInfo.get("channel");
			LogD("PluginAPPCPaLib mChannel " + mChannel);
		}
	
		TalkingDataAppCpa.init(mContext, mAppKey, mChannel);
	}
	
	@Override
	public void AppCpaRegister(Hashtable<String, String> cpInfo) {
		
 		// If userid is absent, the empty string is reported as the user id.
 		String userid = "";
		if (cpInfo.containsKey("userid"))
		{
			userid = cpInfo.get("userid");
			LogD("PluginAPPCPaLib mAppKey " + userid);
		}
		
		TalkingDataAppCpa.onRegister(userid);
		
	}
	
	@Override
	public void AppCpaLogin(Hashtable<String, String> cpInfo) {
		String userid = "";
		if (cpInfo.containsKey("userid"))
		{
			userid = cpInfo.get("userid");
			LogD("PluginAPPCPaLib mAppKey " + userid);
		}
		
		TalkingDataAppCpa.onLogin(userid);
	}
	
	@Override
	public void AppCpaPay(Hashtable<String, String> cpInfo) {
		 String userId  = "";
		 String orderId = "";
		 // The default of "0" gives the float parse below a valid input when the amount key is
		 // missing.
		 String amount = "0";
		 String currency = "";
		 
		if (cpInfo.containsKey("userid"))
		{
			userId = cpInfo.get("userid");
			LogD("PluginAPPCPaLib mAppKey " + userId);
		}
		
		
		if (cpInfo.containsKey("orderid"))
		{
			orderId = cpInfo.get("orderid");
			LogD("PluginAPPCPaLib orderId " + orderId);
		}
		
		if (cpInfo.containsKey("amount"))
		{
			amount = cpInfo.get("amount");
			LogD("PluginAPPCPaLib amount " + amount);
		}
		
		if (cpInfo.containsKey("currency_type"))
		{
			currency = cpInfo.get("currency_type");
			LogD("PluginAPPCPaLib mAppKey " + currency);
		}
		
        // The amount is parsed as a float and cut toward zero, so "9.99" is reported as 9 and "12"
        // as 12. A string that is not a number throws NumberFormatException out of this method.
        Float a = Float.valueOf(amount);
		int theamount = a.intValue();
		
		TalkingDataAppCpa.onPay(userId, orderId, theamount, currency);

	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public String getSDKVersion() {
		return "1.2.5";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	@Override
	public void startSession(String appKey) {
	}

	@Override
	public void stopSession() {
		
	}

	@Override
	public void setSessionContinueMillis(int millis) {

	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
	}

	@Override
	public void logError(String errorId, String message) {
	}

	@Override
	public void logEvent(String eventId) {

	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {

	}

	@Override
	public void logTimedEventBegin(String eventId) {

	}

	@Override
	public void logTimedEventEnd(String eventId) {

	}


}
