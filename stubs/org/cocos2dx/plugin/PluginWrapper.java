package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * STAND-IN for the cocos2d-x plug-in framework's PluginWrapper, which is not part of this
 * project. It keeps the context, activity and GL view the game hands it, and runs the plug-ins'
 * callbacks to the native side on the GL thread (at once when there is no GL view).
 */
public class PluginWrapper {
	private static Context sContext = null;
	private static Activity sActivity = null;
	private static Cocos2dxGLSurfaceView sGLSurfaceView = null;

	public static void init(Context context) {
		sContext = context;
	}

	public static void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
		sGLSurfaceView = view;
	}

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static Context getContext() {
		return sContext;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static void runOnGLThread(Runnable r) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			r.run();
		}
	}
}
