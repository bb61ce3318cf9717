/*
 * Holds static state shared across the game: the fixed 1280x720 design size with the actual size
 * and scale factors, the GameMidlet instance, font and sound, the key buffers, the pause and exit
 * flags the run loop polls from another thread, and the coin balance that NetHander.getAccount
 * refreshes.
 */
package common;

import com.tordedex.happyToon.game.GameMidlet;
import com.tordedex.tv.sdk.utils.Font;

/**
 * 全局参数
 */
public class Globe {
	//设计尺寸
	public static final int SW = 1280;
	public static final int SH = 720;
	//实际屏幕尺寸
	public static int factSW = SW;
	public static int factSH = SH;
	public static boolean isZoom = false;
	public static float scaleWidth = 1;
	public static float scaleHeight = 1;

	public static GameMidlet context;
	public static String Version = "";
	public static Font currentFont = Font.getFont(0, 0, 20);
	public static Sound sound;

	//按键位，见GameCanvas.onKeyDown
	public static int keyBuff = 0;
	public static boolean isKeyContinu = false;
	public static int idBuff = -1;

	//运行循环在暂停时空转读取，须volatile
	public static volatile boolean isPause = false;
	public static volatile boolean isExit = false;

	//游戏币余额
	public static int token = 0;
}
