/*
 * The show's SurfaceView runs its own render thread. The constructor derives the image and drawing
 * scale from factSW and factSH against the 1280x720 design size, so both must be set before
 * construction. The thread calls update and draw on the current screen about every 50 ms until
 * isExit. It then clears the screen, closes the activity and sets NetHander.isShowEnd, which
 * NetHander.sleep waits for. Key presses are ORed into keyBuff on the UI thread, and a screen
 * reads them with iskeyPressed. A successful read arms canClearKeycode, so the bits are dropped on
 * key up, on the next key down or in keyReset.
 */
package com.tordedex.tv.sdk.utils;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The show's view, the sibling of TordedexView: runs LogoScreen every 50 ms on its own thread
 * until isExit, then closes TVSDKShowActivity and marks the show ended.
 */
@SuppressLint("ViewConstructor")
public class TVSDKView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static final int M_KEY_OK = 0x00020000;
	public static final int KEY_OK = 66, KEY_OK1 = 23, KEY_OK2 = 188;

	public static int factSW = 0;
	public static int factSH = 0;
	public static boolean isExit = false;
	public static int keyBuff = 0;
	private static boolean canClearKeycode = false;
	private static Screen screen;

	Thread thread;
	TVSDKShowActivity activity;
	private SurfaceHolder handle;

	public TVSDKView(TVSDKShowActivity context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		handle = getHolder();
		handle.addCallback(this);
		// Whether to zoom is decided from the width alone. A 1920x1080 surface gives a scale of
		// 1.5 on both axes, but with factSW equal to 1280 neither axis is scaled, even if factSH
		// differs.
		boolean isZoom = factSW != Screen.SW;
		float scaleW = isZoom ? (float) factSW / Screen.SW : 1, scaleH = isZoom ? (float) factSH / Screen.SH : 1;
		Image.setConfig(isZoom, scaleW, scaleH, context);
		Graphics.setConfig(isZoom, scaleW, scaleH);
		activity = context;
		keyClear();
		screen = new LogoScreen(0);
		screen.init();
		screen.setActive(true);
		thread = new Thread(this);
		thread.start();
	}

	public static void draw(Graphics g) {
		Screen s = screen;
		if (s != null) {
			s.draw(g);
		}
	}

	public void run() {
		while (!isExit) {
			long st = System.currentTimeMillis();
			screen.update();
			// lockCanvas gives null while the surface is not ready; that frame is not drawn, but
			// update has already run.
			Canvas canvas = handle.lockCanvas(null);
			if (canvas != null) {
				draw(new Graphics(canvas));
				handle.unlockCanvasAndPost(canvas);
			}
			long et = System.currentTimeMillis();
			// Sleeps for the rest of the 50 ms frame, so a 12 ms frame sleeps 38 ms; a frame that
			// took longer starts the next one at once.
			if (50L > et - st) {
				try {
					Thread.sleep(50L - (et - st));
				} catch (InterruptedException e) {
				}
			}
		}
		screen.clear();
		activity.close();
		NetHander.isShowEnd = true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The bits are cleared on key up only if a screen has already read them; an unread press
		// survives, so the next update still sees it.
		if (canClearKeycode) {
			keyBuff = 0;
		}
		canClearKeycode = false;
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A new press first drops the bits that a screen has already read, then adds OK if the key
		// is one of the three OK codes.
		keyReset();
		if (keyCode == KEY_OK || keyCode == KEY_OK1 || keyCode == KEY_OK2) {
			keyBuff |= M_KEY_OK;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void keyReset() {
		if (canClearKeycode) {
			keyBuff = 0;
			canClearKeycode = false;
		}
	}

	public static void keyClear() {
		keyBuff = 0;
		canClearKeycode = false;
	}

	public static boolean iskeyPressed(int key) {
		// Every bit of key must be set; for a mask of several keys, one of them is not enough.
		if ((keyBuff & key) == key) {
			canClearKeycode = true;
			return true;
		}
		return false;
	}
}
