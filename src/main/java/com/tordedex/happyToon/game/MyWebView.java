/*
 * A WebView whose back key returns to the game through GameMidlet.returnToGame and reports the key
 * as handled.
 */
package com.tordedex.happyToon.game;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
	public MyWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent key) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			GameMidlet.returnToGame();
		} else {
			// Every key other than back keeps the default WebView handling.
			ret = super.onKeyDown(keyCode, key);
		}
		return ret;
	}
	 @Override
    public void onDraw(Canvas canvas) {  
        super.onDraw(canvas);
    } 
}
