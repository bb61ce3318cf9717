package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evterel.Tordedex.nvnproject;
import com.tordedex.happyToon.game.UpdateManager;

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
		iap = new PluginIAPShengjian(Host.launch(nvnproject.class, null));
		NativeGame.calls.clear();
	}

	@After
	public void stop() {
		Host.reset();
	}

	@Test
	public void lostOrderCheckFailsAtOnce() throws Exception {
		iap.payForProduct(PluginsTest.info("checklost", "1"));
		assertEquals("GLThread pay org/cocos2dx/plugin/PluginIAPShengjian 1  {}", NativeGame.await(1));
	}

	@Test
	public void apkUrlStartsTheUpdateCheck() throws Exception {
		iap.configDeveloperInfo(PluginsTest.info("apkurl", ""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		iap.configDeveloperInfo(PluginsTest.info("apkurl", "http://cdn.game.example/tordedex.apk"));
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("软件版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("http://cdn.game.example/tordedex.apk", UpdateManager.apkUrl);
	}
}
