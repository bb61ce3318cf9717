/*
 * Runs the game on a SurfaceView. A thread started by the constructor updates the active screens,
 * draws every screen in a shared static stack onto the locked canvas, and keeps each pass to at
 * least 50 ms. Static methods push and remove screens and keep the top one as the only active
 * screen. Surface callbacks set and clear Globe.isPause, which gates both update and paint. Key
 * events set bits in Globe.keyBuff, and screens test those bits through iskeyPressed. The loop
 * handles top-up and order-check flags from GameMidlet in place of a frame, and it exits once
 * Globe.isExit is set.
 */
package com.tordedex.happyToon.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import common.Globe;
import common.NetData;
import common.Sound;

import java.io.IOException;
import java.util.Vector;

import com.tordedex.tv.sdk.utils.Font;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Image;
import com.tordedex.tv.sdk.utils.Screen;

import org.json.me.JSONException;

import screens.BaiYeInScreen;
import screens.LoginScreen;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Screen passed to switchToScreen; it is stored here rather than pushed onto the stack.
	 */
	public static Screen buffScreen;
	public static Image[] imgBack;
	/**
	 * Off-screen image at the scaled size; for example, SW 640 at scale 1.5 gives a width of 960.
	 */
	public static Image imgScreenBuf;
	private static SurfaceHolder handle = null;
	private Graphics myGraphics;
	/**
	 * Screens are drawn in index order, and the last element is the top.
	 */
	private static Vector<Screen> currScreenVer = new Vector<Screen>();
	public static boolean isPaintAll = false;
	public static int paintAllFrm = 0;
	public static int key = 0;
	/**
	 * Set when iskeyPressed matches; the next key event then clears keyBuff unless
	 * Globe.isKeyContinu is set.
	 */
	private static boolean canClearKeycode = false;
	Paint tempPaint = new Paint();
	public int fps = 0;
	public int fpsFrm = 0;
	public long fpsTime = 0;
	Thread th ;

	/** Game Canvas */
	public GameCanvas(GameMidlet context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		Globe.sound = new Sound();

		handle = this.getHolder();
		handle.addCallback(this);

		// Zoom
		if (Globe.factSW != Globe.SW) {
			// Only the widths are compared. For example, factSW 1920 over SW 1280 gives scaleWidth
			// 1.5 and a font size of 20 × 1.5 = 30, while the height gets its own ratio.
			Globe.isZoom = true;
			Globe.scaleWidth = (float) Globe.factSW / Globe.SW;
			Globe.scaleHeight = (float) Globe.factSH / Globe.SH;
			Image.setConfig(Globe.isZoom, Globe.scaleWidth, Globe.scaleHeight,
					Globe.context);
			Graphics.setConfig(Globe.isZoom, Globe.scaleWidth, Globe.scaleHeight);
		 
			Globe.currentFont = Font.getFont(0, 0,
					(int) (20 * Globe.scaleWidth));
		} else {
			Globe.isZoom = false;
			Globe.scaleWidth = 1;
			Globe.scaleHeight = 1;
			Image.setConfig(false, Globe.scaleWidth, Globe.scaleHeight,
					Globe.context);
			Graphics.setConfig(false, Globe.scaleWidth, Globe.scaleHeight);
		}
		// Slots 0 and 1 hold confirmedbt0 and confirmedbt1, and slot 2 holds back; a failed load
		// leaves the later slots null.
		imgBack = new Image[3];
		try {
			for (int i = 0; i < 2; i++) {
				imgBack[i] = Image.createImage("/buy/confirmedbt" + i + ".png");
			}
			imgBack[2] = Image.createImage("/buy/back.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Globe.idBuff = -1;
		resetFps();
		initGame();
		Globe.isExit = false;
		// The loop idles until surfaceCreated clears this flag.
		Globe.isPause = true;
		th = new Thread(this);
		th.start();
	}

	/** add New Screen */
	public static void addScreen(Screen ser) {
		isPaintAll = true;
		paintAllFrm = 0;
		// The screen is initialised before it joins the stack, and then it becomes the only active
		// one.
		ser.init();
		currScreenVer.add(ser);
		setActive(ser);
	}

	/** deleteAllScreen */
	public static void deleteAllScreen() {
		for (int i = 0; i < currScreenVer.size(); i++) {
			currScreenVer.elementAt(i).clear();
			// Removing index i shifts the rest down, so i-- keeps the loop at index 0 until the
			// stack is empty.
			currScreenVer.remove(i);
			i--;
		}
	}

	/** deleteScreen */
	public static void deleteScreen(Screen ser) {
		ser.clear();
		currScreenVer.remove(ser);
		// If screens remain, the new last element becomes active; an empty stack leaves no screen
		// active.
		if (currScreenVer.size() > 0) {
			setActive(currScreenVer.get(currScreenVer.size() - 1));
		}
		isPaintAll = true;
		paintAllFrm = 0;
		Log.i("Delete Screen:",""+ser.screenId);
	}

	/** Makes the given screen the only active one */
	public static void setActive(Screen ser) {
		for (int i = 0; i < currScreenVer.size(); i++) {
			currScreenVer.get(i).setActive(false);
		}
		ser.setActive(true);
	}

	/** switchToScreen */
	public static void switchToScreen(Screen ser) {
		isPaintAll = true;
		paintAllFrm = 0;
		// BaiYeInScreen is pushed and becomes active, and it is included in the single draw into
		// imgScreenBuf below.
		addScreen(new BaiYeInScreen(21));
		buffScreen = ser;
		imgScreenBuf = new Image(
				(int) (Globe.SW * Globe.scaleWidth), (int) (Globe.SH
						* Globe.scaleHeight), true);
		GameCanvas.draw(imgScreenBuf.getGraphics());
	}

	/** Adds the first screen */
	public void initGame() {
		addScreen(new LoginScreen(100));
	}

	/** Updates all active screens */
	public void update() {
		for (int i = 0; i < currScreenVer.size(); i++) {
			// Only active screens update, while draw paints every screen.
			if (currScreenVer.get(i).getActive()) {
				currScreenVer.get(i).update();
			}
		}
	}

	/** Draws all screens */
	public static void draw(Graphics g) {
		g.setFont(Globe.currentFont);
		for (int i = 0; i < currScreenVer.size(); i++) {
			// paintAllFrm counts screens drawn, not frames. With one screen, isPaintAll drops
			// after three frames; with three screens, it drops within one draw call.
			paintAllFrm++;
			currScreenVer.get(i).draw(g);
			if (paintAllFrm == 3) {
				paintAllFrm = 0;
				isPaintAll = false;
			}

		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch event unhandled, so input comes only from keys.
		return false;
	}

	public void resetFps() {
		fpsFrm = 0;
		fpsTime = System.currentTimeMillis();
		fps = 30;
	}

	public void reset() {
	}

	private static Canvas canvas;

	public void run() {
		while (!Globe.isExit) {
			// While paused, the pass skips update, paint, the frame counter and the sleep, and
			// goes straight back to checking the flags.
			if (Globe.isPause) {
				continue;
			}
			long sTime = System.currentTimeMillis();
			if (GameMidlet.isTopup || GameMidlet.isCheckFinished) {
				// An order check takes priority over a pending top-up. A top-up pauses the loop
				// first, so no frames run until isPause is cleared again, for example by a surface
				// callback.
				if (GameMidlet.isCheckFinished) {
					GameMidlet.finishedOrders();
					GameMidlet.isCheckFinished = false;
				} else {
					Globe.isPause = true;
					Globe.context.topup();
					GameMidlet.isTopup = false;
				}
			} else {

				update();
				// lockCanvas returns null when the surface is unavailable; the update has still
				// run, but nothing is drawn.
				canvas = handle.lockCanvas();
				if (canvas != null) {
					paint(new Graphics(canvas));
					handle.unlockCanvasAndPost(canvas);
				}
			}
			long eTime = System.currentTimeMillis();
			fpsFrm++;
			// Every pass is counted. With passes of at least 50 ms, 6000 passes take at least 300
			// seconds before a heartbeat is sent and the count restarts.
			if (fpsFrm == 6000) {
				
				try {
					NetData.netHander.Heartbeat();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resetFps();
			}
			// Keep each frame at least 50 ms long
			if (50 > (eTime-sTime)) {
		
				try {
					// For example, 12 ms of work leads to a 38 ms sleep; an interruption only
					// shortens the sleep.
					Thread.sleep(50 - (eTime-sTime));
				} catch (Exception e) {

				}

			}
		}
		if (Globe.isExit) {
			deleteAllScreen();
			for (int i = 0; i < imgBack.length; i++) {
				imgBack[i] = null;
			}
			imgBack = null;
			GameMidlet.exit();
			return;
		}
	}

	/** Draws the screens unless paused */
	public void paint(Graphics g) {
		// isPause is read again here, since surface callbacks can set it after the check at the
		// top of the pass.
		if (!Globe.isPause) {
			GameCanvas.draw(g);
		}
	}

	/** surfaceDestroyed */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Globe.isPause = true;
		if (Globe.sound != null)
			Globe.sound.pauseBgSound();
	}

	/** surfaceCreated */
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		// Clears key state and any pending top-up or order check, then lets the loop run and
		// restarts the background sound.
		Globe.keyBuff=0;
		canClearKeycode=false;
		GameMidlet.isTopup = false;
		GameMidlet.isCheckFinished = false;
		Globe.isPause = false;
		if (Globe.sound != null)
			Globe.sound.restartBgSound();
	}

	/** surfaceChanged */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("surfaceChanged");
		// Clears the same pending flags and unpauses, but leaves key state and sound untouched.
		GameMidlet.isTopup = false;
		GameMidlet.isCheckFinished = false;
		Globe.isPause = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("onKeyUp:" + keyCode);
		key = 0;
		// Bits that no screen has read yet stay set after release; they are cleared only after
		// iskeyPressed has matched them.
		if (!Globe.isKeyContinu && canClearKeycode) {
			Globe.keyBuff = 0;
		}
		canClearKeycode = false;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		key = keyCode;
		// This runs before the new bit is set, so a press that was already read is dropped while
		// unread bits accumulate.
		GameCanvas.keyReset();
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Keys map to bits 7 to 24, and some keys share bits: BACK and C both set bits 16, 18
			// and 19, and 0 sets bits 16 and 19.
			Globe.keyBuff |= 1 << 24;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			Globe.keyBuff |= 1 << 23;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			Globe.keyBuff |= 1 << 22;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			Globe.keyBuff |= 1 << 21;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_BUTTON_1) {
			Globe.keyBuff |= 1 << 17;
		} else if (keyCode == -6) {
			Globe.keyBuff |= 1 << 20;
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 199) {
			// Since iskeyPressed needs every bit of its mask, a BACK press also matches a test for
			// the pattern that 0 sets.
			Globe.keyBuff |= 1 << 16;
			Globe.keyBuff |= 1 << 18;
			Globe.keyBuff |= 1 << 19;
		} else if (keyCode == KeyEvent.KEYCODE_C || keyCode == -31) {
			Globe.keyBuff |= 1 << 16;
			Globe.keyBuff |= 1 << 19;
			Globe.keyBuff |= 1 << 18;
		} else if (keyCode == KeyEvent.KEYCODE_0) {
			Globe.keyBuff |= 1 << 16;
			Globe.keyBuff |= 1 << 19;
		} else if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_MENU || keyCode == 189) {
			Globe.keyBuff |= 1 << 15;
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			Globe.keyBuff |= 1 << 14;
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			Globe.keyBuff |= 1 << 13;
		} else if (keyCode == KeyEvent.KEYCODE_4) {
			Globe.keyBuff |= 1 << 12;
		} else if (keyCode == KeyEvent.KEYCODE_5) {
			Globe.keyBuff |= 1 << 11;
		} else if (keyCode == KeyEvent.KEYCODE_6) {
			Globe.keyBuff |= 1 << 10;
		} else if (keyCode == KeyEvent.KEYCODE_7) {
			Globe.keyBuff |= 1 << 9;
		} else if (keyCode == KeyEvent.KEYCODE_8) {
			Globe.keyBuff |= 1 << 8;
		} else if (keyCode == KeyEvent.KEYCODE_9) {
			Globe.keyBuff |= 1 << 7;
		}
		// Unmapped keys are reported as handled too.
		return true;
	}

	public static void keyReset() {
		if (canClearKeycode && !Globe.isKeyContinu) {
			Globe.keyBuff = 0;
			canClearKeycode = false;
		}
	}

	/**
	 * Clears all key state
	 */
	public static void keyClear() {
		// Unconditional, unlike keyReset.
		Globe.keyBuff = 0;
		canClearKeycode = false;
	}

	/**
	 * Checks whether all bits of the given key are pressed
	 * 
	 * @param k
	 *            key Code
	 */
	public static boolean iskeyPressed(int k) {
		// All bits of k must be set. With keyBuff holding bits 16, 18 and 19, k = 1<<16 | 1<<19
		// matches, but 1<<17 does not.
		if ((Globe.keyBuff & k) == k) {
			canClearKeycode = true;
			return true;
		}
		return false;
	}

	/**
	 * @return int:Id of the active Screen
	 */
	public int getActiveScreenId() {
		int id = 0;
		// Returns the screenId of the last active screen found, or 0 when no screen is active or
		// the stack is empty.
		for (int i = 0; i < currScreenVer.size(); i++) {
			if (currScreenVer.elementAt(i).getActive()) {
				id = currScreenVer.elementAt(i).screenId;
			}
		}
		return id;
	}

}
