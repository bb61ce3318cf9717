package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * STAND-IN for the cocos2d-x engine's Cocos2dxActivity, which is not part of this project. It
 * creates the game's GL view as its content, hands itself to Cocos2dxHelper, reads manifest
 * meta-data and offers the back-key hook the native game calls.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		Cocos2dxHelper.sContext = this;
		// Unlike cocos2d-x, loads no native library and sets no renderer.
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public static Context getContext() {
		return sContext;
	}

	/** The value of an application meta-data entry in the manifest, or null. */
	public String getMetaString(String name) {
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Called by the native game when the player presses back inside the game. */
	public void onBackKeyPressed() {
	}
}
