/*
 * Robolectric tests for the TV SDK pay flow. client.pay blocks on a background future while the
 * test presses keys on the pay activity's view and a local pay server marks orders paid. The cases
 * cover a QR pay that succeeds, cancellation and the later one-time report of an order paid after
 * cancel, a QR image that fails, a recreated activity, pay through the home SDK and its failures,
 * an unknown product, and the capped order list. Each test starts logged in, and after each the
 * host is reset and the home SDK's paid flag cleared, since PayScreen and IxteVikClient keep
 * static state across tests.
 */
package com.ixtevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talrario.gamesdk.game.TvHomeSDK;
import com.tordedex.tv.sdk.Sdk;
import com.tordedex.tv.sdk.TVSDKClient;
import com.tordedex.tv.sdk.utils.NetHander;

import java.util.HashMap;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.Loopback;
import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private TVSDKClient client;

	@Before
	public void setUp() throws Exception {
		client = Sdk.init();
		Sdk.loggedIn();
	}

	@After
	public void tearDown() {
		Host.reset();
		TvHomeSDK.setPaid(false);
	}

	/**
	 * The pay call blocks until the screens finish, so it runs off the test thread while the test
	 * drives the keys.
	 */
	private Future<String> pay(String productId, String orderCode) {
		return Sdk.bg(() -> client.pay(Sdk.payInfo(productId, orderCode)));
	}

	/** Presses a key on the open pay screens and waits until a screen took it. */
	private static void press(int keyCode) {
		// Waits for the pay activity to exist before pressing; waiting for keyBuff to return to 0
		// shows a screen took the key before key-up is sent.
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) != null, 20000));
		TordedexView view = Host.find(TordedexActivity.class).hbv;
		view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		assertTrue(Host.until(() -> TordedexView.keyBuff == 0, 20000));
		view.onKeyUp(keyCode, null);
	}

	private static String result(Future<String> f) throws Exception {
		assertTrue(Host.until(f::isDone, 20000));
		return f.get();
	}

	/** Picks the QR way on the pay screens; the QR screen then starts getting its code. */
	private static void pickQrWay() {
		// The stage is forced to STAGE_GET_IMAGE before moving down one entry and confirming.
		PayScreen.stage = PayScreen.STAGE_GET_IMAGE;
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * Picks the QR way and waits until its code is shown and the order recorded. The store is read
	 * once after that: every close rewrites its count, so reading while the screen writes can lose
	 * the write.
	 */
	private static void qrShown() {
		pickQrWay();
		// STAGE_GETRESULT marks the code as shown; only then is the order list read, and only
		// once.
		assertTrue(Host.until(() -> PayScreen.stage == PayScreen.STAGE_GETRESULT, 20000));
		assertTrue(IxteVikClient.getCurrentOrders(IxteVikClient.cpId_, IxteVikClient.gameId_).contains(IxteVikClient.orderCode_));
	}

	@Test
	public void qrPayEndsInSuccessOnceThePayServerHasIt() throws Exception {
		Future<String> f = pay(Sdk.PRODUCT, "G1");
		qrShown();
		// The pay server records the QR way as PayWay 1001, while the platform way below is
		// recorded as 1004.
		assertEquals("1001", PayServer.order(NetHander.threeRdOrderCode).getString("PayWay"));
		assertTrue(PayServer.markPaid(NetHander.threeRdOrderCode));
		// Marking the order paid on the pay server is enough to end the waiting pay in success;
		// the SDK server then holds it as paid, the pending list is empty, and the activity
		// closes.
		assertEquals("{\"payResult\":\"true\",\"payResultInfo\":\"消费成功\"}", result(f));
		assertEquals("paid", Sdk.server.order(NetHander.threeRdOrderCode).getString("state"));
		assertEquals("[]", IxteVikClient.getCurrentOrders(IxteVikClient.cpId_, IxteVikClient.gameId_));
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) == null, 20000));
	}

	/** A QR pay left in the pay screens: back to the pay ways, then cancelled. */
	private void cancelledQrPay(String orderCode) throws Exception {
		Future<String> f = pay(Sdk.PRODUCT, orderCode);
		qrShown();
		press(KeyEvent.KEYCODE_BACK); // back to the pay ways
		press(KeyEvent.KEYCODE_BACK); // cancel
		// A cancel gives payResult false with startPay:false, resultInfo becomes cancel, and the
		// SDK server keeps the order open.
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"startPay:false\"}", result(f));
		assertEquals("cancel", IxteVikClient.resultInfo);
		assertEquals("open", Sdk.server.order(NetHander.threeRdOrderCode).getString("state"));
	}

	@Test
	public void cancelledUnpaidOrderIsReportedOnceWhenPaidLater() throws Exception {
		cancelledQrPay("G2");
		PayServer.markPaid(NetHander.threeRdOrderCode);
		// The first query reports the cancelled order now that it is paid; the second is empty, so
		// each order is reported once.
		assertEquals("[\"G2\"]", client.getUnfinshOrders());
		assertEquals("", client.getUnfinshOrders());
	}

	@Test
	public void cancelledOrderNeverPaidIsNotReported() throws Exception {
		cancelledQrPay("G8");
		// An order that was never paid is not reported after cancel.
		assertEquals("", client.getUnfinshOrders());
	}

	@Test
	public void qrImageThatFailsToLoadGoesBackToThePayWays() throws Exception {
		// Routes the pay server host through a handler that answers 404 for QR image paths and
		// passes every other request to a normal PayServer.
		Loopback.route(PayServer.HOST, ex -> {
			if (ex.getRequestURI().getPath().startsWith("/paysdk/qr/")) {
				Loopback.send(ex, 404, new byte[0]);
			} else {
				new PayServer().handle(ex);
			}
		});
		Future<String> f = pay(Sdk.PRODUCT, "G9");
		pickQrWay();
		// When the image fails, the stage returns to STAGE_SHOW on active screen 0, where a single
		// back cancels.
		assertTrue(Host.until(() -> PayScreen.stage == PayScreen.STAGE_SHOW && Host.find(TordedexActivity.class).hbv.getActiveScreenId() == 0, 20000));
		press(KeyEvent.KEYCODE_BACK); // cancel
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"startPay:false\"}", result(f));
	}

	/** The system recreates the pay screens: the old view's thread ends, and the exit clears both screens. */
	@Test
	public void recreatedPayScreensStopTheOldThreadAndExitLeavesNoScreen() throws Exception {
		Future<String> f = pay(Sdk.PRODUCT, "G10");
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) != null, 20000));
		TordedexView old = Host.find(TordedexActivity.class).hbv;
		Host.recreate(TordedexActivity.class);
		// Recreating the activity must end the old view's thread; join waits up to 20000 ms for
		// it.
		old.thread.join(20000);
		assertFalse(old.thread.isAlive());
		TordedexView view = Host.find(TordedexActivity.class).hbv;
		press(KeyEvent.KEYCODE_BACK); // cancel
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"startPay:false\"}", result(f));
		view.thread.join(20000);
		// After the cancel, the new view's thread has ended with no active screen left.
		assertEquals(0, view.getActiveScreenId());
	}

	@Test
	public void platformWayPaysThroughTheHomeSdk() throws Exception {
		// With the home SDK set to pay, confirming the first entry pays through it; the SDK server
		// marks the order paid.
		TvHomeSDK.setPaid(true);
		Future<String> f = pay(Sdk.PRODUCT, "G3");
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("{\"payResult\":\"true\",\"payResultInfo\":\"success\"}", result(f));
		assertEquals("paid", Sdk.server.order(NetHander.threeRdOrderCode).getString("state"));
		assertEquals("1004", PayServer.order(NetHander.threeRdOrderCode).getString("PayWay"));
	}

	@Test
	public void failedPaysGiveTheirShapes() throws Exception {
		// the home SDK's own failure
		Future<String> f = pay(Sdk.PRODUCT, "G4");
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"startPay:false\"}", result(f));
		assertEquals("failed", IxteVikClient.resultInfo);
		// paid, but the SDK server no longer takes the result
		TvHomeSDK.setPaid(true);
		f = pay(Sdk.PRODUCT, "G5");
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) != null, 20000));
		// Logging out of the SDK's net handler before confirming makes the result report fail even
		// though the home SDK paid.
		NetHander.netHander.logOut();
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"topupResult false\"}", result(f));
	}

	@Test
	public void unknownProductOpensNoPayScreen() throws Exception {
		// An unknown product fails at the order step and returns directly; after a host step no
		// pay activity exists.
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"toupOrder false\"}", client.pay(Sdk.payInfo("no-such-product", "G6")));
		Host.step();
		assertNull(Host.find(TordedexActivity.class));
	}

	@Test
	public void orderListKeepsTwentyWithoutDuplicatesThenPaysNoMore() throws Exception {
		IxteVikClient.cpId_ = "c";
		IxteVikClient.gameId_ = "g";
		// 22 orders, each added twice: duplicates are dropped and only the newest 20 are kept, O2
		// through O21.
		for (int i = 0; i < 22; i++) {
			IxteVikClient.addOrder("O" + i);
			IxteVikClient.addOrder("O" + i);
		}
		String list = IxteVikClient.getCurrentOrders("c", "g");
		assertEquals(20, new org.json.JSONArray(list).length());
		assertTrue(list.startsWith("[\"O2\",") && list.endsWith(",\"O21\"]"));
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("productIndex", "0");
		// With 20 orders stored, a further pay still opens the activity, but it stops at
		// STAGE_NEXT and reports failure.
		Future<String> f = Sdk.bg(() -> IxteVikClient.startPay(Sdk.game, "O22", 600, "522", "", "", "c", "g", "u", info, ""));
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) != null, 20000));
		assertEquals(TordedexActivity.STAGE_NEXT, TordedexActivity.stage);
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"消费失败\"}", result(f));
	}
}
