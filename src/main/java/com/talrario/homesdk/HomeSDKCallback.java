package com.talrario.homesdk;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * What the platform reports back to the game: controllers, game state, the logo animation and
 * pay results.
 */
public interface HomeSDKCallback {
	void onDisComplete(List<Controller> controller);

	void onAskToJoin(Controller controller);

	void onCtrlKeyEvent(Controller controller, KeyEvent keyEvent);

	void onCtrlMotionEvent(Controller controller, MotionEvent motionEvent);

	void onCtrlSensorEvent(Controller controller, int sensor, float[] values);

	void onCtrlUpdate(Controller controller);

	void onDataRecv(Controller controller, byte[] gameData);

	void onGameEnd();

	void onLogout(Controller controller);

	void onGameStart();

	void onOffline(Controller controller);

	void onGameHelpOpen(boolean isShow);

	void onIsAniming(boolean isAniming);

	/**
	 * pay.getPayResult() is 0 for success, 1 for failed and 2 for cancel.
	 */
	void onPayResult(PayResultInfo pay);
}
