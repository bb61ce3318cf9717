/*
 * Walks one whole session: start, the show, sign-in, a paid top-up, a cancelled top-up, the video
 * page and exit. After each step it saves a PNG of the visible screen under target/happytoon.
 * Robolectric neither creates surfaces nor runs started activities by itself, so surfaces() steps
 * the host and calls surfaceCreated once for each new surface view. Waits use elapsed time plus
 * conditions. A condition that never comes true just times out and the run goes on, since nothing
 * is asserted and results are only printed.
 */
package com.tordedex.happyToon.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevik.sdk.TordedexActivity;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.TVSDKView;

import common.Globe;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import screens.LoginScreen;
import screens.TopupScreen;
import standin.Host;
import standin.PayServer;

/** Starts HappyToon with the stand-ins, presses keys with waits, writes target/happytoon/NN-name.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HappyToonStart {
	private GameMidlet game;
	/**
	 * Views whose surfaceCreated has already been called, so that each one gets exactly one call.
	 */
	private final Set<View> created = new HashSet<View>();
	/**
	 * Counts the shots taken, which numbers the PNG files.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		game = Game.start(null);
		step("start", 500);
		// surfaces() always returns true, so "!surfaces()" never ends the wait. It is there to
		// step the host on each poll, and only the show activity appearing ends the wait early.
		Host.until(() -> Host.find(TVSDKShowActivity.class) != null || !surfaces(), 10000);
		step("show", 4000);
		press("OK: past the ad", KeyEvent.KEYCODE_DPAD_CENTER, 500);
		Host.until(() -> LoginScreen.isLogin || GameMidlet.GC.getActiveScreenId() == 24 || !surfaces(), 30000);
		step("signed in", 300);
		press("OK: to top-up", KeyEvent.KEYCODE_ENTER, 1000);
		press("down", KeyEvent.KEYCODE_DPAD_DOWN, 300);
		press("OK: buy 50, the pay screens", KeyEvent.KEYCODE_ENTER, 3000);
		press("down: QR way", KeyEvent.KEYCODE_DPAD_DOWN, 300);
		press("OK: QR code", KeyEvent.KEYCODE_DPAD_CENTER, 4000);
		System.out.println("== pay server: order " + NetHander.threeRdOrderCode + " paid " + PayServer.markPaid(NetHander.threeRdOrderCode));
		Host.until(() -> !TopupScreen.isRechargeing || !surfaces(), 20000);
		step("paid", 500);
		press("OK: buy 50 again", KeyEvent.KEYCODE_ENTER, 3000);
		press("back: cancel", KeyEvent.KEYCODE_BACK, 300);
		Host.until(() -> !TopupScreen.isRechargeing || !surfaces(), 10000);
		step("cancelled", 500);
		System.out.println("== game server orders " + Game.server.orders.values().stream().map(o -> o[1] + " " + o[2]).toList()
				+ ", balance " + Game.server.balances.get(common.NetHander.account));
		press("back: to menu", KeyEvent.KEYCODE_BACK, 1000);
		press("right", KeyEvent.KEYCODE_DPAD_RIGHT, 300);
		press("OK: video page", KeyEvent.KEYCODE_ENTER, 300);
		press("back: to the game", KeyEvent.KEYCODE_BACK, 300);
		press("back: exit?", KeyEvent.KEYCODE_BACK, 500);
		// The SDK client is replaced before the exit confirmation, so closing it ends the run
		// loop's thread instead of reaching System.exit.
		Game.closer(true);
		press("OK: exit", KeyEvent.KEYCODE_ENTER, 0);
		GameMidlet.GC.th.join(5000);
		System.out.println("== exited: game server signs " + Game.server.signs + ", SDK closed " + Game.closed);
	}

	private View showing() {
		// Picks the view on top: the pay activity if open, else the show activity, else the game;
		// activities that are finishing are skipped.
		Activity a = Host.find(TordedexActivity.class);
		if (a == null || a.isFinishing()) {
			a = Host.find(TVSDKShowActivity.class);
		}
		if (a == null || a.isFinishing()) {
			a = game;
		}
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Plays the system: activities started, and the showing view's surface created. */
	private boolean surfaces() {
		Host.step();
		View v = showing();
		if (v instanceof SurfaceView && created.add(v)) {
			((SurfaceHolder.Callback) v).surfaceCreated(((SurfaceView) v).getHolder());
		}
		return true;
	}

	private void press(String name, int code, long wait) throws Exception {
		View v = showing();
		v.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Thread.sleep(30);
		v.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		step(name, wait);
	}

	private void step(String name, long wait) throws Exception {
		// Keeps surfaces created for the whole wait; the do-while runs at least once even when
		// wait is 0.
		long end = System.currentTimeMillis() + wait;
		do {
			surfaces();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		View v = showing();
		Bitmap bmp = Bitmap.createBitmap(Globe.factSW, Globe.factSH, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bmp));
		// The pay view's class is not public, so it is matched by name and its static draw is
		// invoked by reflection with a null target.
		if (v.getClass().getName().equals("com.ixtevik.sdk.TordedexView")) {
			Method draw = v.getClass().getMethod("draw", Graphics.class);
			draw.setAccessible(true);
			draw.invoke(null, g);
		} else if (v instanceof TVSDKView) {
			TVSDKView.draw(g);
		} else if (v instanceof GameCanvas) {
			GameCanvas.draw(g);
		}
		// For example, the third shot, "OK: past the ad", becomes 03-OK_past_the_ad.png, because
		// each run of non-word characters becomes "_".
		File png = new File("target/happytoon", String.format("%02d-%s.png", ++shot, name.replaceAll("\\W+", "_")));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + name + ": showing " + v.getClass().getSimpleName() + ", screen "
				+ GameMidlet.GC.getActiveScreenId() + ", token " + Globe.token + " -> " + png);
	}
}
