/*
 * First screen, driven by step in update. Step 0 starts the TV SDK login, and step 1 fetches the
 * account, then either stops at 3 on failure or arranges the unfinished-order check and moves to
 * 4. Step 4 fetches the account again to refresh the balance, and step 2 runs a two-item menu for
 * top-up or video plus an exit prompt. Because isLogin is static, a later visit starts at the
 * menu.
 */
package screens;

import com.tordedex.happyToon.game.GameCanvas;
import com.tordedex.happyToon.game.GameMidlet;
import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Screen;

import common.Globe;
import common.NetHander;

/**
 * 第一个页面：登录TV SDK，取得账号，检查未完成的订单；之后选择充值或视频
 */
public class LoginScreen extends Screen {
	//已登录过时回到此页不再登录
	public static boolean isLogin = false;
	private static final String[] MENU = { "充值", "视频" };
	private int step;
	private int select;

	public LoginScreen(int id) {
		super(id);
	}

	public void init() {
		step = isLogin ? 2 : 0;
		select = 0;
	}

	public void update() {
		if (step == 0) {
			//登录并显示SDK的画面，返回后再取账号
			GameMidlet.tvsdk.login();
			step = 1;
		} else if (step == 1) {
			if (Globe.context.getAccount().equals("")) {
				//getAccount已加上提示框
				step = 3;
			} else {
				Globe.context.setCheckFinishedOrder();
				isLogin = true;
				step = 4;
			}
		} else if (step == 4) {
			//游戏循环已报告未完成的订单，重新取余额
			Globe.context.getAccount();
			step = 2;
		} else if (step == 2) {
			// Either bit flips select between 0 and 1, because the menu has exactly two entries.
			if (GameCanvas.iskeyPressed(1 << 22) || GameCanvas.iskeyPressed(1 << 21)) {
				select = 1 - select;
			} else if (GameCanvas.iskeyPressed(1 << 17)) {
				if (select == 0) {
					GameCanvas.switchToScreen(new TopupScreen(101));
				} else {
					GameMidlet.changeWebView();
				}
			} else if (GameCanvas.iskeyPressed(1 << 16 | 1 << 19)) {
				TipScreen tip = new TipScreen(24);
				tip.setDo(TipScreen.DO_EXIT);
				tip.setString("退出游戏？");
				GameCanvas.addScreen(tip);
			} else {
				return;
			}
			//一次按键只处理一次
			GameCanvas.keyClear();
		}
	}

	public void draw(Graphics g) {
		g.setColor(0x103050);
		g.fillRect(0, 0, SW, SH);
		g.setColor(0xffffff);
		// Steps 0, 1 and 3 show only the logging-in text; update has no branch for step 3, so a
		// failed account lookup stays on this text.
		if (step < 2) {
			g.drawString("登录中...", SW / 2, SH / 2, 17);
			return;
		}
		g.drawString("账号: " + NetHander.account + "   金币: " + Globe.token, SW / 2, 120, 17);
		for (int i = 0; i < MENU.length; i++) {
			g.setColor(i == select ? 0xe08020 : 0x3060a0);
			// Boxes start at SW/2-260 and SW/2+40 and are 220 wide, so the labels at SW/2-150 and
			// SW/2+150 fall on their centres.
			g.fillRect(SW / 2 - 260 + i * 300, SH / 2 - 40, 220, 80);
			g.setColor(0xffffff);
			g.drawString(MENU[i], SW / 2 - 150 + i * 300, SH / 2 - 12, 17);
		}
	}

	public void clear() {
	}
}
