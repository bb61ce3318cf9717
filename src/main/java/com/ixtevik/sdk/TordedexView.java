/*
 * Hosts a stack of Screen objects on a SurfaceView and drives them from its own thread. The
 * constructor derives scale factors from factSW and factSH against Screen.SW and SH, creates the
 * shared NetHander, and adds a first screen chosen by TordedexActivity.stage. It then starts a
 * loop that updates active screens, draws every screen and sleeps so each frame takes about 50 ms.
 * Key presses are merged into the keyBuff bitmask, screens test it with iskeyPressed, and the bits
 * they have read are cleared on the next key event. The screen list, key state and fonts are
 * static and shared.
 */
package com.ixtevik.sdk;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordedex.tv.sdk.utils.Font;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Image;
import com.tordedex.tv.sdk.utils.Screen;

import java.util.Vector;

@SuppressLint("ViewConstructor")
class TordedexView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	
	Thread thread;
	private static Canvas canvas;
	TordedexActivity activity;
	private static SurfaceHolder handle = null;
	/**
	 * Kept in insertion order: update and draw walk it from first to last, and deleteScreen
	 * reactivates the last entry.
	 */
	private static Vector<Screen> currScreenVer = new Vector<Screen>();
	//初始化时候获得的系统参数保存
    public static boolean isZoom = false;
    public static float scaleWidth = 0, scaleHeight = 0;
    /**
     * Read once by the constructor to derive scale factors, so changing them afterwards does not
     * rescale.
     */
    public static int factSW = 0;//实际
    public static int factSH = 0;
    public static NetHander netHander;
    
    public static Font currentFont = Font.getFont(0, 0, 20);
    public static Font largeFont = Font.getFont(0, 0, 35);
	
	/**
	 * Raw Android key codes: 19 to 22 match the D-pad, 66 Enter, 23 D-pad centre, 4 Back, 82 Menu,
	 * and 7 to 16 the digit keys 0 to 9.
	 */
	public static final int KEY_UP = 19; 
	public static final int KEY_DOWN = 20; 
	public static final int KEY_LEFT = 21; 
	public static final int KEY_RIGHT = 22; 
	public static final int KEY_OK = 66; 
	public static final int KEY_SOFT_R = 4;
	public static final int KEY_OK1 = 23; 
	public static final int KEY_OK2 = 188; 
	public static final int KEY_SOFT_R1 = 199;
	public static final int KEY_CAIDAN = 82;
	public static final int KEY_CAIDAN1 = 189;
	
	public static final int KEY_0 = 7; 	//键盘0
	public static final int KEY_1 = 8; 	//键盘1
	public static final int KEY_2 = 9; 	//键盘2
	public static final int KEY_3 = 10; 	
	public static final int KEY_4 = 11; 	
	public static final int KEY_5 = 12; 	
	public static final int KEY_6 = 13; 	
	public static final int KEY_7 = 14; 	
	public static final int KEY_8 = 15; 	
	public static final int KEY_9 = 16; 
	public static volatile boolean isExit=false;
	public static volatile boolean isPause=false;
	private static boolean canClearKeycode=false;
	/**
	 * Each mask is a distinct single bit, so several can be held in keyBuff at once and tested
	 * together.
	 */
	public static final int M_KEY_UP 	= 0x01000000; 
	public static final int M_KEY_DOWN 	= 0x00800000; 
	public static final int M_KEY_LEFT 	= 0x00400000; 
	public static final int M_KEY_RIGHT = 0x00200000; 
	public static final int M_KEY_SOFT_R= 0x00080000;
	public static final int M_KEY_OK 	= 0x00020000; 
	public static final int M_KEY_KEY3 	= 0x00040000; 	//键盘#
	public static final int M_KEY_SOFT_L= 0x00100000;
	public static final int M_KEY_0 	= 0x00010000;
	public static final int M_KEY_1 	= 0x00008000;
	public static final int M_KEY_2 	= 0x00004000;
	public static final int M_KEY_3 	= 0x00002000;
	public static final int M_KEY_4 	= 0x00001000;
	public static final int M_KEY_5 	= 0x00000800;
	public static final int M_KEY_6 	= 0x00000400;
	public static final int M_KEY_7 	= 0x00000200;
	public static final int M_KEY_8 	= 0x00000100;
	public static final int M_KEY_9 	= 0x00000080;
	/** The Constant TRANS_MIRROR_ROT180. */
	public static final int TRANS_MIRROR_ROT180 = 1;

	/** The Constant TRANS_MIRROR. */
	public static final int TRANS_MIRROR = 2;

	/** The Constant TRANS_ROT180. */
	public static final int TRANS_ROT180 = 3;

	/** The Constant TRANS_MIRROR_ROT270. */
	public static final int TRANS_MIRROR_ROT270 = 4;

	/** The Constant TRANS_ROT90. */
	public static final int TRANS_ROT90 = 5;

	/** The Constant TRANS_ROT270. */
	public static final int TRANS_ROT270 = 6;

	/** The Constant TRANS_MIRROR_ROT90. */
	public static final int TRANS_MIRROR_ROT90 = 7;
	
	/** The Constant TRANS_NONE. */
	public static final int TRANS_NONE = 0;
	
	/**
	 * Bits of currently reported keys, set by onKeyDown and cleared lazily once a screen has read
	 * them.
	 */
	public static int keyBuff=0;
	Paint tempPaint=new Paint();
	public TordedexView(TordedexActivity context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		handle = this.getHolder();

		handle.addCallback(this);
		netHander = new NetHander();
		// Scaling applies whenever the real width differs from the design width. Example: factSW
		// 1920 with SW 1280 gives 1.5, so fonts become 30 and 52, because 35 * 1.5 = 52.5 is
		// truncated by the int cast.
		if (factSW != Screen.SW) {
            isZoom = true;
            scaleWidth = (float) factSW / Screen.SW;
            scaleHeight = (float) factSH / Screen.SH;
            // 图片是否缩放
            Image.setConfig(isZoom, scaleWidth, scaleHeight, context);
            Graphics.setConfig(isZoom, scaleWidth, scaleHeight);
            // 字体是否缩放，带字体的控件是否缩放，每个游戏不大同，请另行检查
            currentFont = Font.getFont(0, 0, (int) (scaleWidth * 20));
            largeFont = Font.getFont(0, 0, (int) (scaleWidth * 35));
        } else {
            isZoom = false;
            scaleWidth = 1;
            scaleHeight = 1;
            Image.setConfig(isZoom, scaleWidth, scaleHeight, context);
            Graphics.setConfig(isZoom, scaleWidth, scaleHeight);
        }
	
		activity=context;
		// Runs before the thread starts, so the first frame already has a screen.
		initGame();
		thread=new Thread(this);
		thread.start();
	}
	
	public void initGame()
	{
		// Any other stage adds no screen, and the loop then updates and draws nothing.
		if(TordedexActivity.stage == TordedexActivity.STAGE_NEXT){//该阶段应向计费接口请求下一个界面
			//向计费接口请求下一个界面
			toNextScreen();
		}else if(TordedexActivity.stage == TordedexActivity.STAGE_PAY){//计费界面
			//进入计费界面
			toPayScreen();
		}

	}
	
	/**
	 * The screen is initialised before it joins the list and then becomes the only active one.
	 */
	public static void addScreen(Screen screen)
	{
		screen.init();
		currScreenVer.add(screen);
		setActive(screen);
	}
	public static void deleteAllScreen()
	{
		while (currScreenVer.size() > 0) {
			currScreenVer.elementAt(0).clear();
			currScreenVer.remove(0);
		}
	}
	/**
	 * If screens remain, the newest becomes active; if the list is empty, none is.
	 */
	public static void deleteScreen(Screen screen)
	{
		screen.clear();
		currScreenVer.remove(screen);
		if(currScreenVer.size()>0)
		{
			setActive(currScreenVer.get(currScreenVer.size()-1));
		}
	}
	public static void setActive(Screen screen)
	{
		// Deactivating all first keeps exactly one screen active.
		for(int i=0;i<currScreenVer.size();i++)
		{
			currScreenVer.get(i).setActive(false);
		}
		screen.setActive(true);
	}
	
	public static void switchToScreen(Screen toScreen) {
		deleteAllScreen();
		addScreen(toScreen);
	}

	public void toPayScreen() {
		// Resets SelectPayScreen's static flags so results from an earlier payment do not carry
		// into the new screen.
		SelectPayScreen.hasTopupOrder = false;
		SelectPayScreen.isTopupSuccess = false;
		
		addScreen(new SelectPayScreen(2));
	}
	
	public void toNextScreen()
	{
		addScreen(new NextScreen(0));
	}

	public void update() {
		for(int i=0;i<currScreenVer.size();i++)
		{	
						// Only active screens advance, while draw paints every screen, so inactive
						// ones stay visible beneath later ones.
						if(currScreenVer.get(i).getActive())
						{	
							currScreenVer.get(i).update();
						}
					
		}
	}


	public static void draw(Graphics g) {	
		g.setFont(currentFont);
		for(int i=0;i<currScreenVer.size();i++)
		{	
						
						currScreenVer.get(i).draw(g);			
					
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@SuppressWarnings("static-access")
	public void run() {
		while(!isExit && !activity.isDestroyed())
		{
			if(!isPause)
			{
				long st=System.currentTimeMillis();
				update();
				// lockCanvas returns null while the surface is unavailable; that frame is then
				// updated but not drawn.
				canvas=handle.lockCanvas(null);
				if(canvas!=null)
				{	
					paint(new Graphics(canvas));
					handle.unlockCanvasAndPost(canvas);
				}
				long et=System.currentTimeMillis();
				// Sleeps for the rest of a 50 ms frame, giving about 20 frames per second; frames
				// that run longer do not sleep.
				if(50L>et-st)
				{
					try{
						thread.sleep(50L-(et-st));
					}catch(Exception e)
					{
						
					}
				}
			}
		}
		// Cleanup and activity.close run only for isExit, not when the loop ends because the
		// activity was destroyed.
		if(isExit)
		{
			deleteAllScreen();
			activity.close();
		}
	}
/*
*画缓冲器里面的图片方法
*/
	public void paint(Graphics g) {
		if (!isPause) {
			draw(g);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops both updating and drawing until the surface is created or changed again.
		isPause=true;
		
	}
	public void surfaceCreated(SurfaceHolder holder) {
		canClearKeycode=false;
		isPause=false;
		
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		isPause=false;
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Bits are dropped only if a screen has read them; an unread tap survives to the next
		// frame.
		if(canClearKeycode)
		{
			keyBuff=0;
		}
		canClearKeycode=false;
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Clears bits already read by a screen before adding this key, so a consumed key does not
		// repeat.
		keyReset();
		if(keyCode==KeyEvent.KEYCODE_DPAD_UP)
		{
			keyBuff|=M_KEY_UP;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN)
		{
			keyBuff|=M_KEY_DOWN;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)
		{
			keyBuff|=M_KEY_LEFT;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			keyBuff|=M_KEY_RIGHT;
		}else if(keyCode==KEY_OK||keyCode==KEY_OK1||keyCode==KEY_OK2)
		{
			keyBuff|=M_KEY_OK;
		}else if(keyCode==KEY_SOFT_R||keyCode==KEY_SOFT_R1)
		{
			// Back sets three bits, so a screen checking M_KEY_0, M_KEY_KEY3 or M_KEY_SOFT_R
			// reacts to it.
			keyBuff|=M_KEY_0;
			keyBuff|=M_KEY_KEY3;
			keyBuff|=M_KEY_SOFT_R;
		}else if(keyCode==KEY_0)
		{
			// Digit 0 also sets M_KEY_SOFT_R, so it acts like Back for screens that test only that
			// bit.
			keyBuff|=M_KEY_0;
			keyBuff|=M_KEY_SOFT_R;
		}else if(keyCode==KEY_1||keyCode==KEY_CAIDAN||keyCode==KEY_CAIDAN1)
        {
            keyBuff|=M_KEY_1;
        }else if(keyCode==KEY_2)
		{
			keyBuff|=M_KEY_2;
		}else if(keyCode==KEY_3)
		{
			keyBuff|=M_KEY_3;
		}else if(keyCode==KEY_4)
		{
			keyBuff|=M_KEY_4;
		}else if(keyCode==KEY_5)
		{
			keyBuff|=M_KEY_5;
		}else if(keyCode==KEY_6)
		{
			keyBuff|=M_KEY_6;
		}else if(keyCode==KEY_7)
		{
			keyBuff|=M_KEY_7;
		}else if(keyCode==KEY_8)
		{
			keyBuff|=M_KEY_8;
		}else if(keyCode==KEY_9)
		{
			keyBuff|=M_KEY_9;
		}

		return super.onKeyDown(keyCode, event);
		
	}
	public static void keyReset()
	{
		if(canClearKeycode)
		{
			keyBuff=0;
			canClearKeycode=false;
		}
	}
	
	public static void keyClear()
	{
		keyBuff=0;
		canClearKeycode=false;
	}
	
	public static boolean iskeyPressed(int key)
	{
		// All bits of the mask must be set, e.g. M_KEY_0|M_KEY_SOFT_R matches either Back or 0; a
		// match flags keyBuff for clearing on the next key event.
		if((keyBuff&key)==key)
		{
			canClearKeycode=true;
			return true;
		}
		return false;
	}
	/**
	 * Returns the id of the last active screen in the list, or 0 when none is active.
	 */
	public int getActiveScreenId()
	{
		int id = 0;
		for(int i=0;i<currScreenVer.size();i++)
		{	
			if(currScreenVer.elementAt(i).getActive())
			{	
				id=currScreenVer.elementAt(i).screenId;
			}			
		}
		return id;
	}
}
