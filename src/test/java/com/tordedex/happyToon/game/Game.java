package com.tordedex.happyToon.game;

import android.content.Intent;
import android.view.KeyEvent;

import com.tordedex.tv.sdk.Sdk;
import com.tordedex.tv.sdk.TVSDKClient;

import common.Globe;
import common.NetHander;

import org.robolectric.RuntimeEnvironment;

import screens.LoginScreen;
import screens.TopupScreen;
import standin.HappyToonServer;
import standin.Host;
import standin.Loopback;
import standin.TvSdkServer;

/** Starts HappyToon against fresh game, TV SDK and pay servers; stops its run loop short of System.exit. */
public class Game {
	public static HappyToonServer server;
	public static TvSdkServer sdk;
	public static boolean closed;

	public static GameMidlet start(String newest) throws Exception {
		Sdk.reset();
		sdk = new TvSdkServer("YOUR_CP_ID", "YOUR_GAME_ID", "YOUR_SDK_KEY").start();
		for (int i = 0; i < 4; i++) {
			String[] item = GameMidlet.items[i];
			// Items are registered in reverse order. For example, i = 0 gives
			// "tvp100001004"/"ix1004", priced at 10 × item[0]; an item[0] of "5" gives 50.
			sdk.product("tvp10000100" + (4 - i), "ix100" + (4 - i), 10 * Integer.parseInt(item[0]), item[1], item[3]);
		}
		server = new HappyToonServer("127.0.0.1", "YOUR_MONEY_KEY");
		// These are the first four bytes of a zip or APK file. The update test compares the file
		// handed to the installer with them.
		server.setUpdate(newest, new byte[] { 'P', 'K', 3, 4 });
		// Static game state survives between tests, so it is reset here so each start begins from
		// a fresh login path.
		NetHander.account = NetHander.sign = "";
		Globe.keyBuff = Globe.token = 0;
		Globe.isKeyContinu = LoginScreen.isLogin = TopupScreen.isRechargeing = GameMidlet.isTopup = closed = false;
		GameMidlet.GC = null;
		GameCanvas.deleteAllScreen();
		return Host.launch(GameMidlet.class, new Intent(RuntimeEnvironment.getApplication(), GameMidlet.class));
	}

	/** Ends the run loop the way the game does: exit() logs out and closes the SDK. */
	public static void stop(boolean realClose) throws Exception {
		closer(realClose);
		Globe.isExit = true;
		if (GameMidlet.GC != null) {
			// The join is bounded to 5 s so that a loop that never ends cannot hang the suite.
			GameMidlet.GC.th.join(5000);
		}
		Host.reset();
	}

	/** The SDK client whose close ends the run loop's thread before GameMidlet.exit reaches System.exit. */
	public static void closer(boolean realClose) {
		GameMidlet.tvsdk = new TVSDKClient() {
			public void close() {
				if (realClose) {
					super.close();
				}
				closed = true;
				// ThreadDeath unwinds the run loop's thread out of exit() before it reaches
				// System.exit. closed records that close was reached.
				throw new ThreadDeath();
			}
		};
	}

	/** A key press; returns once the game has taken it (at most 1 s). */
	public static void key(int code) throws InterruptedException {
		GameMidlet.GC.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		GameMidlet.GC.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		// keyBuff returns to 0 once the game has matched the key. The wait polls 100 × 10 ms.
		for (int i = 0; i < 100 && Globe.keyBuff != 0; i++) {
			Thread.sleep(10);
		}
	}
}
