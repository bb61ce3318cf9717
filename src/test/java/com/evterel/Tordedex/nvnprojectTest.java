/*
 * Robolectric tests for the nvnproject activity. At start it becomes the plug-in and GL view
 * context, and its resume and pause hooks run in a fixed order around the analytics calls. The
 * back key asks before exiting, and a positive answer kills the process. A repeated back press, or
 * an account plug-in that handles the exit, opens no dialog. Both call logs are emptied before
 * each test, and the account plug-in is unset after each so later tests see none.
 */
package com.evterel.Tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Proxy;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.AccountWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class nvnprojectTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Before
	public void clear() {
		NativeGame.calls.clear();
		TalkingDataGA.calls.clear();
	}

	@After
	public void noAccount() {
		AccountWrapper.setAccountPlugin(null);
	}

	@Test
	public void startWiresPluginsAndAnalyticsAndOrdersResumeAndPause() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { ActivityLifecycleCallbacks.class }, (p, m, a) -> {
					// At each framework resumed or paused callback, the proxy logs a snapshot of
					// the analytics log, showing where super's call falls among the activity's own
					// calls.
					if (m.getName().matches("onActivity(Resumed|Paused)"))
						NativeGame.calls.add("super " + TalkingDataGA.calls);
					return null;
				}));
		ActivityController<nvnproject> c = Robolectric.buildActivity(nvnproject.class).setup().pause();
		nvnproject game = c.get();
		assertSame(game, PluginWrapper.getContext());
		assertSame(game, PluginWrapper.getActivity());
		assertSame(game, Cocos2dxGLSurfaceView.sActivity);
		assertSame(game, Cocos2dxGLSurfaceView.getInstance().getContext());
		// On resume and on pause alike, the SDK client and plug-in hooks run first, then the
		// framework callback, and the analytics call comes last.
		assertEquals("[TVSDKClient.onResume, PluginExt.onResume, super [init TD-TORDEDEX-APP tv-store], "
				+ "TVSDKClient.onPause, PluginExt.onPause, super [init TD-TORDEDEX-APP tv-store, onResume nvnproject]]",
				NativeGame.calls.toString());
		assertEquals("[init TD-TORDEDEX-APP tv-store, onResume nvnproject, onPause nvnproject]", TalkingDataGA.calls.toString());
	}

	@Test
	public void backKeyAsksAndYesKillsTheProcess() {
		nvnproject game = Robolectric.buildActivity(nvnproject.class).setup().get();
		// Back is consumed (true) and opens a confirmation dialog with the title, message and
		// button texts checked below.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shown = shadowOf(no);
		assertEquals("Exit game|Do you really want to quit the game?|Yes|No", shown.getTitle() + "|" + shown.getMessage() + "|"
				+ no.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + no.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Clicking No dismisses the dialog; idling the main looper runs the queued work before the
		// checks.
		no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(no.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// onBackKeyPressed opens a new dialog rather than reusing the dismissed one, and its Yes
		// kills the process.
		game.onBackKeyPressed();
		AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(yes != no && yes.isShowing());
		yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void repeatedBackKeyAndAnExitingAccountPluginOpenNoDialog() {
		nvnproject game = Robolectric.buildActivity(nvnproject.class).setup().get();
		// A repeat count of 1 marks a held key: it is consumed and tracking starts, but no dialog
		// opens.
		KeyEvent repeat = KeyEvent.changeTimeRepeat(BACK, 0, 1);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, repeat));
		assertTrue((repeat.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// An account plug-in whose Exitgame returns true takes over the exit, so no dialog opens;
		// one that returns false leaves the dialog to the activity.
		AccountWrapper.setAccountPlugin(() -> true);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AccountWrapper.setAccountPlugin(() -> false);
		game.onBackKeyPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
