/*
 * Forwards every SDK call by name through reflection to one implementation object that is loaded
 * at runtime from a package path. getInstance must run first. It loads that object into the static
 * mObject, tries the downloaded package and then the built-in one, and builds the single HomeSDK.
 * The constructor hands the object its resources before the game info and callback. Every later
 * method looks up the named method with the listed parameter types on mObject and passes its
 * arguments unchanged, so each call works only if the loaded class declares a matching method.
 */
package com.talrario.homesdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Log;

import com.talrario.gamesdk.loader.ApkManager;
import com.talrario.gamesdk.loader.DynamicLoader;
import com.talrario.gamesdk.loader.DynamicLoaderUtils;
import com.talrario.gamesdk.loader.ReflectUtil;

import java.util.List;

/**
 * 1、初始化方法<br>
 * <UL>
 * <LI>getInstance:首次调用时动态加载SDK实现类并初始化。</UL><BR><BR>
 * 2、手柄操作方法<BR>
 * 3、虚拟鼠标方法<BR>
 * 4、同步方法<br>
 * <UL>
 * <LI>getCtrlList:获取控制器列表；
 * <LI>acceptJoin:确认控制器加入游戏；
 * <LI>rejectJoin:拒绝控制器加入游戏。</UL><BR><BR>
 * 5、支付方法<br>
 * <UL>
 * <LI>initGameBilling:配置游戏计费信息；
 * <LI>pay:消费方法；
 * <LI>reqPayToken:请求支付token。</UL><BR><BR>
 * 6、退出方法<br>
 * <UL>
 * <LI>exitGame:游戏中退出方法。
 * </UL><BR><BR>
 * 所有调用均通过反射转发给动态加载的实现对象。
 */
public class HomeSDK {
	/**
	 * Fully qualified name of the class that DynamicLoader loads from either package path and
	 * returns as mObject.
	 */
	private static final String		CLASS_NAME		= "com.talrario.gamesdk.game.TvHomeSDK";
	private static final String		TAG				= "HomeSDK";
	public static final boolean		HAS_PAY			= true;

	/**
	 * Created once by getInstance; every later call returns this same object.
	 */
	private static HomeSDK			mInstance;
	/**
	 * Static so that it is assigned by getInstance before the constructor runs, and so that every
	 * forwarding method shares the same target.
	 */
	private static Object			mObject;
	private HomeSDKCallback			mHomeSDKCallback;
	private Context					mContext;

	HomeSDK(GameInfo info, HomeSDKCallback callback, Context context) {
		mHomeSDKCallback = callback;
		mContext = context;

		Log.d(TAG, "Res = " + DynamicLoaderUtils.getSdkResources().getResources() + "   getWrapper() = " + DynamicLoaderUtils.getWrapper());
		// setRes runs before initHomeSDK, so the implementation receives the SDK resources and
		// wrapper before it gets the game info, callback and context.
		ReflectUtil.callMethod(mObject, "setRes", new Class[] { Resources.class, ContextWrapper.class }, new Object[] {
				DynamicLoaderUtils.getSdkResources().getResources(), DynamicLoaderUtils.getWrapper() });

		ReflectUtil.callMethod(mObject, "initHomeSDK", new Class[] { GameInfo.class, HomeSDKCallback.class, Context.class }, new Object[] {
				info, mHomeSDKCallback, mContext });
	}

	public static HomeSDK getInstance(GameInfo info, HomeSDKCallback callback, Context context) {

		// Only the first call loads the implementation and uses info, callback and context; later
		// calls skip this block and ignore their arguments.
		if (null == mInstance) {
			// DynamicLoader is initialised again with each path before it loads, so the fallback
			// attempt below uses the built-in path instead of this one.
			String loadPath = ApkManager.getInstance(context).getLoadPath();
			mObject = DynamicLoader.getInstance().init(context, loadPath, CLASS_NAME).load();
			Log.d(TAG, "mObject = " + mObject);
			// Fall back to the built-in package when the downloaded one cannot be loaded
			if (null == mObject) {
				loadPath = ApkManager.getInstance(context).getBuiltInRes();
				mObject = DynamicLoader.getInstance().init(context, loadPath, CLASS_NAME).load();
				Log.d(TAG, "mObject = " + mObject);
			}
			// Construction comes after mObject is assigned, because the constructor immediately
			// invokes setRes and initHomeSDK on it.
			mInstance = new HomeSDK(info, callback, context);
		}
		return mInstance;
	}

	public void initGameBilling(Activity context) {
		ReflectUtil.callMethod(mObject, "initGameBilling", new Class[] { Activity.class }, new Object[] { context });
	}
	
	public void initGameBillingPlus(Activity context, String pm_id, String pay_code, String pm_mobile) {
		ReflectUtil.callMethod(mObject, "initGameBillingPlus", new Class[] { Activity.class, String.class ,String.class,String.class}, new Object[] { context , pm_id , pay_code, pm_mobile});
	}

	/**
	 * Replaces the callback only inside the implementation; mHomeSDKCallback keeps the one given
	 * at construction.
	 */
	public void registerSDKCallback(HomeSDKCallback callBack) {
		ReflectUtil.callMethod(mObject, "registerSDKCallback", new Class[] { HomeSDKCallback.class }, new Object[] { callBack });
	}


	public void pay(PaymentInfo params, Context context) {
		ReflectUtil.callMethod(mObject, "pay", new Class[] { PaymentInfo.class ,Context.class}, new Object[] { params,context });
	}

	public void reqPayToken(PaymentInfo params, String url, OnTokenStatusListener listener) {
		ReflectUtil.callMethod(mObject, "reqPayToken", new Class[] { PaymentInfo.class, String.class, OnTokenStatusListener.class },
				new Object[] { params, url, listener });
	}

	public void exitGame() {
		ReflectUtil.callMethod(mObject, "exitGame");
	}
	
	public void exitPayApp() {
		ReflectUtil.callMethod(mObject, "exitPayApp");
	}
	

	// ----------------------------------------- 控制器类

	public void acceptJoin(Controller c) {
		ReflectUtil.callMethod(mObject, "acceptJoin", new Class[] { Controller.class }, new Object[] { c });
	}

	public void rejectJoin(Controller c) {
		ReflectUtil.callMethod(mObject, "rejectJoin", new Class[] { Controller.class }, new Object[] { c });
	}

	/**
	 * sendData and sendUdupData take identical parameters and differ only in the implementation
	 * method name they invoke.
	 */
	public void sendData(Controller c, byte[] data) {
		ReflectUtil.callMethod(mObject, "sendData", new Class[] { Controller.class, byte[].class }, new Object[] { c, data });

	}

	public void sendUdupData(Controller c, byte[] data) {
		ReflectUtil.callMethod(mObject, "sendUdupData", new Class[] { Controller.class, byte[].class }, new Object[] { c, data });

	}

	/**
	 * Because of generic type erasure the cast to List of Controller is unchecked, so a wrong
	 * element type shows up only where an element is read.
	 */
	@SuppressWarnings("unchecked")
	public List<Controller> getCtrlList() {
		return (List<Controller>) ReflectUtil.callMethod(mObject, "getCtrlList");

	}

	public void vibrate(Controller c, long[] pattern, int repeat) {
		// The lookup names a primitive int parameter, while repeat travels boxed as an Integer
		// because the argument array holds Objects.
		ReflectUtil.callMethod(mObject, "vibrate", new Class[] { Controller.class, long[].class, int.class }, new Object[] { c, pattern,
				new Integer(repeat) });

	}

	// ----------------------------------------- 控制器panel

	public void showMainCtrl() {
		ReflectUtil.callMethod(mObject, "showMainCtrl");
	}

	public void showGameCtrl() {
		ReflectUtil.callMethod(mObject, "showGameCtrl");
	}

	public void showGameKeyMap() {
		ReflectUtil.callMethod(mObject, "showGameKeyMap");
	}

	public void discoverCtrls(Context context) {
		ReflectUtil.callMethod(mObject, "discoverCtrls", new Class[] { Context.class }, new Object[] { context });
	}

	// ---------------------------------------- 鼠标
	public void setMouseImg(int id) {
		// id is autoboxed to Integer here, matching the Integer.class type given for the lookup;
		// setMouseShow boxes its flag to Boolean the same way.
		ReflectUtil.callMethod(mObject, "setMouseImg", new Class[] { Integer.class }, new Object[] { id });

	}

	public void setMouseShow(boolean b) {
		ReflectUtil.callMethod(mObject, "setMouseShow", new Class[] { Boolean.class }, new Object[] { b });

	}

}
