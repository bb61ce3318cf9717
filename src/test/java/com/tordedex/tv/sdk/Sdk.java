package com.tordedex.tv.sdk;

import android.app.Activity;

import com.ixtevik.sdk.PayActivity;
import com.talrario.gamesdk.game.TvHomeSDK;
import com.talrario.homesdk.HomeSDK;
import com.tordedex.tv.sdk.utils.NetHander;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.Host;
import standin.PayServer;
import standin.TvSdkServer;

/** Test fixture: fresh stand-in servers, a game activity and an initialised TVSDKClient. */
public class Sdk {
	public static final String PRODUCT = "tvp100007001";
	public static TvSdkServer server;
	public static Activity game;
	/** What the last init returned. */
	public static String user;

	/** Forgets the home SDK and the pay screens (and their chosen way) of earlier tests; starts a fresh pay server. */
	public static void reset() throws Exception {
		// The HomeSDK singleton is cleared so that the next getInstance builds a new one.
		Field home = HomeSDK.class.getDeclaredField("mInstance");
		home.setAccessible(true);
		home.set(null, null);
		TvHomeSDK.setPaid(false);
		PayActivity.activity = null;
		PayActivity.isShowLogoBeforeGame = false;
		// selectPayIndex is public static, and 0 makes the first pay way the chosen one again.
		Field way = Class.forName("com.ixtevik.sdk.PayScreen").getField("selectPayIndex");
		way.setAccessible(true);
		way.setInt(null, 0);
		PayServer.reset();
		PayServer.start();
	}

	public static TVSDKClient init() throws Exception {
		reset();
		server = new TvSdkServer("YOUR_CP_ID", "YOUR_GAME_ID", "YOUR_APP_KEY").product(PRODUCT, "ix7001", 600, "60 gems", "60 gems")
				.start();
		game = Host.launch(Activity.class, null);
		TVSDKClient client = new TVSDKClient();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("key", "YOUR_APP_KEY");
		info.put("cpId", "YOUR_CP_ID");
		info.put("gameId", "YOUR_GAME_ID");
		// Empty device and user ids make init take the user id from the server.
		info.put("deviceId", "");
		info.put("userId", "");
		user = client.init(info, game);
		return client;
	}

	/** Logs in and loads the pay config without the show. */
	public static void loggedIn() {
		NetHander.netHander.login();
		NetHander.netHander.get3rdConfig();
	}

	public static HashMap<String, String> payInfo(String productId, String orderCode) {
		HashMap<String, String> pay = new HashMap<String, String>();
		pay.put("productId", productId);
		pay.put("notifyUrl", "http://notify.example/notify/tvsdk_notify.ashx");
		pay.put("gameExtend", "");
		pay.put("orderCode", orderCode);
		pay.put("userId", "player1");
		return pay;
	}

	/** Runs a blocking SDK call off the main thread, as the games do. */
	public static <T> Future<T> bg(Callable<T> call) {
		// Each call gets its own new thread, so blocking calls never queue behind one another.
		return Executors.newSingleThreadExecutor().submit(call);
	}
}
