/*
 * Runs a payment through the HomeSDK billing service and then hands control back to the game
 * activity. onCreate registers a game with HomeSDK, starts controller discovery and billing init,
 * and starts a payment at once when isPay is set. setPay posts STAGE_PAY to a MessageHandler,
 * which builds a PaymentInfo from IxteVikClient fields and PayScreen.heyouxiOrder and calls pay on
 * a new thread. onPayResult writes the outcome into IxteVikClient on the main looper, then posts
 * STAGE_RESULT through the same handler, which sets isEnd and brings IxteVikClient.rmsActivity's
 * class back to the front.
 */
package com.ixtevik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talrario.homesdk.Controller;
import com.talrario.homesdk.GameInfo;
import com.talrario.homesdk.HomeSDK;
import com.talrario.homesdk.HomeSDKCallback;
import com.talrario.homesdk.PayResultInfo;
import com.talrario.homesdk.PaymentInfo;

import java.util.List;

public class PayActivity extends Activity implements HomeSDKCallback{
	public static final int STAGE_PAY = 0;
	public static final int STAGE_RESULT = 1;
	public static HomeSDK mHomeSDK;
	public static PaymentInfo mPaymentInfo;
	/**
	 * Set when a result has been handled; PayScreen also sets it after a successful QR payment.
	 */
	public static boolean isEnd = false;
	/**
	 * Chooses the branch in onIsAniming: return to the game, or start a payment.
	 */
	public static boolean isShowLogoBeforeGame = false;
	/**
	 * Last created instance; returnGame uses it as the Intent context and returns early while it
	 * is null.
	 */
	public static PayActivity activity;
	/**
	 * Read only in onCreate: when true, the payment starts as soon as the SDK is set up.
	 */
	public static boolean isPay = false;
	/**
	 * Becomes true once the pre-game logo has finished and returnGame has been called.
	 */
	public static boolean isShowPayLogoEnd = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity = this;
		System.out.println("isShowPayLogoEnd1::"+isShowPayLogoEnd);
		GameInfo gameInfoSdk = new GameInfo();
		gameInfoSdk.setGameCtrlId(-1);
		gameInfoSdk.setGameName(IxteVikClient.gameName_);
		gameInfoSdk.setMinPlayers(1);
		gameInfoSdk.setMaxPlayers(4);
			
		mHomeSDK = HomeSDK.getInstance(gameInfoSdk, this, this);
		mHomeSDK.discoverCtrls(this);
		mHomeSDK.initGameBilling(this);
		
		System.out.println("isShowPayLogoEnd2::"+isShowPayLogoEnd);
		if(isPay){
			setPay();
		}
	}
	
	/**
	 * Assigned only in setPay, so onPayResult can deliver STAGE_RESULT only after setPay has run
	 * at least once.
	 */
	MessageHandler messageHandler ;
	
	
	/**
	 * Each call replaces messageHandler with a new handler bound to the calling thread's looper.
	 */
	public void setPay(){		
		messageHandler = new MessageHandler();
		Message message1 = Message.obtain();
		message1.what = STAGE_PAY;
		messageHandler.sendMessage(message1);
	}
	
	
	
	
	class MessageHandler extends Handler{
		public void handleMessage(Message msg){
			switch (msg.what){
			case STAGE_PAY:
				// pay runs on its own thread so the handler's thread is not held while billing
				// starts.
				new Thread() {
					public void run() {
						String useSms = "0"; // 是否用短信计费
						mPaymentInfo = new PaymentInfo();
						mPaymentInfo.setBillingIndex(IxteVikClient.productName_);
						mPaymentInfo.setPropertyId(IxteVikClient.threeRdProductId_);
						mPaymentInfo.setUseSms(useSms);
						// Carries PayScreen.heyouxiOrder, which PayScreen empties at the start of
						// each code request.
						mPaymentInfo.setCpparam(PayScreen.heyouxiOrder);
						System.out.println("mPaymentInfo:"+PayScreen.heyouxiOrder);
						mHomeSDK.pay(mPaymentInfo, PayActivity.this);

					};
				}.start();
				break;
			// The result case marks the flow finished before leaving, so readers of isEnd see it
			// once the game is in front.
			case STAGE_RESULT:
				isEnd = true;
				returnGame();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Every re-delivered intent starts a new payment, whatever isPay holds; PayScreen starts
		// this activity with REORDER_TO_FRONT, which reaches here when an instance already exists.
		setPay();		
	}
	
	public void returnGame(){
		if(activity==null){
			System.out.println("payActivity is null");
			return;
		}
		if(IxteVikClient.rmsActivity==null){
			System.out.println("IxteVikClient.rmsActivity is null");
			return;
		}
		// REORDER_TO_FRONT brings an existing instance of the game's activity class forward
		// instead of stacking a new copy.
		Intent it = new Intent(activity, IxteVikClient.rmsActivity.getClass());
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(it);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	

	@Override
	public void onDisComplete(List<Controller> controller) {
		
		
	}

	@Override
	public void onAskToJoin(Controller controller) {
		
		
	}

	@Override
	public void onCtrlKeyEvent(Controller controller, KeyEvent keyEvent) {
		
		
	}

	@Override
	public void onCtrlMotionEvent(Controller controller, MotionEvent motionEvent) {
		
		
	}

	@Override
	public void onCtrlSensorEvent(Controller controller, int sensor, float[] values) {
		
		
	}

	@Override
	public void onCtrlUpdate(Controller controller) {
		
		
	}

	@Override
	public void onDataRecv(Controller controller, byte[] gameData) {
		
		
	}

	@Override
	protected void onDestroy() {
		// The SDK's pay app is closed before the activity itself is torn down.
		mHomeSDK.exitPayApp();
		super.onDestroy();
	}

	@Override
	public void onGameEnd() {
		
		
	}

	
	@Override
	public void onLogout(Controller controller) {
		
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key release, so it does not reach the default handling there.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}       
	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onGameStart() {
		
		
	}

	@Override
	public void onOffline(Controller controller) {
		
		
	}

	@Override
	public void onGameHelpOpen(boolean isShow) {
		
		
	}

	@Override
	public void onIsAniming(boolean isAniming) {
		// Acts only when the animation reports finished; a true value is ignored.
		if(!isAniming){
			if(isShowLogoBeforeGame){
				System.out.println("logo show end..");
				returnGame();
				isShowPayLogoEnd = true;
			}else{
				setPay();
			}
			
		}
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	// payResult
	// 0:success
	// 1:failed
	// 2:cancel
	@Override
	public void onPayResult(PayResultInfo pay) {
		// The code is read on the callback's thread, then mapped on the main looper so the
		// IxteVikClient fields and the handler are touched from there.
		final int payResult = pay.getPayResult();
		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// 0 maps to success, 1 and 2 to failed and cancel, and any other code to
					// failed, so isPayOk is true only for 0.
					switch (payResult) {
					case 0:
						IxteVikClient.isPayOk = true;
						IxteVikClient.resultInfo = "success";
						break;
					case 1:
						IxteVikClient.isPayOk = false;
						IxteVikClient.resultInfo = "failed";
						break;
					case 2:
						IxteVikClient.isPayOk = false;
						IxteVikClient.resultInfo = "cancel";
						break;
					default:
						IxteVikClient.isPayOk = false;
						IxteVikClient.resultInfo = "failed";
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					IxteVikClient.isPayOk = false;
					IxteVikClient.resultInfo = e.toString();
				}
				// Sent after the fields are written, so returnGame runs with the final result
				// already stored.
				Message message1 = Message.obtain();
				message1.what = STAGE_RESULT;
				messageHandler.sendMessage(message1);

			}

		});
	}
	
}
