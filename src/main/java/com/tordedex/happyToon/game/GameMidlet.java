/*
 * Hosts the game as one full-screen activity and switches the screen between an update check, the
 * game canvas, a web page and a background top-up flow. onCreate starts the TV SDK client, loads
 * network settings, asks the server for an update URL, and then shows either the update manager or
 * the game. Each change method records a stage, sets isPlay and posts a message, and
 * MessageHandler applies that message on the UI thread. A top-up runs setTopup, then recharge,
 * then updateResult on a worker thread, sharing the product fields and NetHander's static order
 * and account values.
 */
package com.tordedex.happyToon.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordedex.tv.sdk.TVSDKClient;

import common.GetIp;
import common.Globe;
import common.NetData;
import common.NetHander;
import com.tordedex.tv.sdk.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import common.RmsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import screens.TipScreen;
import screens.TopupScreen;

@SuppressLint({ "NewApi", "HandlerLeak", "SetJavaScriptEnabled" })
public class GameMidlet extends Activity {

	
	
	// Static so the static order and exit methods can reach it; it stays null until onCreate
	// assigns it.
	public static TVSDKClient tvsdk;

	
	public static boolean isTopup=false;
	
	public static boolean isCheckFinished=false;

	// Last stage requested by a change method; the handler itself switches on msg.what, not on
	// this value.
	public static int stage=0;

	
	//用于游戏页面和充值页面的切换线程中断显示
	public static Handler messageHandler;
	
	// Gate for MessageHandler: every change method sets it, and the handler acts on one message
	// and then clears it, so a second message posted before the first is handled is ignored.
	public static boolean isPlay=false;

	public static GameCanvas GC;
	
	/*
	 * 一些静态参数用于前端页面显示和计费使用
	 */
	public static final int STAGE_TOPUP=111;
	// These codes are used as Message.what values.
	public static final int STAGE_UPDATE=555;
	public static final int STAGE_GAME=333;
	public static final int STAGE_ORDER=666;
	public static final int STAGE_WEB=777;

	public static  String videoUrl="";

	//用户的一些信息数据
	public static  String cpId="c100";
	public static  String gameId ="g100001";
	
	// Each row holds the amount parsed into money, display name, image URL and description, and
	// row i is paired with product id i in setTopup.
	public static String[][] items={{"100","100金币","http://203.0.113.10/ott_FLOTTGameService/SKUImage/309/happytoon_100.jpg","购买100金币"},
		{"50","50金币","http://203.0.113.10/ott_FLOTTGameService/SKUImage/309/happytoon_50.jpg","购买50金币"},
		{"20","20金币","http://203.0.113.10/ott_FLOTTGameService/SKUImage/309/happytoon_20.jpg","购买20金币"},
      {"10","10金币","http://203.0.113.10/ott_FLOTTGameService/SKUImage/309/happytoon_10.jpg","购买10金币"}};



	public static RmsAdapter rms = RmsAdapter.getInstance();

	// Host name from the config, resolved to an IP in makeUrl.
	public static String yuming ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Globe.factSW=dm.widthPixels;
        Globe.factSH=dm.heightPixels;
		
        try{
			// If the lookup fails, Globe.Version keeps its earlier value.
			Globe.Version=getCurrentVersion();
			}catch(Exception e){
				e.printStackTrace();
			}

		isActivityPause = false;
		Globe.context = this;
		//初始化
		tvsdk = new TVSDKClient();
		
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("key", "YOUR_SDK_KEY");
		info.put("cpId", "YOUR_CP_ID");
		info.put("gameId", "YOUR_GAME_ID");
		info.put("deviceId", "");
		info.put("userId", NetHander.account);
		
		// init returns JSON whose bossId and userId replace platformId and account; if parsing
		// fails both keep their earlier values.
		String userInfo = tvsdk.init(info, Globe.context);
		System.out.println("userInfo::::" + userInfo);
		try {
			JSONObject jo = new JSONObject(userInfo);
			NetHander.platformId = jo.getString("bossId");
			NetHander.account = jo.getString("userId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("NetHander.account ::::"+NetHander.account);
		
		
		// getUserInfo calls getSign through NetData.netHander, so the handler object must exist
		// first.
		NetData.netHander = new NetHander();
		
		getUserInfo();
		isTopup = false;
		
	
		// Created on the UI thread before changeUpdate or changeGameView post to it, so messages
		// are handled there.
		messageHandler =new MessageHandler();

		
		String addr = "";
		try {
			// An empty result means no update, and it stays empty if the call throws.
			addr = NetData.netHander.getVersion(Globe.Version);
		} catch (org.json.me.JSONException e) {
			e.printStackTrace();
		}

		// The update path creates neither webView nor GC here.
		if (!addr.equals("")) {
			UpdateManager.apkUrl = addr;
			changeUpdate();
		} else {
			//地址为空则不需要更新
			webView = new MyWebView(GameMidlet.this);
			// GC must exist before the STAGE_GAME message calls setContentView(GC).
			GC = new GameCanvas(this);
			changeGameView();
		}
	
	}
	
	
	
	
	
	@Override
	public void onPause() {
		System.out.println("onPause");
		super.onPause();
		isActivityPause = true;
	}

	@Override
	public void onResume() {
		System.out.println("onResume");
		super.onResume();

		// isActivityPause is never reset, so after the first pause every resume clears
		// Globe.isPause.
		if (isActivityPause) {
			Globe.isPause = false;
		}

	}

	public MyWebView webView;

	//充值结果反馈，在充值的时候会修改这个状态 在充值成功之前，游戏是暂停的
	public void updateResult(boolean isSuccess, String error) {

		// Both outcomes unpause the game; only success refreshes Globe.token from the server
		// balance.
		TopupScreen.isRechargeing = false;

		if (isSuccess) {
			NetData.netHander.resultTopup("", money, true, "");
			try {
				Globe.token = NetData.netHander.getBalance();
			} catch (org.json.me.JSONException e) {
				e.printStackTrace();
			}
			Globe.isPause = false;
		} else {
			Globe.isPause = false;
			NetData.netHander.resultTopup("", money, false, error);
		}

	}

	// Set by setTopup from column 0 of items.
	public int money = 0;
	public String productId = "";
	public String orderCode = "";
	public String productName = "";
	public String productUrl = "";
	public String productInfo = "";

	// Sends productId and orderCode filled by setTopup to tvsdk.pay, which blocks until the
	// payment page closes. payResult is compared as the string "true". If the JSON cannot be
	// parsed, updateResult is not called.
	public void recharge() {
		String result = "";
		HashMap<String, String> pay = new HashMap<String, String>();
		pay.put("productId", productId);
		pay.put("notifyUrl", "http://notify.example/notify/tvsdk_notify.ashx");
		pay.put("gameExtend", "");
		pay.put("orderCode", orderCode);
		pay.put("userId", NetHander.account);

		result = tvsdk.pay(pay);

		//计费结束
		TopupScreen.isRechargeing = false;
		if (result != null)
		{
			try{
				JSONObject jo= new JSONObject(result);
				if(jo.getString("payResult").equals("true")){
					updateResult(true, "null");
				}else{
					updateResult(false, jo.getString("payResultInfo"));
				}	
			}catch(JSONException e){
				e.printStackTrace();
			}
		} else {
			updateResult(false, "result null");
		}

		// Clears keys pressed while the payment page was up.
		GameCanvas.keyClear();
	}
	
	//去查询订单是否完成
	private static void checkUnfinishedOrders(String CPid, String gameId) {
		// Expects a JSON array of order codes; each code is stored in NetHander.myOrderCode before
		// resultTopup, which then reports it as a success with amount 0.
		String get= tvsdk.getUnfinshOrders();
		if(get!=null && !get.equals("")){
			try{
				JSONArray ja = new JSONArray(get);
				for(int i =0 ;i<ja.length();i++)
				{
					try{
						NetHander.myOrderCode = ja.getString(i);
						NetData.netHander.resultTopup("", 0, true, "");
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	//检查未完成的订单
	public static void finishedOrders() {
		isPlay =true;
		
		checkUnfinishedOrders(cpId, gameId);
	}

	//用于游戏中调用更新充值
	public static void changeTopup() {
		isPlay =true;
		Message message = Message.obtain();
		message.what=STAGE_TOPUP;
		stage=STAGE_TOPUP;
		messageHandler.sendMessage(message);
	}
	
	
	//更新版本
	public static void changeUpdate() {
		isPlay =true;
		Message message = Message.obtain();
		message.what=STAGE_UPDATE;
		stage=STAGE_UPDATE;
		messageHandler.sendMessage(message);
	}

	//切换到网页
	public static void changeWebView() {
		isPlay =true;
		Message message = Message.obtain();
		message.what=STAGE_WEB;
		stage=STAGE_WEB;
		messageHandler.sendMessage(message);
	}

	//切换到游戏页面
	public static void changeGameView() {
		isPlay =true;
		Message message = Message.obtain();
		message.what=STAGE_GAME;
		stage=STAGE_GAME;
		messageHandler.sendMessage(message);
	}


	//用于消息传递 更新UI线程
	class MessageHandler extends Handler
	{
		/**
		 * Runs on the UI thread that created the handler.
		 */
		public void handleMessage(Message msg) {
			if(isPlay)
			{
				switch (msg.what) {
				
				
				case STAGE_GAME:
					setContentView(GC);
					break;
					
				case STAGE_UPDATE:
					mUpdateManager = new UpdateManager(Globe.context);
					mUpdateManager.checkUpdateInfo();
					break;

				case STAGE_TOPUP:
					//pay会等到支付页面结束，不能在UI线程里
					new Thread() {
						public void run() {
							setTopup(TopupScreen.select);
						}
					}.start();
					break;

				case STAGE_WEB:
					setWebView();
					webView.loadUrl(videoUrl);
					setContentView(webView);
					break;
				}
				isPlay=false;
			}
		}
	}
	
	// i must be 0 to 3; for example, i = 0 gives product "tvp100001004" and money 100 parsed from
	// items[0][0].
	public void setTopup(int i)
	{
		String[] tempId={"tvp100001004","tvp100001003","tvp100001002","tvp100001001"};
		productId=tempId[i];
		productName = items[i][1];
		productUrl = items[i][2];
		productInfo = items[i][3];
		money=Integer.parseInt(items[i][0]);
		// orderCode is read from NetHander.myOrderCode after this returns, so this call must come
		// first.
		NetData.netHander.beginTopup("", money);
		
		//处理完订单之后开始充值流程
		orderCode=NetHander.myOrderCode;
		recharge();
	}
	
	
	//用于查询是否有未完成的订单
	public void setCheckFinishedOrder()
	{
		isCheckFinished=true;
	}
	
	
	public void topup() {
		changeTopup();
	}

	//设置网页控件
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(true);
		// A page can call goback.doback() to go back to the game through returnToGame.
		webView.addJavascriptInterface(new Object() {
			public void doback() {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						returnToGame();
					}
				});
			}
		}, "goback");

		webView.setFocusable(true); // 这个关系有没有都无所谓
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Keeps links opened from the page inside this view.
		webView.setWebViewClient(new WebViewClientDemo());
	}

	public static void returnToGame()
	{
		// Posts STAGE_GAME, so the switch happens on the UI thread.
		changeGameView();
	}
	
	//退出游戏
	public static void exit()
	{
		// If logout throws, tvsdk.close is skipped, but the process still exits.
		try{
			NetData.netHander.logout();
			tvsdk.close();
		}catch(org.json.me.JSONException e)
		{
			e.printStackTrace();
		}
		System.exit(0);
	}

	//直接退出
	public static void close()
	{
		System.exit(0);
	}

	/*
	 * 在当前WebView中打开链接
	 */
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside the same view.
			view.loadUrl(url);
			return true;
		}
	}

	//标记Activity是否暂停过
	public boolean isActivityPause =false;

	private UpdateManager mUpdateManager;


	//获取当前游戏版本
	private String getCurrentVersion() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	//获取设备的物理地址
	public static String getLocalMacAddressFromBusybox() {
		// 执行busybox指令
		String result = callCmd("busybox ifconfig", "HWaddr");
		// 如果执行过程为空，返回“isnull”
		if (result == null) {
			// callCmd returns null when no line contains the filter, and "" when the command
			// throws before any line is read.
			result = "isnull";
		}
		// 如果返回的result字段不为空的时候
		else if (result.length() > 0) {
			// 如果有hwaddr的字段时，读取字段之后的数据。
			if (result.contains("HWaddr") == true) {
				// 掠过前6位再读取的，并去掉空格
				String Mac = result.substring(result.indexOf("HWaddr") + 6,
						result.length() - 1).replaceAll(" ", "");
				// Takes the text after "HWaddr", drops the line's last character and strips every
				// space.
				Log.i("test", "Mac:" + Mac + " Mac.length: " + Mac.length());
				result = Mac;
				Log.i("test", result + " result.length: " + result.length());
			}
		}
		// 返回数据，过程结束
		return result;
	}

	// 执行的过程，追寻“filter”字段。
	private static String callCmd(String cmd, String filter) {
		// Reads output lines until one contains the filter and returns that line, or null if none
		// does.
		String result = "";
		String line = "";
		try {
			// 执行指令
			Process proc = Runtime.getRuntime().exec(cmd);
			// 获取返回结果
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);
			// 逐行读取，直到找到filter
			while ((line = br.readLine()) != null
					&& line.contains(filter) == false) {
				Log.i("test", "line: " + line);
			}
			// 赋值

			result = line;
			br.close();
			proc.destroy();
			Log.i("test", "result: " + result);
		} catch (Exception e) {
			// 错误信息
			e.printStackTrace();
		}
		// 返回值
		return result;
	}

	public void getUserInfo() {
		
		// makeUrl runs before getSign, so the NetHander fields it sets are filled first.
		NetHander.adAccount = NetHander.account;
		
		System.out.println("NetHander.account:" + NetHander.account);
		makeUrl();
		/**
		 * 获得签名(getSign):参数无
		 * **/
		NetData.netHander.getSign();
	}

	public String getAccount() {
		String ret = "";
		try {
			ret = NetData.netHander.getAccount();
		} catch (org.json.me.JSONException e) {
			e.printStackTrace();
		}
		// A null or empty account adds an error tip screen but still returns the value.
		if (ret == null || ret.equals("")) {
			TipScreen tip = new TipScreen(24);
			tip.setDo(1);
			tip.setString("getAccount error!");
			GameCanvas.addScreen(tip);
		}
		
		return ret;
	}


	//在初始化的时候从配置文件读取网络参数
	public void makeUrl() {
		
		// Each property is read through a fresh getNetConfigProperties call, and a missing key
		// gives null, except videoUrl, which keeps its default.
		NetHander.platformId = Utils.getNetConfigProperties(Globe.context).getProperty("platformId");

		NetHander.paywayId = Utils.getNetConfigProperties(Globe.context).getProperty("paywayId");

		NetHander.gameId = Utils.getNetConfigProperties(Globe.context).getProperty("gameId");

		NetHander.serverURL = Utils.getNetConfigProperties(Globe.context).getProperty("serverURL");

		NetHander.MONEY_KEY = Utils.getNetConfigProperties(Globe.context).getProperty("MONEY_KEY");

		yuming = Utils.getNetConfigProperties(Globe.context).getProperty("yuming");

		videoUrl = Utils.getNetConfigProperties(Globe.context).getProperty("videoUrl", videoUrl);
	
		GetIp gi = new GetIp();
		String ip =gi.get(yuming);
		
		NetHander.serverURL = "http://"+ip+NetHander.serverURL;
		
	}

	
	
}
