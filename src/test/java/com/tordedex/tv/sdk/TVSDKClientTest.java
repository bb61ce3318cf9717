/*
 * Tests the TV SDK client against a local SDK server. Init gets a user id from the server and
 * keeps it. Login shows the pay logo, the ad and the event before logging in and starting
 * heartbeats. A platform other than the default skips the logo, and close finishes the pay
 * activity and logs out. Blocking calls run on a background thread through Sdk.bg while the test
 * polls with Host.until. The colour of the centre pixel tells which stage of the show is on
 * screen.
 */
package com.tordedex.tv.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.ixtevik.sdk.PayActivity;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.TVSDKView;

import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TVSDKClientTest {
	@After
	public void tearDown() {
		// Finishes the activities launched by the test so that none carry over to the next test.
		Host.reset();
	}

	@Test
	public void initTakesTheServersUserIdAndKeepsIt() throws Exception {
		Sdk.init();
		JSONObject first = new JSONObject(Sdk.user);
		assertEquals("tv", first.getString("userId").substring(0, 2));
		assertEquals(1, Sdk.server.users());
		assertEquals("522", first.getString("bossId"));
		assertEquals("1000", first.getString("maxPrice"));
		// Sdk.init makes a fresh server. A user count of 0 then shows that the second init sent
		// the kept id instead of asking for a new one.
		Sdk.init();
		assertEquals(first.toString(), Sdk.user);
		assertEquals(0, Sdk.server.users());
	}

	/** The centre pixel of the show as the view draws it. */
	private static int centre() {
		Bitmap bmp = Bitmap.createBitmap(TVSDKView.factSW, TVSDKView.factSH, Bitmap.Config.ARGB_8888);
		try {
			TVSDKView.draw(new Graphics(new Canvas(bmp)));
		} catch (ArithmeticException e) {
			return -1; // drawn while the view's thread was between two logos
		}
		// The mask drops alpha, so only RGB is compared.
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) & 0xffffff;
	}

	@Test
	public void loginShowsThePayLogoThenTheShowAndBeats() throws Exception {
		final TVSDKClient client = Sdk.init();
		Future<Boolean> login = Sdk.bg(() -> {
			client.login();
			return true;
		});
		assertTrue(Host.until(() -> PayActivity.isShowPayLogoEnd && Host.find(TVSDKShowActivity.class) != null, 20000));
		assertTrue(Host.until(() -> centre() == 0x7f4600, 20000)); // the ad, after the logos
		TVSDKShowActivity show = Host.find(TVSDKShowActivity.class);
		// OK on the ad moves the show on to the event.
		show.hbv.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(Host.until(() -> centre() == 0x451571, 20000)); // the event
		show.hbv.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null);
		// login() returns only after the show has ended.
		assertTrue(Host.until(login::isDone, 20000));
		assertTrue(Host.until(() -> Host.find(TVSDKShowActivity.class) == null, 20000));
		assertTrue(Sdk.server.isLoggedIn(NetHander.sdkUserId));
		assertTrue(Host.until(() -> Sdk.server.heartBeats(NetHander.sdkUserId) == 1, 20000));
		// The product list holds the single product registered in Sdk.init.
		assertArrayEquals(new String[] { Sdk.PRODUCT }, NetHander.productIdList);
	}

	@Test
	public void otherPlatformsLogInWithoutThePayLogo() throws Exception {
		final TVSDKClient client = Sdk.init();
		Sdk.server.guanggao = false;
		// A bossId other than the "522" that init returned takes the path without the pay logo;
		// the flag set next must be cleared by login.
		NetHander.bossId = "600";
		PayActivity.isShowLogoBeforeGame = true;
		Future<Boolean> login = Sdk.bg(() -> {
			client.login();
			return true;
		});
		assertTrue(Host.until(login::isDone, 20000));
		assertFalse(PayActivity.isShowLogoBeforeGame);
		assertNull(Host.find(PayActivity.class));
		assertTrue(Sdk.server.isLoggedIn(NetHander.sdkUserId));
	}

	@Test
	public void closeFinishesThePayActivityAndLogsOut() throws Exception {
		TVSDKClient client = Sdk.init();
		Sdk.loggedIn();
		PayActivity.isShowLogoBeforeGame = true;
		// The pay activity is launched with the logo flag set, so close has an activity to finish.
		Host.launch(PayActivity.class, null);
		client.close();
		assertTrue(PayActivity.activity.isFinishing());
		assertFalse(Sdk.server.isLoggedIn(NetHander.sdkUserId));
	}
}
