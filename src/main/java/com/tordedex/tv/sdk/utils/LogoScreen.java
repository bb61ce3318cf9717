/*
 * Runs a splash sequence in three stages held in the static stage field: each image in
 * NetHander.pngs fades in and out, then the guanggao image waits for OK or a load failure, then
 * the huodong images play by timer or key until TVSDKView.isExit is set. update() advances the
 * stage per frame and draw() paints the current image centred. showIndex is static and reused as
 * the position in whichever list the current stage walks.
 */
package com.tordedex.tv.sdk.utils;

import java.io.IOException;

class LogoScreen extends Screen {
	int logoFrm = 0;
	public static int showIndex = 0;
	public int showFrm;

	public LogoScreen(int sid) {
		super(sid);
	}

	Image imgLogo;
	public int huodongIndex = 0;

	// logo
	public void toLogo() {
		// Loads the next png and sets its frame budget, e.g. a logoTime of 3 gives (3 * 1000) / 50
		// = 60 frames; once showIndex passes the last png, the guanggao stage begins.
		showFrm = 0;
		logoFrm = 0;
		if (showIndex >= NetHander.pngs.length) {
			toGuanggao();
		} else {
			stage = STAGE_LOGO;
			showFrm = (int) ((NetHander.logoTime[showIndex] * 1000) / 50f);

			try {
				imgLogo = Image
						.createImage("/tordedexTvsdk/logo/" + NetHander.pngs[showIndex]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			showIndex++;
		}
	}

	@Override
	public void init() {
		showIndex = 0;
		logoFrm = 0;
		toLogo();
	}
	
	public static int stage = 0;
	public static final int STAGE_LOGO = 0;
	public static final int STAGE_GUANGGAO = 1;
	public static final int STAGE_HUODONG = 2;
	
	@Override
	public void update() {
		switch (stage) {
		case STAGE_GUANGGAO:
			// Built on the first update after toGuanggao cleared imgLogo.
			if (imgLogo == null) {
				imgLogo = Image.createImage(NetHander.imgGuanggao);
			}
			if (NetHander.getGuanggaoImgLose) {
				showIndex = 0;
				toHuodong();
			}
			if (TVSDKView.iskeyPressed(TVSDKView.M_KEY_OK)) {
				showIndex = 0;
				toHuodong();
			}
			break;
		case STAGE_LOGO:
			// Frames are counted only while an image is loaded.
			if (imgLogo != null) {
				logoFrm++;
				if (logoFrm >= showFrm) {
					toLogo();
				}
			}
			break;
		case STAGE_HUODONG:
			if (NetHander.hasHuodong) {
				if (NetHander.getHuodongImageEnd) {
					// A negative show time holds the image until OK is pressed; keyReset keeps
					// that press from also skipping the next image.
					if (showFrm < 0) {
						if (TVSDKView.iskeyPressed(TVSDKView.M_KEY_OK)) {
							toHuodong();
							TVSDKView.keyReset();
						}
					} else {
						logoFrm++;

						if (logoFrm >= showFrm) {
							logoFrm = 0;
							toHuodong();
						}
						
					}
				}
			}
			break;
		}
	}

	public void toGuanggao() {
		logoFrm = 0;
		imgLogo = null;
		showIndex = 0;
		stage = STAGE_GUANGGAO;
		// With no guanggao, the stage is left for huodong only once getGuanggaoImageEnd is set;
		// until then update() stays in the guanggao stage.
		if (NetHander.hasGuanggao == false) {
			if (NetHander.getGuanggaoImageEnd) {
				showIndex = 0;
				toHuodong();
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		if (imgLogo != null) {
			switch (stage) {
			case STAGE_GUANGGAO:
				g.drawImage(imgLogo, SW / 2, SH / 2, 3);
				break;
			case STAGE_LOGO:
				if (showIndex <= NetHander.pngs.length) {
					g.setColor(0xffffff);
					g.fillRect(0, 0, SW, SH);

					// The show time splits into thirds: alpha rises, holds at 255, then falls.
					// With showFrm 60, frame is 20, so logoFrm 10 gives 10 * 255 / 20 = 127 and
					// logoFrm 50 gives 255 - (50 - 40) * 255 / 20 = 128.
					int frame = showFrm / 3;
					if (logoFrm < frame) {
						// 0~frm
						int al = logoFrm * 255 / frame;
						g.setAlpha(al);
					} else if (logoFrm < showFrm - frame) {
						g.setAlpha(255);
					} else {
						int al = 255 - ((logoFrm - (showFrm - frame)) * 255 / frame);
						g.setAlpha(al);
					}
				}
				if (imgLogo != null) {
					g.drawImage(imgLogo, SW / 2, SH / 2, 3);
				}
				break;
			case STAGE_HUODONG:
				if (imgLogo != null) {
					g.drawImage(imgLogo, SW / 2, SH / 2, 3);
				}
				break;
			}
		}
	}

	public void toHuodong() {
		if (NetHander.hasHuodong) {
			// Past the last huodong entry the sequence ends: isExit is set and both images are
			// released.
			if (showIndex >= NetHander.huodongShowTime.length) {
				// 到下一个界面
				TVSDKView.isExit = true;
				imgLogo = null;
				NetHander.imgGuanggao = null;
			} else {
				stage = STAGE_HUODONG;

				logoFrm = 0;
				showFrm = (int) ((NetHander.huodongShowTime[showIndex] * 1000) / 50f);
				imgLogo = Image.createImage(NetHander.imgHuodong[showIndex]);
				showIndex++;
			}
		} else {
			// Without huodong, the exit still waits for getHuodongImageEnd.
			if (NetHander.getHuodongImageEnd) {
				TVSDKView.isExit = true;
				imgLogo = null;
				NetHander.imgGuanggao = null;
			}
		}
	}

	@Override
	public void clear() {
		imgLogo = null;
		NetHander.imgGuanggao = null;
	}
}
