package com.talrario.gamesdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.talrario.homesdk.Controller;
import com.talrario.homesdk.GameInfo;
import com.talrario.homesdk.HomeSDKCallback;
import com.talrario.homesdk.OnTokenStatusListener;
import com.talrario.homesdk.PayResultInfo;
import com.talrario.homesdk.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the TV platform's own billing and game-controller service, which HomeSDK loads
 * by name. It has no controllers and no billing: every payment answers failed (1) unless a
 * test's own call to {@link #setPaid} says the player paid. Billing initialisation plays no logo
 * and reports its end through onIsAniming(false) on the main thread.
 */
public class TvHomeSDK {
	private static boolean	paid	= false;

	private HomeSDKCallback	callback;

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setRes(Resources res, ContextWrapper wrapper) {
	}

	public void initHomeSDK(GameInfo info, HomeSDKCallback callback, Context context) {
		this.callback = callback;
	}

	public void registerSDKCallback(HomeSDKCallback callback) {
		this.callback = callback;
	}

	public void initGameBilling(Activity context) {
		final HomeSDKCallback target = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.onIsAniming(false);
			}
		});
	}

	public void initGameBillingPlus(Activity context, String pmId, String payCode, String pmMobile) {
		initGameBilling(context);
	}

	public void pay(PaymentInfo params, Context context) {
		callback.onPayResult(new PayResultInfo(paid ? 0 : 1));
	}

	public void reqPayToken(PaymentInfo params, String url, OnTokenStatusListener listener) {
		listener.onTokenGot(null, "no billing");
	}

	public void exitGame() {
	}

	public void exitPayApp() {
	}

	public void acceptJoin(Controller c) {
	}

	public void rejectJoin(Controller c) {
	}

	public void sendData(Controller c, byte[] data) {
	}

	public void sendUdupData(Controller c, byte[] data) {
	}

	public List<Controller> getCtrlList() {
		return new ArrayList<Controller>();
	}

	public void vibrate(Controller c, long[] pattern, int repeat) {
	}

	public void showMainCtrl() {
	}

	public void showGameCtrl() {
	}

	public void showGameKeyMap() {
	}

	public void discoverCtrls(Context context) {
	}

	public void setMouseImg(Integer id) {
	}

	public void setMouseShow(Boolean show) {
	}
}
