/*
 * Drives the whole GameMidlet activity through its main paths. These are launch and sign-in to the
 * local game server, a top-up on the SDK pay screens that is either paid or cancelled, the update
 * download, the web view, exit, and the account-error tip. Each test calls Game.start itself,
 * passing a newer version only when it wants the update dialog, and the After method ends the run
 * loop through Game.stop. The pay screens run in another activity whose view and fields are not
 * public. The helpers therefore reach them by reflection and wait on their key buffer or stage
 * field.
 */
package com.tordedex.happyToon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixtevik.sdk.TordedexActivity;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;

import common.Globe;
import common.NetData;
import common.NetHander;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import screens.LoginScreen;
import screens.TopupScreen;
import standin.Host;
import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class GameMidletTest {
	private GameMidlet game;

	@After
	public void stop() throws Exception {
		Game.stop(false);
	}

	private View shown() {
		// Runs the main looper's pending tasks first, so a content change the game has posted is
		// visible before the content view's first child is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void until(BooleanSupplier done) throws Exception {
		// Polls up to 2000 times, 10 ms apart, idling the main looper each time because the
		// awaited work is posted there; after about 20 s the assertion fails.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void startsSignedToTheGameServerOnTheLoginScreen() throws Exception {
		game = Game.start("1.0");
		// The URL is built from the address given to the game server in Game.start.
		assertEquals("http://127.0.0.1/ott_FLOTTGameService/", NetHander.serverURL);
		// The sign the game holds maps to its own account on the server, which shows that sign-in
		// happened during launch.
		assertEquals(NetHander.account, Game.server.signs.get(NetHander.sign));
		assertEquals(GameMidlet.GC, shown());
		assertEquals(100, GameMidlet.GC.getActiveScreenId());
	}

	@Test
	public void cancelledTopupReportsTheFailureAndSignInCreditsItOncePaid() throws Exception {
		buy();
		press(KeyEvent.KEYCODE_BACK); // back to the pay ways
		press(KeyEvent.KEYCODE_BACK); // cancel
		String[] order = Game.server.orders.get(NetHander.myOrderCode);
		// The order's state starts as "begun"; once the pay thread ends and the game resumes, it
		// holds the cancel result.
		assertTrue(Host.until(() -> !TopupScreen.isRechargeing && !Globe.isPause && !order[2].equals("begun"), 20000));
		assertEquals("failed:startPay:false", order[2]);
		// Marks the SDK's third-party order as paid on the pay server, so the later sign-in finds
		// the order and credits it.
		assertTrue(PayServer.markPaid(com.tordedex.tv.sdk.utils.NetHander.threeRdOrderCode));
		Game.sdk.guanggao = false; // a show without the ad, which waits for OK
		for (int i = 0; i < 5 && GameMidlet.GC.getActiveScreenId() == 101; i++) {
			Game.key(KeyEvent.KEYCODE_BACK); // to the LoginScreen, which signs in (the pay thread's end clears keys)
		}
		assertTrue(Host.until(() -> Host.find(TVSDKShowActivity.class) != null, 20000));
		assertTrue(Host.until(() -> LoginScreen.isLogin && order[2].equals("paid"), 20000));
		// 50 is the amount picked in buy().
		assertTrue(Host.until(() -> Globe.token == 50, 20000));
		assertEquals(50, (int) Game.server.balances.get(NetHander.account));
	}

	@Test
	public void paidTopupIsReportedAndTheBalanceRead() throws Exception {
		buy();
		assertTrue(PayServer.markPaid(com.tordedex.tv.sdk.utils.NetHander.threeRdOrderCode));
		assertTrue(Host.until(() -> !TopupScreen.isRechargeing && Globe.token == 50 && !Globe.isPause, 20000));
		assertEquals("paid", Game.server.orders.get(NetHander.myOrderCode)[2]);
	}

	/** With the SDK logged in, picks 50 in TopupScreen and the QR way on the pay screens. */
	private void buy() throws Exception {
		// A null newest version means no update dialog appears, so the canvas is created at
		// launch.
		game = Game.start(null);
		GameCanvas.deleteAllScreen();
		GameCanvas.addScreen(new TopupScreen(101));
		com.tordedex.tv.sdk.utils.NetHander.netHander.login();
		com.tordedex.tv.sdk.utils.NetHander.netHander.get3rdConfig();
		// The run loop takes keys only once the surface exists.
		GameMidlet.GC.surfaceCreated(GameMidlet.GC.getHolder());
		// Down then Enter picks 50 on TopupScreen and opens the pay screens.
		Game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		Game.key(KeyEvent.KEYCODE_ENTER);
		Field stage = Class.forName("com.ixtevik.sdk.PayScreen").getField("stage");
		stage.setAccessible(true);
		// stage is a static field, so it is set here instead of keeping a value from an earlier
		// test.
		stage.setInt(null, 0); // getting the code
		// Down then centre choose the QR way.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// the code is shown and the order recorded once the screen polls (stage 2); the store is read
		// only then, as every close rewrites its count and a read during the write could undo it
		assertTrue(Host.until(() -> read(stage) == 2, 20000));
		assertTrue(com.ixtevik.sdk.RmsAdapter.getInstance().getString("sdkIXYOUR_CP_IDIXYOUR_GAME_ID", 0).contains(
				com.tordedex.tv.sdk.utils.NetHander.threeRdOrderCode));
		assertEquals("50", Game.server.orders.get(NetHander.myOrderCode)[1]);
	}

	/** A key on the open pay screens, once a screen took it (their view is not public). */
	private static void press(int code) throws Exception {
		// The pay activity starts asynchronously after the game's key, so each press first waits
		// for it.
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) != null, 20000));
		View view = ((ViewGroup) Host.find(TordedexActivity.class).findViewById(android.R.id.content)).getChildAt(0);
		Field buff = view.getClass().getField("keyBuff");
		buff.setAccessible(true);
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// The screen clears its keyBuff when it takes the key. Key up is sent only after that, so
		// the press cannot be lost.
		assertTrue(Host.until(() -> read(buff) == 0, 20000));
		view.onKeyUp(code, null);
	}

	/**
	 * Reads a static int field and turns the checked access error into an unchecked one, so this
	 * helper can be called inside the BooleanSupplier lambdas.
	 */
	private static int read(Field staticField) {
		try {
			return staticField.getInt(null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void updateDownloadsWithProgressAndHandsTheApkToTheInstaller() throws Exception {
		// "2.0" makes the server offer an update, so launch shows the dialog instead of creating
		// the canvas, and GC stays null.
		game = Game.start("2.0");
		assertEquals(null, GameMidlet.GC);
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the update dialog starts the download and replaces the dialog with a progress
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar bar = progress.findViewById(R.id.progress);
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer holds exactly the bytes the server was given in
		// Game.start.
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void webViewIsShownAndItsBackKeyOrPageReturnToTheGame() throws Exception {
		game = Game.start(null);
		GameMidlet.changeWebView();
		assertEquals(game.webView, shown());
		assertEquals("http://localhost/ott_FLOTTGameService/video.html", shadowOf(game.webView).getLastLoadedUrl());
		game.webView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(GameMidlet.GC, shown());

		GameMidlet.changeWebView();
		assertEquals(game.webView, shown());
		// The page's "goback" JavaScript bridge must also return to the game; doback is made
		// accessible because the bridge class is not public.
		Object goback = shadowOf(game.webView).getJavascriptInterface("goback");
		Method doback = goback.getClass().getMethod("doback");
		doback.setAccessible(true);
		doback.invoke(goback);
		assertEquals(GameMidlet.GC, shown());
	}

	@Test
	public void exitClearsTheScreensLogsOutAndClosesTheSdk() throws Exception {
		game = Game.start(null);
		com.tordedex.tv.sdk.utils.NetHander.netHander.login();
		assertTrue(Game.sdk.isLoggedIn(com.tordedex.tv.sdk.utils.NetHander.sdkUserId));
		// stop(true) makes the replacement client really close the SDK before it throws
		// ThreadDeath to end the loop.
		Game.stop(true);
		assertTrue(Game.closed);
		assertTrue(Game.server.signs.isEmpty());
		assertFalse(Game.sdk.isLoggedIn(com.tordedex.tv.sdk.utils.NetHander.sdkUserId));
		// Exit deletes every screen, so no screen is active and the id reads 0.
		assertEquals(0, GameMidlet.GC.getActiveScreenId());
	}

	@Test
	public void accountErrorTipExitsTheGame() throws Exception {
		game = Game.start(null);
		// Logging out empties the account and puts the error tip (id 24) on top.
		NetData.netHander.logout();
		assertEquals("", game.getAccount());
		assertEquals(24, GameMidlet.GC.getActiveScreenId());
		// Bit 17 is the OK bit that DPAD_CENTER sets, so the next update confirms the tip and sets
		// isExit.
		Globe.keyBuff = 1 << 17;
		GameMidlet.GC.update();
		assertTrue(Globe.isExit);
	}
}
