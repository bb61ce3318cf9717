/*
 * Shows a background and a message, and after 60 update calls marks the payment as failed on
 * IxteVikClient, closes it and sets PayActivity.isEnd.
 */
package com.ixtevik.sdk;

import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Image;
import com.tordedex.tv.sdk.utils.Screen;

import java.io.IOException;

class NextScreen extends Screen{
	Image imgBg;
	public int showFrm = 0;//显示消息计数器
	boolean hasDraw = false;
	public NextScreen(int screenId) {
		super(screenId);
	}

	public void init() {
		showFrm = 0;
		hasDraw = false;
		
		try {
			imgBg = Image.createImage("tordedexPay/bg.png");//背景
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public void update() {
		showFrm += 1;
		// At TordedexView's 50 ms frame pace this is about three seconds; the check uses == so it
		// fires once.
		if(showFrm == 60){
			IxteVikClient.isPayOk = false;//表示消费失败
			IxteVikClient.resultInfo = "消费失败";
			IxteVikClient.close();
			PayActivity.isEnd = true;
		}
	}

	public void draw(Graphics g) {
		g.drawImage(imgBg, SW / 2 , SH / 2 , 3);
		g.setColor(0xffffff);
		g.drawString("当前未处理当单太多，请重新登录游戏！", SW / 2 , SH / 2 , 17);
		
	}

	public void clear() {
		
	}

}
