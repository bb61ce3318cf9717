/*
 * Runs the game's main activity on top of Cocos2dxActivity and ties its lifecycle to several
 * plugins. The native library "game" is loaded once when the class loads. onCreate registers this
 * activity and the shared GL surface view with PluginWrapper and Cocos2dxGLSurfaceView, then
 * starts TalkingDataGA with the TD_APPID and TD_CHANNEL meta values. onResume and onPause forward
 * to TVSDKClient, PluginExt and TalkingDataGA, and onDestroy closes PluginIAPShengjian.tvsdk when
 * it is set. Both back-key paths end in doExitGame, which lets the account plugin handle exit or
 * else asks the player to confirm.
 */
package com.evterel.Tordedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tordedex.tv.sdk.TVSDKClient;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.AccountWrapper;
import org.cocos2dx.plugin.InterfaceAccount;
import org.cocos2dx.plugin.PluginIAPShengjian;
import org.cocos2dx.plugin.PluginWrapper;

public class nvnproject extends Cocos2dxActivity{
	static {
        System.loadLibrary("game");
	}

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
			// Class.forName initializes AsyncTask on the thread running onCreate; a lookup failure
			// is printed only in debug builds.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}			
		}
    	PluginWrapper.init(this);
    	PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
    	PluginWrapper.setActivity(this);
    	Cocos2dxGLSurfaceView.sActivity = this;
    	String appID = getMetaString("TD_APPID");
    	String channel = getMetaString("TD_CHANNEL");
    	TalkingDataGA.init(getContext(), appID, channel);
    	PluginExt.initPluginExt(this);
    }
    
    protected void onResume() {
        // The SDK and PluginExt hooks run before super.onResume and TalkingDataGA after it;
        // onPause keeps the same order.
        TVSDKClient.onResume(this);
        PluginExt.onResume(this);
        super.onResume();
        
        System.out.println("shunxuresume");
    	TalkingDataGA.onResume(this);
    }
    protected void onPause() {
        TVSDKClient.onPause(this);
        PluginExt.onPause(this);
        super.onPause();
        System.out.println("shunxupause");
    	TalkingDataGA.onPause(this);
    }

	@Override
	public void onBackKeyPressed() {
		doExitGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first press goes to doExitGame and is consumed; auto-repeated back events and
		// every other key fall through to super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			doExitGame();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		if (BuildConfig.DEBUG) {
			System.out.println("main activity destory-------------------------------");
		}	
		if (PluginIAPShengjian.tvsdk != null) {
			PluginIAPShengjian.tvsdk.close();
			if (BuildConfig.DEBUG) {
				System.out.println("tvsdk close-------");
			}		
		}
		super.onDestroy();
	}
	
    private void doExitGame() {
    	InterfaceAccount ia = AccountWrapper.getAccountPlugin();
    	
    	if (BuildConfig.DEBUG) {
    		System.out.println("shunxudoExitGame");
    	}
    	
        // The dialog appears when there is no account plugin or its Exitgame returns false; Yes
        // kills the process, No only dismisses the dialog.
        if (null == ia || !ia.Exitgame())  {
        	new AlertDialog.Builder(this)
        							.setTitle(R.string.exit_alert_title)
        							.setMessage(R.string.exit_alert_message)
        							.setIcon(android.R.drawable.ic_dialog_alert)
        							.setPositiveButton(R.string.exit_alert_yes, new DialogInterface.OnClickListener() {
        								public void onClick(DialogInterface dialog, int which) {
        									android.os.Process.killProcess(android.os.Process.myPid());
        								}
        							})
        							.setNegativeButton(R.string.exit_alert_no, null)
        							.show();
        }
    }
}
