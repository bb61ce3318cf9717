package com.ixtevik.sdk;

import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Image;
import com.tordedex.tv.sdk.utils.Screen;

import java.io.IOException;

/**
 * Picks the pay way: name[] is shown, paywayStr[] is sent to the pay server as PayWay. Way 0 is
 * the platform's own pay (PayScreen hands it to PayActivity); the others are QR-code ways. The
 * first OK registers the order with the pay server once, then PayScreen takes over; the back key
 * cancels the pay.
 */
class SelectPayScreen extends Screen {
	public static String[] name = { "平台支付", "微信支付", "扫码支付" };
	public static String[] paywayStr = { "1004", "1001", "1002" };
	public static boolean hasTopupOrder = false;
	public static boolean isTopupSuccess = false;

	Image imgBg;

	public SelectPayScreen(int id) {
		super(id);
	}

	@Override
	public void init() {
		try {
			imgBg = Image.createImage("tordedexPay/bg.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update() {
		if (TordedexView.iskeyPressed(TordedexView.M_KEY_UP)) {
			// Adds name.length - 1 instead of subtracting 1 so the index never goes negative. With
			// three ways, up from 0 wraps to 2.
			PayScreen.selectPayIndex = (PayScreen.selectPayIndex + name.length - 1) % name.length;
		} else if (TordedexView.iskeyPressed(TordedexView.M_KEY_DOWN)) {
			PayScreen.selectPayIndex = (PayScreen.selectPayIndex + 1) % name.length;
		} else if (TordedexView.iskeyPressed(TordedexView.M_KEY_OK)) {
			// Only the first OK registers the order. Later presses reuse the stored
			// isTopupSuccess.
			if (!hasTopupOrder) {
				hasTopupOrder = true;
				isTopupSuccess = TordedexView.netHander.topupOrder(IxteVikClient.orderCode_, IxteVikClient.bossId_,
						IxteVikClient.price_, IxteVikClient.notifyUrl_, IxteVikClient.cpId_, IxteVikClient.gameId_,
						IxteVikClient.userId_, IxteVikClient.gameExtend);
			}
			if (isTopupSuccess) {
				TordedexView.switchToScreen(new PayScreen(3));
			} else {
				endPay("toupOrder false");
			}
		} else if (TordedexView.iskeyPressed(TordedexView.M_KEY_SOFT_R)) {
			endPay("cancel");
		}
		TordedexView.keyReset();
	}

	/**
	 * Records the pay as failed with info as the result, closes the client and ends PayActivity.
	 */
	private void endPay(String info) {
		IxteVikClient.isPayOk = false;
		IxteVikClient.resultInfo = info;
		IxteVikClient.close();
		PayActivity.isEnd = true;
	}

	@Override
	public void draw(Graphics g) {
		// Anchor 3 is HCENTER | VCENTER, so the background is centred on the screen.
		g.drawImage(imgBg, SW / 2, SH / 2, 3);
		g.setColor(0xffffff);
		g.setFont(TordedexView.largeFont);
		// Anchor 17 is HCENTER | TOP: the text is centred on x with its top at y.
		g.drawString("请选择支付方式", SW / 2, SH / 2 - 180, 17);
		g.setFont(TordedexView.currentFont);
		// price_ is divided by 100, so 1250 shows as 12.5元.
		g.drawString("商品：" + IxteVikClient.productInfo_ + "  " + IxteVikClient.price_ / 100.0f + "元", SW / 2, SH / 2 - 120, 17);
		for (int i = 0; i < name.length; i++) {
			// Rows start 60 above the centre and are 70 apart, each 50 high: row 2 starts at SH /
			// 2 + 80.
			int y = SH / 2 - 60 + i * 70;
			g.setColor(i == PayScreen.selectPayIndex ? 0xfaf102 : 0x3a6ea5);
			g.fillRect(SW / 2 - 150, y, 300, 50);
			g.setColor(i == PayScreen.selectPayIndex ? 0x000000 : 0xffffff);
			g.drawString(name[i], SW / 2, y + 25, 3);
		}
		g.setColor(0xffffff);
		g.drawString("按确定键支付，按返回键取消", SW / 2, SH / 2 + 175, 17);
	}

	@Override
	public void clear() {
		imgBg = null;
	}
}
