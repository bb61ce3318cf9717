/*
 * Implements the in-app purchase plugin on top of a TV SDK client held in a static field.
 * setDebugMode starts a looper thread that initialises the client, stores the user id and max
 * price from its JSON reply, and logs in. That thread then sets a flag that the calling thread
 * polls for. getPluginVersion returns the two stored values joined together, and payForProduct
 * sends orders through the same client. Pay outcomes reach native code through
 * IAPWrapper.onPayResult, with code 0 for success and 1 for failure. configDeveloperInfo can also
 * start an update check on its own looper thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.tordedex.tv.sdk.TVSDKClient;
import com.tordedex.happyToon.game.UpdateManager;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginIAPShengjian implements InterfaceIAP{
    private static final String LOG_TAG = "PluginLetv";

	/**
	 * Set by the constructor and static, so the update-check and SDK-init threads read the same
	 * activity.
	 */
	public static Activity mContext = null;
	private UpdateManager mUpdateManager;
	private static String szMaxPrice=null;	
	private static String szTvsdkUserid=null;	
    private static boolean bDebug = false;
    private static Hashtable<String, String> curProductInfo = null;    
    public static TVSDKClient tvsdk;
    public static boolean bPaySuccess;
    public static boolean bPayReturn=false;
    /**
     * Declared volatile so that the polling loop in setDebugMode sees the write made on the SDK
     * thread.
     */
    private volatile boolean bafterlogo=false;
    
    private InterfaceIAP mInterfaceIAP = null;

    
    
    private boolean isAppForeground = true;
    private String m_orderId = "";
    private String m_NeworderId = "";
    private String m_ProductId = "";
    private String m_productName = "";
    private String m_Des = "";
    int m_price = 0;
    private String m_TheServerid = "";
    private String m_PlayerVipLevel = "";
    private String m_PlayerLevel = "";
    private String m_PartyName = "";
    private String m_PlayerName = "";
    private String m_PlayerID = "";
    private String m_PlayerBalance = "";
    
    public PluginIAPShengjian(Context context) {
        mContext = (Activity)context;

    	mContext.getApplication();
        mInterfaceIAP = this;
        
        

        Log.d(LOG_TAG, "activity  has constuct!");
    }
    
    public void Create() {
    	initSDK();
    }
    private void initSDK() {
    	
    }
  
    protected void onDestory() {
    	cleanSDK();
    }
    
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
    
    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo){
    	
    	// If apkurl is absent or empty, the update check is skipped and only a log line is
    	// written.
    	String strApkUrl=cpInfo.get("apkurl");
    	if (strApkUrl==null || strApkUrl.equals(""))
    	{
    		Log.d(LOG_TAG, "init SDK");           	
    		return;
    	}
    	Log.d(LOG_TAG, "get akpurl:"+strApkUrl);    	
    	UpdateManager.apkUrl=strApkUrl;
        new Thread() {
        @Override
        public void run() {
        	// Looper.prepare and Looper.loop give this background thread its own message loop, so
        	// the thread keeps running after checkUpdateInfo returns.
        	Looper.prepare();
			mUpdateManager = new UpdateManager(mContext);
			mUpdateManager.checkUpdateInfo(); 
			Looper.loop();
            }
        }.start();  
    	
    }
    
    
    private void cleanSDK() {

    }

	@Override
	public void setDebugMode(boolean debug) {
      
		Log.d(LOG_TAG, "setBeforeLogo");  
	      
        
        new Thread() {
        @Override
        public void run() {
        	Looper.prepare();
        	tvsdk = new TVSDKClient();
			
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("key", "YOUR_APP_KEY");
			info.put("cpId", "YOUR_CP_ID");
			info.put("gameId", "YOUR_GAME_ID");
			info.put("isNetGame", "true");
			info.put("deviceId", "");
			info.put("userId", "");
			
			// init returns a JSON string whose userId and maxPrice fields are stored for
			// getPluginVersion. If userId is missing, JSONException is printed before maxPrice is
			// read. Login still goes ahead either way.
			String userInfo = tvsdk.init(info, mContext);
			
			System.out.println("userInfo::::"+ userInfo);
			JSONObject jo = null;
			try {
                    jo = new JSONObject(userInfo);
                                       
                    szTvsdkUserid=jo.getString("userId");
                    szMaxPrice=jo.getString("maxPrice");
                   
			} catch (JSONException e1) {
					e1.printStackTrace();
			}
			tvsdk.login();
			// The flag is set only after login returns, and the waiting loop below ends on this
			// write.
			bafterlogo=true;
            }
        }.start();  
        // wait until the SDK thread has finished init and login
        while (!bafterlogo)
        {
        	// The loop checks the flag every 200 ms, blocking the calling thread until the SDK
        	// thread is done. An interrupt is printed and the loop keeps waiting.
        	try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public String getSDKVersion() {
		
		tvsdk.close();
		return "1.2.5";
	}

	@Override
	public String getPluginVersion() {
		
		Log.d(LOG_TAG, "return szMaxPrice"+ szMaxPrice);  
		// Joins the max price and the user id with a pipe, for example "500|u123". Before
		// setDebugMode has stored them, both are null and the result is "null|null".
		String szReturn=szMaxPrice+"|"+szTvsdkUserid;
		
		System.out.println("tvsdk return maxprice:"+  szReturn);		
		return szReturn;
	}


	/**
	 * Reports code 0 to the wrapper, passing the stored m_orderId as the order argument along with
	 * a map of the receipt, order and product ids.
	 */
	void dopaySuccess(String receipt,String orderId,String productID)
    {
        Hashtable<String, String> tmp = new Hashtable<String, String>();
        tmp.put("receipt", receipt);
        tmp.put("orderId", orderId);
        tmp.put("productId", productID);
        IAPWrapper.onPayResult(mInterfaceIAP, 0, m_orderId, tmp);
             
    }
	
	/**
	 * Reports code 1 with an empty order id and an empty map.
	 */
	void dopayFail()
    {
        Hashtable<String, String> tmp = new Hashtable<String, String>();
        IAPWrapper.onPayResult(mInterfaceIAP, 1, "", tmp);
             
    }
	
	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		
		String callBackURL = "http://game.example/we_login_server/3rd/TORDEDEX/PayResultNotifyProcess.Android.php";
		// A checklost value of "1" reports failure at once, without contacting the SDK.
		String check = cpInfo.get("checklost");
		
		if (check != null && check.equals("1"))
		{
			dopayFail();
		}
		else
		{
			String m_count = cpInfo.get("Count");
			// This local string hides the int field of the same name and is used only for logging.
			String m_price = cpInfo.get("price");
			m_orderId = cpInfo.get("orderId");
			// m_orderId has already been overwritten at this point. If the order id or Pos is
			// missing, failure is reported before any other field changes.
			if (m_orderId == null || cpInfo.get("Pos") == null)
			{
				dopayFail();
				return;
			}
			
			System.out.println("m_orderId:"+ m_orderId);
			// The copy with dashes removed is only logged; the SDK receives the original
			// m_orderId.
			m_NeworderId = m_orderId.replaceAll("-","");
			Log.d("Letv","m_orderId:"+ m_orderId);
			Log.d("Letv","m_NeworderId:"+ m_NeworderId);
			m_ProductId = cpInfo.get("productId");
			m_productName = cpInfo.get("productName");
			m_Des = cpInfo.get("userID");	
			// Pos must be a decimal integer string, otherwise parseInt throws
			// NumberFormatException out of this method.
			int productid=Integer.parseInt(cpInfo.get("Pos"));
			m_PlayerID = cpInfo.get("PlayerID");
	
			
			Log.d(LOG_TAG, "pay start");
	
			Log.d(LOG_TAG, "Count:"+ m_count);	
			Log.d(LOG_TAG, "m_ProductId:"+ m_ProductId);
			Log.d(LOG_TAG, "m_ProductId pos:"+ productid);	
			Log.d(LOG_TAG, "m_price:"+ m_price);	
			Log.d(LOG_TAG, "m_productName:"+ m_productName);	
			Log.d(LOG_TAG, "m_orderId:"+ m_NeworderId);	
			 
			HashMap<String, String> customMap2 = new HashMap<String, String>();
	       	// The SDK product id is a fixed prefix with Pos appended, so Pos 3 gives tvp100007003.
	       	customMap2.put("productId", "tvp10000700"+productid);  
		   	customMap2.put("notifyUrl", callBackURL);  
		  	customMap2.put("gameExtend", "");  
		  	customMap2.put("orderCode", m_orderId);  
		  	customMap2.put("userId", m_PlayerID);  
		  		     
		  	// pay runs on the calling thread. A null result, a payResult other than "true", or
		  	// JSON that cannot be parsed each report failure. On success, the order id is passed
		  	// as both the receipt and the order id.
		  	String result = tvsdk.pay(customMap2);  
	        if(result!=null) {
	        	Log.d(LOG_TAG, "pay result :"+ result);
	        	try {
	                JSONObject jobject = new JSONObject(result);
	                if ((jobject.getString("payResult")).equals("true"))
	                {
	                	dopaySuccess(m_orderId,m_orderId,m_ProductId);
	                }
	                else
	                {
	                	dopayFail();
	                }
	        	} catch (JSONException e) {
	                dopayFail();
	        		e.printStackTrace();
	        	}
	        }
	        else
	        {
	        	dopayFail();
	        }
	      	
	      	Log.d(LOG_TAG, "pay over!!!");	
  
		}
		
	}

}
