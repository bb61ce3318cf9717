package standin;

import android.app.Activity;

import com.evterel.Tordedex.PluginExt;
import com.tordedex.tv.sdk.TVSDKClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.plugin.AccountWrapper;
import org.cocos2dx.plugin.IAPWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: shadows that take the native game's callbacks (its library is not here) and the
 * lifecycle hooks with empty bodies, recording each call with its thread in {@link #calls}.
 * Installed by the robolectric.properties of the Tordedex packages.
 */
public class NativeGame {
	/**
	 * Synchronized because callbacks arrive on GLThread and background threads while the test
	 * thread reads.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** The n-th call (from 1), waiting up to 5 s for it. */
	public static String await(int n) throws InterruptedException {
		// 100 tries of 50 ms give the 5 s limit. The result is null if fewer than n calls came by
		// then.
		for (int i = 0; i < 100 && calls.size() < n; i++) {
			Thread.sleep(50);
		}
		return calls.size() < n ? null : calls.get(n - 1);
	}

	@Implements(AccountWrapper.class)
	public static class Account {
		@Implementation
		protected static void nativeOnOperateResult(String plugin, int opt, int ret, Hashtable<String, String> dict) {
			// The thread name comes first so tests can check the thread, as in "GLThread account
			// ...".
			calls.add(Thread.currentThread().getName() + " account " + plugin + " " + opt + " " + ret + " " + dict);
		}
	}

	@Implements(IAPWrapper.class)
	public static class Pay {
		@Implementation
		protected static void nativeOnPayResult(String plugin, int ret, String msg, Hashtable<String, String> info) {
			// An empty msg shows as two spaces, as in "1  {}".
			calls.add(Thread.currentThread().getName() + " pay " + plugin + " " + ret + " " + msg + " " + info);
		}
	}

	@Implements(PluginExt.class)
	public static class Ext {
		@Implementation
		protected static void onResume(Activity activity) {
			// Lifecycle hooks record only their name, not the thread.
			calls.add("PluginExt.onResume");
		}

		@Implementation
		protected static void onPause(Activity activity) {
			calls.add("PluginExt.onPause");
		}
	}

	@Implements(TVSDKClient.class)
	public static class Sdk {
		@Implementation
		protected static void onResume(Activity activity) {
			calls.add("TVSDKClient.onResume");
		}

		@Implementation
		protected static void onPause(Activity activity) {
			calls.add("TVSDKClient.onPause");
		}
	}
}
