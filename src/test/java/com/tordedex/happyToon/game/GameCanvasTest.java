/*
 * Tests the game canvas on a 1280x720 landscape screen. It covers three things: how key presses
 * set bits in Globe.keyBuff and when those bits are cleared, how the screen stack picks the active
 * screen and runs a transition on a switch, and how the run loop starts, pauses and sends the
 * heartbeat as the surface comes and goes. Each test launches a fresh game with Game.start and
 * stops it afterwards, so static state such as keyBuff and the screen stack starts from the values
 * Game.start resets.
 */
package com.tordedex.happyToon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import common.Globe;
import common.NetHander;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import screens.BaiYeInScreen;
import screens.TipScreen;
import screens.TopupScreen;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GameCanvasTest {
	private GameCanvas gc;

	@Before
	public void start() throws Exception {
		Game.start(null);
		gc = GameMidlet.GC;
	}

	@After
	public void stop() throws Exception {
		Game.stop(false);
	}

	@Test
	public void keysSetBitsThatAMatchConsumes() {
		// Each row pairs a key code with the bits onKeyDown should set. BACK and 0 set several
		// bits at once, so a screen can match either meaning of those keys.
		int[][] bits = { { KeyEvent.KEYCODE_DPAD_UP, 1 << 24 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 1 << 21 },
				{ KeyEvent.KEYCODE_DPAD_CENTER, 1 << 17 }, { KeyEvent.KEYCODE_BACK, 1 << 16 | 1 << 18 | 1 << 19 },
				{ KeyEvent.KEYCODE_0, 1 << 16 | 1 << 19 }, { KeyEvent.KEYCODE_9, 1 << 7 } };
		for (int[] b : bits) {
			// keyClear empties the buffer so that each row's assertion sees only that key's bits.
			GameCanvas.keyClear();
			gc.onKeyDown(b[0], null);
			assertEquals(b[1], Globe.keyBuff);
		}
		// not matched: the bit outlives key up and adds to the next key
		gc.onKeyUp(KeyEvent.KEYCODE_9, null);
		gc.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
		assertEquals(1 << 7 | 1 << 23, Globe.keyBuff);
		// matched: key up clears it
		assertTrue(GameCanvas.iskeyPressed(1 << 23));
		// A match needs every asked bit to be set. Bit 17 is not set here, so the combined mask
		// fails even though 1 << 23 alone passed.
		assertFalse(GameCanvas.iskeyPressed(1 << 23 | 1 << 17));
		gc.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
		assertEquals(0, Globe.keyBuff);
		// a held key (isKeyContinu) is not cleared
		Globe.isKeyContinu = true;
		gc.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		GameCanvas.iskeyPressed(1 << 22);
		gc.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
		assertEquals(1 << 22, Globe.keyBuff);
	}

	@Test
	public void screenStackActivatesTheTopAndSwitchRunsTheTransition() {
		// After start, the login screen (id 100) is on top of the stack.
		assertEquals(100, gc.getActiveScreenId());
		TipScreen tip = new TipScreen(24);
		GameCanvas.addScreen(tip);
		assertEquals(24, gc.getActiveScreenId());
		GameCanvas.deleteScreen(tip);
		assertEquals(100, gc.getActiveScreenId());

		TopupScreen topup = new TopupScreen(101);
		GameCanvas.switchToScreen(topup);
		// switchToScreen first puts a transition screen (id 21), sized to the full screen width,
		// on top. The target screen becomes active only on the update after BaiYeInScreen.FRAMES
		// frames have run.
		assertEquals(21, gc.getActiveScreenId());
		assertEquals(Globe.SW, GameCanvas.imgScreenBuf.getBitmap().getWidth());
		for (int i = 0; i < BaiYeInScreen.FRAMES; i++) {
			gc.update();
		}
		assertEquals(21, gc.getActiveScreenId());
		gc.update();
		assertEquals(101, gc.getActiveScreenId());
		assertTrue(topup.getActive());
	}

	@Test
	public void loopFollowsTheSurfaceAndSendsTheHeartbeat() throws Exception {
		assertTrue(Globe.isPause);
		GameCanvas.deleteAllScreen();
		GameCanvas.addScreen(new TipScreen(24));
		Globe.keyBuff = 1 << 17;
		// The frame counter starts 10 short of 5999, so the heartbeat this test waits for comes
		// within a few frames of the loop starting.
		gc.fpsFrm = 5999 - 10;
		gc.surfaceCreated(gc.getHolder());
		assertFalse(Globe.isPause);
		// Creating the surface clears the OK bit that was pending from before.
		assertEquals(0, Globe.keyBuff);
		assertTrue(Host.until(() -> Integer.valueOf(1).equals(Game.server.heartbeats.get(NetHander.account)), 20000));
		gc.surfaceDestroyed(gc.getHolder());
		assertTrue(Globe.isPause);
		int frm = gc.fpsFrm;
		Thread.sleep(200);
		// Once the surface is destroyed the loop is paused; at most one frame that was already
		// running may still add to the count.
		assertTrue(gc.fpsFrm - frm <= 1);
	}
}
