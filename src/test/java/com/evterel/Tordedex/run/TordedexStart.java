package com.evterel.Tordedex.run;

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
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.ixtevik.sdk.TordedexActivity;
import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.TVSDKView;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.FileOutputStream;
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
 * Starts Tordedex under Robolectric with the stand-ins and plays the native game's part: it
 * creates the plug-ins and calls them on the GL thread as the game would, presses keys with
 * waits, prints what the app shows and writes PNGs of the show and pay screens under target/.
 * Not a test (the name does not end in Test); the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TordedexStart {
	static void say(String s) {
		System.out.println("[tordedex] " + s);
	}

	static Hashtable<String, String> info(String... kv) {
		Hashtable<String, String> t = new Hashtable<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		return t;
	}

	/** Runs c on the GL thread as the native game does, playing the system until it returns. */
	static <T> T onGL(Callable<T> c) throws Exception {
		return done(glThread(c));
	}

	static <T> FutureTask<T> glThread(Callable<T> c) {
		FutureTask<T> f = new FutureTask<T>(c);
		PluginWrapper.runOnGLThread(f);
		return f;
	}

	static <T> T done(FutureTask<T> f) throws Exception {
		Host.until(f::isDone, 60000);
		return f.get();
	}

	/** Presses a key (down and up) in a window, moving the focus for arrows nothing took; then waits. */
	static void press(Window w, int code, String name) {
		say("press " + name);
		boolean took = w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		View f = w.getCurrentFocus();
		if (!took && dir != 0 && f != null && f.focusSearch(dir) != null)
			f.focusSearch(dir).requestFocus();
		if (w.getCurrentFocus() instanceof Button)
			say("  focus on " + ((Button) w.getCurrentFocus()).getText());
		Host.until(() -> false, 300);
	}

	static void dialog(String what) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) {
			say(what + ": no dialog");
			return;
		}
		say(what + ": dialog \"" + shadowOf(d).getTitle() + "\" / \"" + shadowOf(d).getMessage() + "\" [" + d.getButton(AlertDialog.BUTTON_POSITIVE).getText()
				+ "] [" + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
	}

	static void png(String name, Consumer<com.tordedex.tv.sdk.utils.Graphics> draw) throws Exception {
		Bitmap b = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		draw.accept(new com.tordedex.tv.sdk.utils.Graphics(new Canvas(b)));
		File f = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("wrote " + f);
	}

	/** The game's account side: leaves the exit to the dialog. */
	static class GameAccount implements InterfaceAccount {
		public boolean Exitgame() {
			return false;
		}
	}

	/** The pay screens' own draw (TordedexView is not public). */
	static void payScreen(com.tordedex.tv.sdk.utils.Graphics g) {
		try {
			java.lang.reflect.Method draw = Class.forName("com.ixtevik.sdk.TordedexView").getMethod("draw", g.getClass());
			draw.setAccessible(true);
			draw.invoke(null, g);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void run() throws Exception {
		// a TV box: keys, no touch screen
		new Instrumentation().setInTouchMode(false);
		PayServer.start();
		TvSdkServer server = new TvSdkServer("YOUR_CP_ID", "YOUR_GAME_ID", "YOUR_APP_KEY").product("tvp100007001", "ix7001", 600, "60 gems", "60 gems").start();
		nvnproject game = Host.launch(nvnproject.class, null);
		say("started " + game.getTitle() + "; analytics got " + TalkingDataGA.calls);
		// the native game creates its plug-ins with the plug-in framework's context
		PluginIAPShengjian iap = new PluginIAPShengjian(PluginWrapper.getContext());
		PluginAPPCPaLib cpa = new PluginAPPCPaLib(PluginWrapper.getContext());

		FutureTask<Object> login = glThread(() -> {
			iap.setDebugMode(true);
			return null;
		});
		Host.until(() -> NetHander.hasGuanggao && Host.find(TVSDKShowActivity.class) != null, 20000);
		Host.until(() -> false, 3500);
		png("tordedex-show", TVSDKView::draw);
		press(Host.find(TVSDKShowActivity.class).getWindow(), KeyEvent.KEYCODE_DPAD_CENTER, "OK on the ad");
		done(login);
		say("logged in; plug-in version (maxPrice|userId): " + onGL(iap::getPluginVersion));

		onGL(() -> {
			cpa.AppCpaInit(info("key", "TD-CPA-KEY", "channel", "tv-store"));
			cpa.AppCpaRegister(info("userid", "player1"));
			cpa.AppCpaLogin(info("userid", "player1"));
			cpa.AppCpaPay(info("userid", "player1", "orderid", "ORD-1", "amount", "6.0", "currency_type", "CNY"));
			return null;
		});
		say("app CPA analytics got " + TalkingDataAppCpa.calls);

		int n = NativeGame.calls.size();
		FutureTask<Object> pay = glThread(() -> {
			iap.payForProduct(info("orderId", "ORD-2", "productId", "gems60", "Pos", "1", "PlayerID", "player1", "price", "6"));
			return null;
		});
		Host.until(() -> Host.find(TordedexActivity.class) != null, 10000);
		Window payWindow = Host.find(TordedexActivity.class).getWindow();
		press(payWindow, KeyEvent.KEYCODE_DPAD_DOWN, "down");
		png("tordedex-pay", TordedexStart::payScreen);
		press(payWindow, KeyEvent.KEYCODE_DPAD_CENTER, "OK");
		Host.until(() -> false, 3000);
		png("tordedex-pay-qr", TordedexStart::payScreen);
		say("the player scans the code and pays order " + NetHander.threeRdOrderCode + ": " + PayServer.markPaid(NetHander.threeRdOrderCode));
		done(pay);
		say("pay by QR code, native side got: " + NativeGame.await(++n));
		pay = glThread(() -> {
			iap.payForProduct(info("orderId", "ORD-3", "productId", "gems60", "Pos", "1", "PlayerID", "player1", "price", "6"));
			return null;
		});
		Host.until(() -> Host.find(TordedexActivity.class) != null, 10000);
		payWindow = Host.find(TordedexActivity.class).getWindow();
		press(payWindow, KeyEvent.KEYCODE_DPAD_UP, "up");
		press(payWindow, KeyEvent.KEYCODE_DPAD_CENTER, "OK");
		done(pay);
		say("platform pay (not paid on the platform), native side got: " + NativeGame.await(++n));

		onGL(() -> {
			iap.payForProduct(info("checklost", "1"));
			return null;
		});
		say("lost-order check, native side got: " + NativeGame.await(++n));
		onGL(() -> {
			iap.configDeveloperInfo(info("apkurl", ""));
			return null;
		});
		dialog("developer info without apkurl");

		InterfaceAccount account = new GameAccount();
		AccountWrapper.setAccountPlugin(account);
		AccountWrapper.onOperateResult(account, 1, 0, info("userid", "player1"));
		say("account result, native side got: " + NativeGame.await(++n));

		onGL(() -> {
			RmsAdapter.getInstance().put("name", "player1", 1);
			RmsAdapter.getInstance().put("level", 12, 2);
			RmsAdapter.getInstance().put("save", new byte[] { 1, 2, 3 }, 3);
			return null;
		});
		RmsAdapter rms = RmsAdapter.getInstance();
		say("game store: name=" + rms.getString("name", 1) + " level=" + rms.getInt("level", 2) + " save="
				+ java.util.Arrays.toString(rms.getByteArray("save", 3)) + " records=" + rms.getNumRecords());

		press(game.getWindow(), KeyEvent.KEYCODE_BACK, "back");
		dialog("after back");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		press(d.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT, "right");
		press(d.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER, "OK");
		dialog("after OK");
		press(game.getWindow(), KeyEvent.KEYCODE_BACK, "back");
		d = ShadowAlertDialog.getLatestAlertDialog();
		press(d.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT, "right");
		press(d.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT, "right");
		press(d.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER, "OK");
		say("process killed: " + ShadowProcess.wasKilled(Process.myPid()));
		Host.reset();
		say("destroyed; SDK user still logged in: " + server.isLoggedIn(NetHander.sdkUserId));
	}
}
