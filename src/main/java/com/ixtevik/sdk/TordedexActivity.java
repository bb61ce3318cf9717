/*
 * Full-screen activity that shows a TordedexView on a transparent surface kept above its window;
 * IxteVikClient sets the static stage to STAGE_PAY or STAGE_NEXT just before starting it.
 */
package com.ixtevik.sdk;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class TordedexActivity extends Activity {
    public static int STAGE_NEXT = 0;                                            //下一阶段
    public static int STAGE_PAY = 1;                                            //支付阶段
    public static int stage = STAGE_PAY;        //状态

    TordedexView hbv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this step comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The real screen size in pixels is stored in the view's statics before the view is built.
        TordedexView.factSW = dm.widthPixels;
        TordedexView.factSH = dm.heightPixels;

        hbv = new TordedexView(this);
        // Keeps the surface above the window and transparent, so areas the view does not draw show
        // what lies behind.
        hbv.setZOrderOnTop(true);
        hbv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        setContentView(hbv);
    }

    public void init() {

    }

    public void close() {
        finish();
    }
}
