package com.evterel.Tordedex.run;

import static android.view.KeyEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evterel.Tordedex.nvnproject;
import com.ixtevik.sdk.TordedexActivity;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TalkingDataGA;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.TVSDKView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import org.cocos2dx.lib.RmsAdapter;
import org.cocos2dx.plugin.AccountWrapper;
import org.cocos2dx.plugin.InterfaceAccount;
import org.cocos2dx.plugin.PluginAPPCPaLib;
import org.cocos2dx.plugin.PluginIAPShengjian;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.Host;
import standin.NativeGame;
import standin.PayServer;
import standin.TvSdkServer;

/**
 * Starts Tordedex on a TV-sized screen under Robolectric with the stand-ins and plays the native
 * game's part: creates the plug-ins, calls them on the GL thread, presses keys with waits, prints
 * what the app shows and writes PNGs of the show and pay screens under target/. Not a test; the
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TordedexStart {
	static void say(Object s) {
		System.out.println("[tordedex] " + s);
	}

	static Hashtable<String, String> info(String... kv) {
		Hashtable<String, String> t = new Hashtable<String, String>();
		// Keys and values alternate; an odd count throws on the missing value.
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		return t;
	}

	/** Runs c on the GL thread, as the native game calls its plug-ins. */
	static FutureTask<Object> gl(Callable<Object> c) {
		FutureTask<Object> f = new FutureTask<Object>(c);
		PluginWrapper.runOnGLThread(f);
		return f;
	}

	/** Plays the system until f is done, then prints the native side's next callback. */
	static void done(FutureTask<Object> f, String what) throws Exception {
		Host.until(f::isDone, 60000);
		// get rethrows any failure from the task.
		f.get();
		say(what + ", native side got: " + nativeGot());
	}

	/** The next plug-in callback the native side took (its lifecycle hooks aside). */
	static Object nativeGot() {
		// Polls up to 100 times at 50 ms, about 5 s. Other entries found meanwhile are removed and
		// lost; returns null when no match appears.
		for (int i = 0; i < 100; i++, wait(50))
			for (Object c : NativeGame.calls.toArray())
				if (NativeGame.calls.remove(c) && c.toString().startsWith("GLThread"))
					return c;
		return null;
	}

	static void wait(int ms) {
		// A condition that is never true just plays the system for ms.
		Host.until(() -> false, ms);
	}

	/** Presses a key in a window; an arrow nothing took moves the focus, as the system does. */
	static void press(Window w, int code, String name) {
		say("press " + name);
		// Only the down result counts as taken; the up is still sent so the window sees a full
		// press.
		boolean took = w.getCallback().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
		w.getCallback().dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
		View f = w.getCurrentFocus();
		int dir = code == KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		if (!took && dir != 0 && f != null && f.focusSearch(dir) != null)
			f.focusSearch(dir).requestFocus();
		if (w.getCurrentFocus() instanceof Button)
			say("  focus on " + ((Button) w.getCurrentFocus()).getText());
		// 300 ms lets the app react before the next press.
		wait(300);
	}

	static void dialog(String what) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		say(what + (d == null || !d.isShowing() ? ": no dialog" : ": dialog \"" + shadowOf(d).getTitle() + "\" / \"" + shadowOf(d).getMessage()
				+ "\" [" + d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]"));
	}

	static void png(String name, Consumer<Graphics> draw) throws Exception {
		// Same 1280x720 size as the screen qualifier; the target/ directory must exist.
		Bitmap b = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		draw.accept(new Graphics(new Canvas(b)));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("wrote target/" + name + ".png");
	}

	/** The pay screens' own draw (TordedexView is not public). */
	static void payScreen(Graphics g) {
		try {
			java.lang.reflect.Method draw = Class.forName("com.ixtevik.sdk.TordedexView").getMethod("draw", Graphics.class);
			draw.setAccessible(true);
			// draw is static, hence the null receiver.
			draw.invoke(null, g);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object pay(PluginIAPShengjian iap, String order) {
		iap.payForProduct(info("orderId", order, "productId", "gems60", "Pos", "1", "PlayerID", "player1", "price", "6"));
		return null;
	}

	static class GameAccount implements InterfaceAccount {
		public boolean Exitgame() {
			// false means the plug-in does not handle exit, so the back key still asks.
			return false;
		}
	}

	@Test
	public void run() throws Exception {
		new Instrumentation().setInTouchMode(false); // a TV box: keys, no touch screen
		PayServer.start();
		// The SDK server offers a single product, priced 600.
		TvSdkServer server = new TvSdkServer("YOUR_CP_ID", "YOUR_GAME_ID", "YOUR_APP_KEY").product("tvp100007001", "ix7001", 600, "60 gems", "60 gems").start();
		nvnproject game = Host.launch(nvnproject.class, null);
		say("started " + game.getTitle() + "; analytics got " + TalkingDataGA.calls);
		PluginIAPShengjian iap = new PluginIAPShengjian(PluginWrapper.getContext());
		PluginAPPCPaLib cpa = new PluginAPPCPaLib(PluginWrapper.getContext());

		FutureTask<Object> f = gl(() -> {
			iap.setDebugMode(true);
			return null;
		});
		// Waits until the SDK reports an ad and its show activity exists.
		Host.until(() -> NetHander.hasGuanggao && Host.find(TVSDKShowActivity.class) != null, 20000);
		// 3.5 s lets the show draw before its picture is taken.
		wait(3500);
		png("tordedex-show", TVSDKView::draw);
		press(Host.find(TVSDKShowActivity.class).getWindow(), KEYCODE_DPAD_CENTER, "OK on the ad");
		// The setDebugMode task is awaited only after the ad has been passed.
		Host.until(f::isDone, 20000);
		say("logged in; plug-in version (maxPrice|userId): " + iap.getPluginVersion());

		cpa.AppCpaInit(info("key", "TD-CPA-KEY", "channel", "tv-store"));
		cpa.AppCpaRegister(info("userid", "player1"));
		cpa.AppCpaLogin(info("userid", "player1"));
		cpa.AppCpaPay(info("userid", "player1", "orderid", "ORD-1", "amount", "6.0", "currency_type", "CNY"));
		say("app CPA analytics got " + TalkingDataAppCpa.calls);

		f = gl(() -> pay(iap, "ORD-2"));
		Host.until(() -> Host.find(TordedexActivity.class) != null, 10000);
		Window w = Host.find(TordedexActivity.class).getWindow();
		// Down selects the QR way before the first picture is taken.
		press(w, KEYCODE_DPAD_DOWN, "down");
		png("tordedex-pay", TordedexStart::payScreen);
		press(w, KEYCODE_DPAD_CENTER, "OK");
		// Gives the QR code 3 s to arrive before the second picture.
		wait(3000);
		png("tordedex-pay-qr", TordedexStart::payScreen);
		// Marking the order paid on the pay server lets the waiting pay finish.
		say("the player scans the code and pays order " + NetHander.threeRdOrderCode + ": " + PayServer.markPaid(NetHander.threeRdOrderCode));
		done(f, "pay by QR code");
		f = gl(() -> pay(iap, "ORD-3"));
		Host.until(() -> Host.find(TordedexActivity.class) != null, 10000);
		w = Host.find(TordedexActivity.class).getWindow();
		// Up returns to the platform way, and this pay is not made there.
		press(w, KEYCODE_DPAD_UP, "up");
		press(w, KEYCODE_DPAD_CENTER, "OK");
		done(f, "platform pay, not paid on the platform");
		done(gl(() -> {
			// checklost asks for orders that were left unfinished.
			iap.payForProduct(info("checklost", "1"));
			return null;
		}), "lost-order check");
		// An empty apkurl should open no dialog; a real one opens a dialog, which is closed with
		// its negative button.
		iap.configDeveloperInfo(info("apkurl", ""));
		dialog("developer info without apkurl");
		iap.configDeveloperInfo(info("apkurl", "http://cdn.game.example/tordedex.apk"));
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		dialog("developer info with apkurl");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		InterfaceAccount account = new GameAccount();
		AccountWrapper.setAccountPlugin(account);
		// Reports an account result as the plug-in would; the print shows what reached the native
		// side.
		AccountWrapper.onOperateResult(account, 1, 0, info("userid", "player1"));
		say("account result, native side got: " + nativeGot());

		// put takes a key, a value and a record number.
		RmsAdapter.getInstance().put("name", "player1", 1);
		RmsAdapter.getInstance().put("level", 12, 2);
		RmsAdapter.getInstance().put("save", new byte[] { 1, 2, 3 }, 3);
		RmsAdapter rms = RmsAdapter.getInstance();
		say("game store: name=" + rms.getString("name", 1) + " level=" + rms.getInt("level", 2) + " save=" + Arrays.toString(rms.getByteArray("save", 3)));
		say("game store: " + rms.getNumRecords() + " records, " + rms.getUsedSize() + " bytes; stores " + Arrays.toString(RmsAdapter.getAllDbNames()));
		// The print reads record 2 as save, to show whether later records moved down.
		rms.remove(2);
		say("after remove(2): " + rms.getNumRecords() + " records, " + rms.getUsedSize() + " bytes; record 2 now save=" + Arrays.toString(rms.getByteArray("save", 2)));

		// First back: one right, then OK. Second back: two rights, then OK, which the kill check
		// reports.
		press(game.getWindow(), KEYCODE_BACK, "back");
		dialog("after back");
		w = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		press(w, KEYCODE_DPAD_RIGHT, "right");
		press(w, KEYCODE_DPAD_CENTER, "OK");
		dialog("after OK");
		press(game.getWindow(), KEYCODE_BACK, "back");
		w = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		press(w, KEYCODE_DPAD_RIGHT, "right");
		press(w, KEYCODE_DPAD_RIGHT, "right");
		press(w, KEYCODE_DPAD_CENTER, "OK");
		say("process killed: " + ShadowProcess.wasKilled(Process.myPid()));
		// Login state is printed before and after Host.reset, to show whether destroying the app
		// logs the user out.
		say("SDK version " + iap.getSDKVersion() + "; SDK user still logged in: " + server.isLoggedIn(NetHander.sdkUserId));
		Host.reset();
		say("destroyed; SDK user still logged in: " + server.isLoggedIn(NetHander.sdkUserId));
	}
}
