package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the cocos2d-x engine's GL view, which is not part of this project. The last one
 * created is the instance; it owns the game's "GLThread", on which queued events run in order.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
	public static Cocos2dxActivity sActivity = null;
	private static Cocos2dxGLSurfaceView sInstance = null;
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public void queueEvent(Runnable r) {
		// Runs even with no renderer set, unlike GLSurfaceView, which needs one.
		glThread.execute(r);
	}
}
