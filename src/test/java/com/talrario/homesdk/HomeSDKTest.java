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

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
					Object arg = args[0] instanceof PayResultInfo ? ((PayResultInfo) args[0]).getPayResult() : args[0];
					calls.add(method.getName() + ":" + arg);
					return null;
				});
	}

	@After
	public void unpaid() {
		TvHomeSDK.setPaid(false);
	}

	@Test
	public void paysThroughTheLoadedImplementation() {
		HomeSDK sdk = HomeSDK.getInstance(new GameInfo(), recorder(), activity);
		assertSame(sdk, HomeSDK.getInstance(new GameInfo(), null, activity));
		sdk.registerSDKCallback(recorder());

		sdk.initGameBilling(activity);
		shadowOf(Looper.getMainLooper()).idle();
		sdk.pay(new PaymentInfo(), activity);
		TvHomeSDK.setPaid(true);
		sdk.pay(new PaymentInfo(), activity);

		assertEquals("[onIsAniming:false, onPayResult:1, onPayResult:0]", calls.toString());
		assertEquals(0, sdk.getCtrlList().size());
	}

	@Test
	public void loaderFallsBackToTheBuiltInPackage() {
		ApkManager apks = ApkManager.getInstance(activity);
		assertNull(apks.getLoadPath());
		String cls = TvHomeSDK.class.getName();
		assertNull(DynamicLoader.getInstance().init(activity, apks.getLoadPath(), cls).load());
		assertTrue(DynamicLoader.getInstance().init(activity, apks.getBuiltInRes(), cls).load() instanceof TvHomeSDK);
		assertNull(DynamicLoader.getInstance().init(activity, apks.getBuiltInRes(), "no.such.Sdk").load());
	}

	@Test
	public void downloadedPackageIsPreferredOnceItExists() throws Exception {
		File apk = new File(activity.getFilesDir(), ApkManager.SDK_APK);
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		assertEquals(apk.getPath(), ApkManager.getInstance(activity).getLoadPath());
	}

	@Test
	public void callsNeedTheExactSignature() {
		TvHomeSDK impl = new TvHomeSDK();
		assertNull(ReflectUtil.callMethod(impl, "noSuchCall"));
		assertNull(ReflectUtil.callMethod(impl, "getCtrlList", new Class[] { int.class }, new Object[] { 1 }));
		assertNull(ReflectUtil.callMethod(null, "getCtrlList"));
		assertEquals(0, ((List<?>) ReflectUtil.callMethod(impl, "getCtrlList")).size());
	}
}
