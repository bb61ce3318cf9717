/*
 * Full-screen activity that records the screen size in TVSDKView's statics, then shows a TVSDKView
 * on a transparent surface kept above its window.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class TVSDKShowActivity extends Activity {
    public TVSDKView hbv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored before setShow runs, so the size is in place before the view is created.
        TVSDKView.factSW = dm.widthPixels;
        TVSDKView.factSH = dm.heightPixels;


        setShow();
    }

    /**
     * Each call builds a fresh view and makes it the content, replacing any earlier one; hbv is
     * public, so other code can reach the current view.
     */
    public void setShow(){
        hbv = new TVSDKView(this);
        hbv.setZOrderOnTop(true);
        hbv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        setContentView(hbv);
    }

    public void init() {

    }



    /**
     * Ends this activity through finish().
     */
    public void close() {
        finish();
    }
}
