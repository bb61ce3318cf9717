/*
 * Starts the nvnproject activity under Robolectric, then drives the CPA analytics plug-in and
 * checks TalkingDataAppCpa's ordered call log, and sends an account result and reads the native
 * call, with its thread name, from NativeGame's log.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import com.evterel.Tordedex.nvnproject;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	static class Account implements InterfaceAccount {
		public boolean Exitgame() {
			return false;
		}
	}

	/**
	 * Builds a table from alternating keys and values; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Hashtable<String, String> info(String... kv) {
		Hashtable<String, String> t = new Hashtable<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			t.put(kv[i], kv[i + 1]);
		return t;
	}

	@Before
	public void start() {
		Robolectric.buildActivity(nvnproject.class).setup();
		// Both logs are static, so clearing them keeps one test's calls out of the next test's
		// assertion.
		NativeGame.calls.clear();
		TalkingDataAppCpa.calls.clear();
	}

	@Test
	public void analyticsPluginHandsItsValuesToTalkingData() {
		PluginAPPCPaLib cpa = new PluginAPPCPaLib(PluginWrapper.getContext());
		cpa.AppCpaInit(info("key", "K1", "channel", "tv"));
		cpa.AppCpaRegister(info("userid", "u1"));
		cpa.AppCpaLogin(info("userid", "u1"));
		cpa.AppCpaPay(info("userid", "u1", "orderid", "o-9", "amount", "12.9", "currency_type", "CNY"));
		cpa.AppCpaInit(info());
		// The 12.9 amount arrives as 12, and the second init, given an empty table, still reports
		// K1 and tv.
		assertEquals("[init K1 tv, onRegister u1, onLogin u1, onPay u1 o-9 12 CNY, init K1 tv]", TalkingDataAppCpa.calls.toString());
	}

	@Test
	public void accountResultReachesTheNativeSideOnTheGLThread() throws Exception {
		AccountWrapper.onOperateResult(new Account(), 2, 0, info("token", "t1"));
		// The result reaches the native side on the GL thread, so await polls for it; the plug-in
		// appears as its class name with slashes.
		assertEquals("GLThread account org/cocos2dx/plugin/PluginsTest$Account 2 0 {token=t1}", NativeGame.await(1));
	}
}
