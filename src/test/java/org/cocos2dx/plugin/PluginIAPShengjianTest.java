/*
 * Tests the plugin that lets the native cocos2dx game use the TV SDK. Debug mode logs in through
 * the show, a payment's result is reported back to the native side, a lost-order check fails at
 * once, and an apk URL starts the update check. NativeGame.calls records every call made to the
 * native side, and await(n) returns the nth call as a string.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.evterel.Tordedex.nvnproject;
import com.ixtevik.sdk.TordedexActivity;
import com.talrario.gamesdk.game.TvHomeSDK;
import com.tordedex.happyToon.game.UpdateManager;
import com.tordedex.tv.sdk.Sdk;
import com.tordedex.tv.sdk.utils.NetHander;

import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PluginIAPShengjianTest {
	private PluginIAPShengjian iap;

	@Before
	public void start() {
		// Clearing the recorded calls makes await counts start from this test.
		iap = new PluginIAPShengjian(Host.launch(nvnproject.class, null));
		NativeGame.calls.clear();
	}

	@After
	public void stop() {
		Host.reset();
		// tvsdk is static, so it is cleared to keep the next test from reusing this client.
		PluginIAPShengjian.tvsdk = null;
	}

	@Test
	public void debugModeLogsInThroughTheShowAndClosingLogsOut() throws Exception {
		Sdk.init();
		// With no ad, the show ends without a key press.
		Sdk.server.guanggao = false;
		Future<Object> login = Sdk.bg(() -> {
			iap.setDebugMode(true);
			return null;
		});
		assertTrue(Host.until(() -> login.isDone(), 15000));
		assertTrue(NetHander.isShowEnd && Sdk.server.isLoggedIn(NetHander.sdkUserId));
		// The plugin version ends with the SDK user id that login obtained.
		assertEquals("1000|" + NetHander.sdkUserId, iap.getPluginVersion());
		// Resetting the host finishes the activities, and the server then has the user logged out.
		Host.reset();
		assertFalse(Sdk.server.isLoggedIn(NetHander.sdkUserId));
		Sdk.loggedIn();
		assertEquals("1.2.5", iap.getSDKVersion());
		assertFalse(Sdk.server.isLoggedIn(NetHander.sdkUserId));
	}

	private String pay(String order) throws Exception {
		// The next call index, so that await returns this payment's report and not an earlier one.
		int n = NativeGame.calls.size() + 1;
		Future<Object> paid = Sdk.bg(() -> {
			iap.payForProduct(PluginsTest.info("orderId", order, "productId", "gems", "Pos", "1", "PlayerID", "player1"));
			return null;
		});
		assertTrue(Host.until(() -> Host.find(TordedexActivity.class) != null, 20000));
		Host.find(TordedexActivity.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(Host.until(() -> paid.isDone(), 20000));
		return NativeGame.await(n);
	}

	@Test
	public void paysThroughTheSdkAndReportsTheResult() throws Exception {
		PluginIAPShengjian.tvsdk = Sdk.init();
		Sdk.loggedIn();
		// Unpaid, the report has code 1 and empty fields; once setPaid(true) is set, it has code 0
		// and the order as receipt.
		assertEquals("GLThread pay org/cocos2dx/plugin/PluginIAPShengjian 1  {}", pay("o-1"));
		TvHomeSDK.setPaid(true);
		assertEquals("GLThread pay org/cocos2dx/plugin/PluginIAPShengjian 0 o-2 {orderId=o-2, receipt=o-2, productId=gems}", pay("o-2"));
	}

	@Test
	public void lostOrderCheckFailsAtOnce() throws Exception {
		// The checklost request reports failure at once, without an SDK client.
		iap.payForProduct(PluginsTest.info("checklost", "1"));
		assertEquals("GLThread pay org/cocos2dx/plugin/PluginIAPShengjian 1  {}", NativeGame.await(1));
	}

	@Test
	public void apkUrlStartsTheUpdateCheck() throws Exception {
		iap.configDeveloperInfo(PluginsTest.info("apkurl", "http://cdn.game.example/tordedex.apk"));
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		assertEquals("软件版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("http://cdn.game.example/tordedex.apk", UpdateManager.apkUrl);
		// An empty URL leaves the earlier apkUrl in place.
		iap.configDeveloperInfo(PluginsTest.info("apkurl", "")); // starts no check
		assertEquals("http://cdn.game.example/tordedex.apk", UpdateManager.apkUrl);
	}
}
