/*
 * Lists GameMidlet.items with a selection marker and moves select with wrap-around. On confirm it
 * sets isRechargeing and GameMidlet.isTopup, which hands the purchase to GameMidlet; while
 * isRechargeing stays set, update ignores every key. Back opens a new LoginScreen. select is
 * static because the top-up thread reads it.
 */
package screens;

import com.tordedex.happyToon.game.GameCanvas;
import com.tordedex.happyToon.game.GameMidlet;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Screen;

import common.Globe;

/**
 * 充值页面：列出GameMidlet.items，确定键购买选中的一项，返回键回到登录页
 */
public class TopupScreen extends Screen {
	//充值进行中，结束时由GameMidlet清除
	public static boolean isRechargeing = false;
	//选中的一项，由GameMidlet的充值线程交给setTopup
	public static int select = 0;

	public TopupScreen(int id) {
		super(id);
	}

	public void init() {
		select = 0;
	}

	public void update() {
		// The flag stays set until GameMidlet clears it, so no key can start a second purchase or
		// leave the screen mid-purchase.
		if (isRechargeing) {
			return;
		}
		int n = GameMidlet.items.length;
		if (GameCanvas.iskeyPressed(1 << 24)) {
			// Adding n before subtracting keeps the index non-negative: with 3 items, select 0
			// moves to (0+3-1)%3 = 2.
			select = (select + n - 1) % n;
		} else if (GameCanvas.iskeyPressed(1 << 23)) {
			select = (select + 1) % n;
		} else if (GameCanvas.iskeyPressed(1 << 17)) {
			isRechargeing = true;
			GameMidlet.isTopup = true;
		} else if (GameCanvas.iskeyPressed(1 << 16 | 1 << 19)) {
			GameCanvas.switchToScreen(new LoginScreen(100));
		} else {
			return;
		}
		//一次按键只处理一次
		GameCanvas.keyClear();
	}

	public void draw(Graphics g) {
		g.setColor(0x103050);
		g.fillRect(0, 0, SW, SH);
		g.setColor(0xffffff);
		g.drawString("金币: " + Globe.token + (isRechargeing ? "   充值中..." : ""), SW / 2, 60, 17);
		for (int i = 0; i < GameMidlet.items.length; i++) {
			// Rows are 120 px apart from y = 150, so the third item sits at 390; the text shows
			// fields 1 and 3 of each item.
			int y = 150 + i * 120;
			g.setColor(0xffffff);
			g.drawString(GameMidlet.items[i][1] + "  " + GameMidlet.items[i][3], 300, y + 16, 20);
			if (GameCanvas.imgBack != null && GameCanvas.imgBack[0] != null) {
				// imgBack[1] marks the selected row and imgBack[0] every other row.
				g.drawImage(GameCanvas.imgBack[i == select ? 1 : 0], 900, y + 28, 3);
			}
		}
		if (GameCanvas.imgBack != null && GameCanvas.imgBack[2] != null) {
			g.drawImage(GameCanvas.imgBack[2], SW - 120, SH - 60, 3);
		}
	}

	public void clear() {
	}
}
