/*
 * Shows a scan-to-pay screen driven frame by frame through update and draw, with a stage field as
 * its state machine. In STAGE_GET_IMAGE it requests a QR code URL on the fourth update; index 0
 * instead hands off to PayActivity and closes the client, otherwise the image is downloaded and
 * decoded. Fifty frames after that attempt the order is added and the stage becomes STAGE_SHOW,
 * which starts a thread polling the order result every two seconds. A paid result moves to
 * STAGE_SHOWRESULT, which counts 100 frames before recording success and closing. Static fields
 * are shared with PayActivity and the polling thread.
 */
package com.ixtevik.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tordedex.tv.sdk.utils.Graphics;
import com.tordedex.tv.sdk.utils.Image;
import com.tordedex.tv.sdk.utils.Screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PayScreen extends Screen {

	public static int selectPayIndex = 0;
	int getFrm = 0;
	Image imgBg;
	/**
	 * Static, so it survives between instances; init resets it.
	 */
	public static int stage = 0;
	public static final int STAGE_GET_IMAGE = 0;
	public static final int STAGE_SHOW = 1;
	public static final int STAGE_GETRESULT = 2;
	public static final int STAGE_SHOWRESULT = 3;

	Image imgTwoDimensionCode = null;

	boolean isTwoDimensionCodeEnd = false;
	boolean hasTwoDimensionCode = false;

	/**
	 * Frames counted since the code attempt finished, capped at 100; it drives the move to
	 * STAGE_SHOW at 50 and the blinking in draw.
	 */
	int showGetResultFrm = 0;

	/**
	 * True only while a result query is in flight; the soft-right back key is ignored meanwhile.
	 */
	public static boolean isGetOrdering = false;
	public static String heyouxiOrder = "";
	/**
	 * Set when the user leaves, which ends the polling thread at its next loop check.
	 */
	public static boolean hasBack = false;

	int showResultFrm = 0;

	public PayScreen(int id) {
		super(id);

	}

	@Override
	public void init() {
		// All per-visit counters and flags are reset here because instances can be recreated with
		// stale static stage values.
		hasBack = false;
		showResultFrm = 0;
		isTwoDimensionCodeEnd = false;
		hasTwoDimensionCode = false;
		stage = STAGE_GET_IMAGE;
		showGetResultFrm = 0;
		getFrm = 0;
		
		try {
			imgBg = Image.createImage("tordedexPay/bg.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update() {
		switch (stage) {
		case STAGE_GET_IMAGE:
			if (isTwoDimensionCodeEnd) {
				
				// On frame 50 the stage becomes STAGE_SHOW and the order is added whether or not a
				// code was obtained; without a code the screen also goes back to
				// SelectPayScreen(0).
				if (showGetResultFrm < 100) {
					showGetResultFrm++;
				}
				if (showGetResultFrm >= 50) {
					stage = STAGE_SHOW;

					IxteVikClient.addOrder(IxteVikClient.orderCode_);
				
				}
				if (!hasTwoDimensionCode) {
					if (showGetResultFrm >= 50) {
						TordedexView.switchToScreen(new SelectPayScreen(0));
					}
					return;
				}
			}
			getFrm++;
			// The request waits until the fourth update, so frames with the waiting text are drawn
			// before this blocking download runs.
			if (getFrm == 4) {
				heyouxiOrder = "";
				
				String url = TordedexView.netHander.getTwoDimensionCode(IxteVikClient.orderCode_,
						IxteVikClient.price_, IxteVikClient.bossId_, IxteVikClient.notifyUrl_, SelectPayScreen.paywayStr[selectPayIndex],
						IxteVikClient.productInfo_);
				System.out.println("heyouxiOrder::::"+heyouxiOrder);
				byte[] data = null;
				// Index 0 leaves before isTwoDimensionCodeEnd is set, so this screen never
				// advances past the fetch stage on that path.
				if(selectPayIndex == 0){
					Intent intent = new Intent(IxteVikClient.rmsActivity, PayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					IxteVikClient.rmsActivity.startActivity(intent);
					IxteVikClient.close();
					return;
				}
				try {
					System.out.println("url:" + url);
					// Reset before each fetch so getImage gets its full count of attempts.
					getImageNum = 0;
					data = getImage(url);
					System.out.println("getdata:");
					if (data != null) {
						System.out.println("data:" + data);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				Bitmap mBitmap = null;
				isTwoDimensionCodeEnd = true;
				// A non-null but undecodable array still sets hasTwoDimensionCode with no image,
				// so neither the code nor the failure text is drawn.
				if (data != null) {
					mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					hasTwoDimensionCode = true;
				} else {
					hasTwoDimensionCode = false;

				}
				if (mBitmap != null) {
					imgTwoDimensionCode = Image.createImage(mBitmap);
				}
			}
			break;
		case STAGE_SHOW:
			stage = STAGE_GETRESULT;
			showResultFrm = 0;

			// poll the order result every 2 seconds until paid or left
			new Thread() {
				public void run() {
					// Exit conditions are checked before each sleep, so leaving or finishing is
					// noticed within about two seconds.
					while (true) {
						if (IxteVikClient.isPayEnd || hasBack) {
							break;
						}
						try {
							Thread.sleep(2000);
							isGetOrdering = true;
							boolean is = TordedexView.netHander.getOrderResult(IxteVikClient.orderCode_);
							isGetOrdering = false;
							if (is) {
								stage = STAGE_SHOWRESULT;
								break;
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}
				};
			}.start();
			break;
		case STAGE_SHOWRESULT:
			showResultFrm++;
			// At 100 updates, about five seconds at twenty frames a second, success is recorded,
			// the order removed and the client closed.
			if (showResultFrm == 100) {
				IxteVikClient.isPayOk = true;
				IxteVikClient.resultInfo = "消费成功";
				IxteVikClient.deleteOrder(IxteVikClient.orderCode_);
				IxteVikClient.close();
				PayActivity.isEnd = true;
				break;
			}
			
			break;
		case STAGE_GETRESULT:

			break;
		}
		// Soft-right returns to SelectPayScreen(1) in every stage except the success countdown;
		// hasBack also stops the poller.
		if(stage != STAGE_SHOWRESULT){
			if (TordedexView.iskeyPressed(TordedexView.M_KEY_SOFT_R)&&!isGetOrdering) {
				TordedexView.switchToScreen(new SelectPayScreen(1));
				hasBack = true;
				TordedexView.keyReset();
			}
		}
		

	}
	public int getImageNum = 0;
	// retries up to 5 attempts in total when no data was read
	public byte[] getImage(String path) throws Exception {
		// data stays null only on a non-OK status, since readStream returns an empty array for an
		// empty body; an exception ends the attempts at once.
		getImageNum++;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");

		InputStream inStream = conn.getInputStream();
		byte[] data = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			data = readStream(inStream);
		}
		if(data == null){
			if(getImageNum<5){
				data = getImage(path);
			}
		}
		
		return data;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	@Override
	public void draw(Graphics g) {
		// Nothing is drawn for the payment way whose code string is 1004.
		if (SelectPayScreen.paywayStr[selectPayIndex].equals("1004")) {
			
			return;
		}
	
		
			
			int offset = 180;
			
			g.drawImage(imgBg, SW / 2, SH / 2, 3);
			
			if (selectPayIndex == 0) {
				g.setColor(0xffffff);
				g.drawString("页面跳转中，请稍候！", SW/2, SH/2, 17);
				
			}
			
			if(stage == STAGE_SHOWRESULT){
				g.setColor(0xffffff);
				// The countdown is (100 - frames)/20 in integer division: 30 frames shows 3, and
				// from 81 frames on it shows 0.
				g.drawString("消费成功(" + (100 - showResultFrm)/20 + ")",
						SW / 2, SH / 2, 17);	
				
			}else {
				g.setColor(0xffffff);
				if (!isTwoDimensionCodeEnd) {
					g.drawString("正在获取二维码...", SW / 2 - offset, SH / 2, 17);
				}
				g.setFont(TordedexView.largeFont);
				g.drawString(SelectPayScreen.name[selectPayIndex],
						SW / 2, SH / 2 - 180, 17);
				g.setFont(TordedexView.currentFont);
				// Price is kept in hundredths: a price_ of 150 shows as 1.5.
				float price = IxteVikClient.price_/100.0f;
				int startX = SW / 2;
				int startY = SH / 2 - 120;
				int h = 35;
				g.drawString("商品：" + IxteVikClient.productInfo_, startX,
						startY, 20);

				g.drawString("数量：1", startX, startY + h, 20);
				g.drawString("单价：" + price + "元", startX, startY + 70, 20);
				g.drawString("总金额：" + price + "元", startX, startY + 105, 20);

				// Codes over 25 characters are split: a 30-character code shows its first 25 after
				// the label and the last 5 on the next line, shifted 80 pixels right.
				if (IxteVikClient.orderCode_.length() > 25) {
					g.drawString(
							"订单号："
									+ IxteVikClient.orderCode_.substring(0, 25),
									startX, startY + 140, 20);

					g
					.drawString(
							IxteVikClient.orderCode_
							.substring(25,
									IxteVikClient.orderCode_
									.length()), startX + 80, startY + 175,
									20);
				} else {
					g.drawString("订单号：" + IxteVikClient.orderCode_, startX,
							startY + 140, 20);
				}
				
				g.drawString("该订单10分钟内有效,扫码以后请不要退出该页面!",  SW / 2, SH / 2+175, 17);

				if (imgTwoDimensionCode != null) {
					int rectw = 200;
					int recth = 200;
					g.setColor(0xffffff);
					g.fillRect(SW / 2 - offset - 100, SH / 2 - 100 + 10, rectw,
							recth);
					g.drawImage(imgTwoDimensionCode, SW / 2 - offset, SH / 2 + 10,
							3);

					// blinks during the first 50 frames, then stays visible
					if (showGetResultFrm >= 50 || (showGetResultFrm / 3) % 2 != 0) {
						if (selectPayIndex == 0) {
							g.setColor(0xfaf102);
							g.drawString("请用支付宝扫描左边的二维码!", SW / 2,
									startY + 210, 20);
						} else if (selectPayIndex == 1) {
							g.setColor(0xfaf102);
							g.drawString("请用微信扫描左边的二维码!", SW / 2,
									startY + 210, 20);
						} else if (selectPayIndex == 2) {
							g.setColor(0xfaf102);
							g.drawString("请扫描左边的二维码!", SW / 2,
									startY + 210, 20);
						}
					}

				} else {
					if (isTwoDimensionCodeEnd) {
						if (!hasTwoDimensionCode) {
							// Without a code the failure text blinks the same way until frame 80,
							// then stays on.
							if (showGetResultFrm >= 80) {
								g.setColor(0xfaf102);
								g.drawString("获取二维码失败，请重试!", startX, startY + 210,
										20);
							} else {
								if ((showGetResultFrm / 3) % 2 != 0) {
									g.setColor(0xfaf102);
									g.drawString("获取二维码失败，请重试!", startX,
											startY + 210, 20);
								}
							}
						}
					} else {
						g.setColor(0xfaf102);
						g.drawString("请稍候!", startX, startY + 210, 20);
					}
				}

			}
		

	}

	@Override
	public void clear() {
		// Only the background is released; the QR image stays referenced.
		imgBg = null;
	}

}
