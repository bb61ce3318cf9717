/*
 * A dialog layered over other screens that shows one line of text. The 1<<17 key bit removes it
 * and, when setDo chose DO_EXIT, also sets Globe.isExit so the run loop ends. The 1<<16 or 1<<19
 * bits only remove it, whatever action was set.
 */
package screens;

import com.tordedex.happyToon.game.GameCanvas;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Screen;

import common.Globe;

/**
 * 提示框：显示一句话，确定键执行setDo设置的动作
 */
public class TipScreen extends Screen {
	//确定后关闭提示
	public static final int DO_CLOSE = 0;
	//确定后退出游戏
	public static final int DO_EXIT = 1;

	private String str = "";
	private int doWhat = DO_CLOSE;

	public TipScreen(int id) {
		super(id);
	}

	public void setString(String str) {
		this.str = str;
	}

	public void setDo(int doWhat) {
		this.doWhat = doWhat;
	}

	public void init() {
	}

	public void update() {
		if (GameCanvas.iskeyPressed(1 << 17)) {
			GameCanvas.deleteScreen(this);
			// The dialog is removed before the exit flag is set, so the prompt is gone before the
			// loop sees the flag.
			if (doWhat == DO_EXIT) {
				Globe.isExit = true;
			}
		} else if (GameCanvas.iskeyPressed(1 << 16 | 1 << 19)) {
			GameCanvas.deleteScreen(this);
		} else {
			return;
		}
		GameCanvas.keyClear();
	}

	public void draw(Graphics g) {
		g.setColor(0x202040);
		g.fillRect(SW / 2 - 300, SH / 2 - 150, 600, 300);
		g.setColor(0xffffff);
		g.drawString(str, SW / 2, SH / 2 - 60, 17);
		// Drawn only after the image array has loaded; until then the dialog shows text alone.
		if (GameCanvas.imgBack != null && GameCanvas.imgBack[1] != null) {
			g.drawImage(GameCanvas.imgBack[1], SW / 2, SH / 2 + 70, 3);
		}
	}

	public void clear() {
	}
}
