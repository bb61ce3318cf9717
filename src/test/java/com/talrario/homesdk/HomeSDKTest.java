/*
 * Robolectric tests for the home SDK entry points: the singleton and its pay path through the
 * loaded implementation, the loader's fallback to the built-in package when no load path exists,
 * and reflective calls that need an exact parameter signature. A proxy callback records each call
 * as the method name and its first argument, with a pay result reduced to its code.
 */
package com.talrario.homesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talrario.gamesdk.game.TvHomeSDK;
import com.talrario.gamesdk.loader.ApkManager;
import com.talrario.gamesdk.loader.DynamicLoader;
import com.talrario.gamesdk.loader.ReflectUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSDKTest {
	private final List<String> calls = new ArrayList<String>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private HomeSDKCallback recorder() {
		return (HomeSDKCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HomeSDKCallback.class },
				(proxy, method, args) -> {
					// Pay results are logged by getPayResult, so the expected list shows 1 rather
					// than an object's string form.
					Object arg = args[0] instanceof PayResultInfo ? ((PayResultInfo) args[0]).getPayResult() : args[0];
					calls.add(method.getName() + ":" + arg);
					return null;
				});
	}

	@Test
	public void paysThroughTheLoadedImplementation() {
		HomeSDK sdk = HomeSDK.getInstance(new GameInfo(), recorder(), activity);
		// A second getInstance returns the first instance whatever its arguments; both recorders
		// log into one list, yet each event appears once, so only one callback receives it.
		assertSame(sdk, HomeSDK.getInstance(new GameInfo(), null, activity));
		sdk.registerSDKCallback(recorder());

		sdk.initGameBilling(activity);
		// Idling the main looper runs any work queued by initGameBilling, so onIsAniming is logged
		// before the pay result.
		shadowOf(Looper.getMainLooper()).idle();
		sdk.pay(new PaymentInfo(), activity);

		assertEquals("[onIsAniming:false, onPayResult:1]", calls.toString());
	}

	@Test
	public void loaderFallsBackToTheBuiltInPackage() {
		ApkManager apks = ApkManager.getInstance(activity);
		// With no load path, loading gives null; the built-in resource yields a TvHomeSDK, and an
		// unknown class name gives null.
		assertNull(apks.getLoadPath());
		String cls = TvHomeSDK.class.getName();
		assertNull(DynamicLoader.getInstance().init(activity, apks.getLoadPath(), cls).load());
		assertTrue(DynamicLoader.getInstance().init(activity, apks.getBuiltInRes(), cls).load() instanceof TvHomeSDK);
		assertNull(DynamicLoader.getInstance().init(activity, apks.getBuiltInRes(), "no.such.Sdk").load());
	}

	@Test
	public void callsNeedTheExactSignature() {
		assertNull(ReflectUtil.callMethod("abc", "noSuchCall"));
		// Integer.class does not match charAt(int), so the lookup returns null, as a missing
		// method and a null target do; only int.class finds the method and returns 'b'.
		assertNull(ReflectUtil.callMethod("abc", "charAt", new Class[] { Integer.class }, new Object[] { 1 }));
		assertNull(ReflectUtil.callMethod(null, "length"));
		assertEquals('b', ReflectUtil.callMethod("abc", "charAt", new Class[] { int.class }, new Object[] { 1 }));
	}
}
