/*
 * Runs a blind-style transition for FRAMES updates. draw lays black strips over the pre-rendered
 * GameCanvas.imgScreenBuf, and once the count passes FRAMES, update removes every screen and
 * installs GameCanvas.buffScreen.
 */
package screens;

import com.tordedex.happyToon.game.GameCanvas;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Screen;

/**
 * 百叶窗切换：在预先画好的旧画面imgScreenBuf上合上百叶，然后buffScreen成为当前页面
 */
public class BaiYeInScreen extends Screen {
	public static final int FRAMES = 8;
	private static final int LEAVES = 8;
	private int frame;

	public BaiYeInScreen(int id) {
		super(id);
	}

	public void init() {
		frame = 0;
	}

	public void update() {
		frame++;
		// The swap happens on the ninth update, after eight frames of closing strips.
		if (frame > FRAMES) {
			GameCanvas.deleteAllScreen();
			GameCanvas.addScreen(GameCanvas.buffScreen);
		}
	}

	public void draw(Graphics g) {
		//frame为0时正在预画旧画面
		if (frame == 0 || GameCanvas.imgScreenBuf == null) {
			return;
		}
		g.drawImage(GameCanvas.imgScreenBuf, 0, 0, 20);
		g.setColor(0x000000);
		int h = SH / LEAVES;
		for (int i = 0; i < LEAVES; i++) {
			// Each strip grows to frame/FRAMES of its leaf height, so it covers half the leaf at
			// frame 4; Math.min caps it once frame passes FRAMES.
			g.fillRect(0, i * h, SW, h * Math.min(frame, FRAMES) / FRAMES);
		}
	}

	public void clear() {
	}
}
