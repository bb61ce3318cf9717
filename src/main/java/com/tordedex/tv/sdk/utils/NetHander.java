/*
 * Talks to the SDK server and holds the SDK's state in static fields that the views and activities
 * share. call puts name/value pairs into a GET URL and collects the sent values into sign. It then
 * appends MD5(values + key), reads the length-prefixed reply and returns Description only when
 * Result is 0. The public methods wrap call and copy the answers into the statics. activity must
 * be set before the constructor runs, and netHander and intent before showLogo or startHeartBeat.
 * showLogo runs getShow on a thread, and sleep blocks until TVSDKView sets isShowEnd.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV SDK's client of its server and the SDK's shared state. A call sends its values as query
 * parameters with sign = MD5(the values in order + key); the reply is a 4-byte little-endian
 * length and a JSON body with Result (0 is success) and Description.
 */
public class NetHander {
	/**
	 * The pause between heartbeats, in milliseconds.
	 */
	public static final long HEART_BEAT_TIME = 60000;

	public static Activity activity;
	public static NetHander netHander;
	public static RmsAdapter rms = RmsAdapter.getInstance();
	public static Intent intent;

	// the game and its user
	public static String key = "", cpId = "", gameId = "", gameVersion = "", deviceId = "";
	public static String userId = "", sdkUserId = "", threeRdUserId = "", bossId = "", payWay = "";

	// the third-party pay config; the product lists run in parallel
	public static String[] threeRdCpId = { "" }, threeRdGameId = { "" };
	public static String gameName = "", sdkNotifyUrl = "";
	/**
	 * Parallel lists: index i of each list and of threeRdpriceList describes one product, as
	 * get3rdConfig fills them all from one reply.
	 */
	public static String[] productIdList = {}, threeRdProductIdList = {}, productNameList = {}, productInfoList = {};
	public static int[] threeRdpriceList = {};

	// the order being paid
	public static String productId = "", notifyUrl = "", gameExtend = "", orderCode = "";
	public static String threeRdProductId = "", productName = "", productInfo = "", threeRdOrderCode = "";
	public static int threeRdprice = 0;
	public static String threeRdReturnOrderCode = "", threeRdReturnPayResult = "", threeRdReturnPayInfo = "";

	// the show: bundled logos (seconds each), then the ad, then the events
	public static final String[] pngs = { "tordedex.png", "tvsdk.png" };
	/**
	 * logoTime[i] is how many seconds pngs[i] is shown.
	 */
	public static final float[] logoTime = { 1.5f, 1.5f };
	public static boolean hasGuanggao = false, getGuanggaoImageEnd = false, getGuanggaoImgLose = false;
	public static Bitmap imgGuanggao;
	public static boolean hasHuodong = false, getHuodongImageEnd = false;
	/**
	 * Parallel with huodongShowTime, index for index.
	 */
	public static Bitmap[] imgHuodong = {};
	// seconds each; a negative time shows the event until OK
	public static float[] huodongShowTime = {};
	public static boolean isShowEnd = false;

	private static Thread heartBeat;

	private final String serverUrl;
	private final String signKey;
	/**
	 * Collects the values of one request. The field is shared, so call is synchronized to keep the
	 * heartbeat thread and other callers from mixing their signatures.
	 */
	private String sign = "";

	public NetHander(String key) {
		signKey = key;
		// activity is read here, so it must be set first. Each action is appended to the server
		// URL directly, so the configured value must end where a path can follow.
		serverUrl = Utils.getNetConfigProperties(activity).getProperty("sdkServerURL");
	}

	public void getUserIdFromServer() {
		// The current sdkUserId is sent as DeviceKey and replaced by the returned UserID; on
		// failure it keeps its old value.
		String d = call("GetUserID.ashx", "CpID", cpId, "GameID", gameId, "DeviceID", deviceId, "DeviceKey", sdkUserId);
		try {
			if (d != null) {
				// The Description is itself JSON text, so it is parsed a second time here.
				sdkUserId = new JSONObject(d).getString("UserID");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean login() {
		// Success means only that Result was 0; the Description is not used.
		return call("Login.ashx", "CpID", cpId, "GameID", gameId, "UserID", sdkUserId, "GameVersion", gameVersion,
				"BossID", bossId, "PayWay", payWay) != null;
	}

	public boolean get3rdConfig() {
		String d = call("Get3rdConfig.ashx", "CpID", cpId, "GameID", gameId, "BossID", bossId);
		if (d == null) {
			return false;
		}
		try {
			JSONObject jo = new JSONObject(d);
			// getJSONArray throws when a key is absent, and false is then returned, but the fields
			// assigned before that point keep their new values.
			threeRdCpId = strings(jo.getJSONArray("CpID"));
			threeRdGameId = strings(jo.getJSONArray("GameID"));
			gameName = jo.getString("GameName");
			sdkNotifyUrl = jo.getString("NotifyUrl");
			productIdList = strings(jo.getJSONArray("ProductID"));
			threeRdProductIdList = strings(jo.getJSONArray("ThreeRdProductID"));
			productNameList = strings(jo.getJSONArray("ProductName"));
			productInfoList = strings(jo.getJSONArray("ProductInfo"));
			JSONArray prices = jo.getJSONArray("Price");
			threeRdpriceList = new int[prices.length()];
			for (int i = 0; i < prices.length(); i++) {
				threeRdpriceList[i] = prices.getInt(i);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Registers the order being paid; gives threeRdOrderCode. */
	public boolean topupOrder() {
		// Cleared first, so a failed call returns false instead of reporting the previous order's
		// code.
		threeRdOrderCode = "";
		String d = call("TopupOrder.ashx", "CpID", cpId, "GameID", gameId, "SdkUserID", sdkUserId, "UserID", userId,
				"BossID", bossId, "ProductID", productId, "ThreeRdProductID", threeRdProductId, "Price", "" + threeRdprice,
				"OrderCode", orderCode, "NotifyUrl", notifyUrl, "GameExtend", gameExtend);
		try {
			if (d != null) {
				threeRdOrderCode = new JSONObject(d).getString("ThreeRdOrderCode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return !threeRdOrderCode.equals("");
	}

	public boolean topupResult() {
		return call("TopupResult.ashx", "CpID", cpId, "GameID", gameId, "SdkUserID", sdkUserId, "ThreeRdOrderCode",
				threeRdOrderCode, "PayResult", threeRdReturnPayResult, "PayInfo", threeRdReturnPayInfo) != null;
	}

	/** The game's order codes (a JSON array) of the given paid platform orders (a JSON array). */
	public String getOrderStatus(String orders) {
		String d = call("GetOrderStatus.ashx", "CpID", cpId, "GameID", gameId, "OrderCodes", orders);
		// An empty string means the call failed.
		return d == null ? "" : d;
	}

	public boolean heartBeat() {
		return call("HeartBeat.ashx", "CpID", cpId, "GameID", gameId, "UserID", sdkUserId) != null;
	}

	public void logOut() {
		if (heartBeat != null) {
			// The interrupt ends the heartbeat loop at its sleep or before the next beat.
			heartBeat.interrupt();
		}
		call("Logout.ashx", "CpID", cpId, "GameID", gameId, "UserID", sdkUserId);
	}

	/** Loads the ad and event images the server names for the show. */
	public void getShow() {
		String d = call("GetShow.ashx", "CpID", cpId, "GameID", gameId, "UserID", sdkUserId);
		// When the call fails this stays an empty object, so the code below finds no events and no
		// ad but still sets both End flags.
		JSONObject jo = new JSONObject();
		try {
			if (d != null) {
				jo = new JSONObject(d);
			}
			Vector<Bitmap> imgs = new Vector<Bitmap>();
			Vector<Float> times = new Vector<Float>();
			JSONArray events = jo.optJSONArray("Huodong");
			// An event whose image fails to load is dropped together with its time, so the arrays
			// stay aligned. With three events where the second fails, the result is two images and
			// the times of the first and third.
			for (int i = 0; events != null && i < events.length(); i++) {
				Bitmap b = getImage(events.getJSONObject(i).getString("ImgUrl"));
				if (b != null) {
					imgs.addElement(b);
					times.addElement((float) events.getJSONObject(i).getDouble("ShowTime"));
				}
			}
			imgHuodong = imgs.toArray(new Bitmap[0]);
			huodongShowTime = new float[times.size()];
			for (int i = 0; i < times.size(); i++) {
				huodongShowTime[i] = times.elementAt(i);
			}
			hasHuodong = imgs.size() > 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set outside the try, so the screens waiting for the images stop waiting even when the
		// reply is malformed.
		getHuodongImageEnd = true;
		String ad = jo.optString("GuanggaoUrl", "");
		hasGuanggao = !ad.equals("");
		imgGuanggao = hasGuanggao ? getImage(ad) : null;
		// This is also true when there is no ad URL, so readers need hasGuanggao to tell the two
		// cases apart.
		getGuanggaoImgLose = imgGuanggao == null;
		getGuanggaoImageEnd = true;
	}

	/** Starts the show (TVSDKShowActivity through intent) while its images load. */
	public static void showLogo() {
		// Reset before the loading thread starts, so flags left from an earlier show are not read.
		isShowEnd = false;
		TVSDKView.isExit = false;
		hasGuanggao = getGuanggaoImageEnd = getGuanggaoImgLose = false;
		hasHuodong = getHuodongImageEnd = false;
		new Thread() {
			public void run() {
				netHander.getShow();
			}
		}.start();
		activity.startActivity(intent);
	}

	/** Sends a heartbeat now and every HEART_BEAT_TIME until it fails or the user logs out. */
	public static void startHeartBeat() {
		// Keeps one heartbeat thread at a time: a running one is interrupted before it is
		// replaced.
		if (heartBeat != null) {
			heartBeat.interrupt();
		}
		heartBeat = new Thread() {
			public void run() {
				// The first beat is sent at once, and the loop ends at the first failed beat
				// without a retry.
				while (!isInterrupted() && netHander.heartBeat()) {
					try {
						Thread.sleep(HEART_BEAT_TIME);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		// A daemon thread, so it does not keep the process alive.
		heartBeat.setDaemon(true);
		heartBeat.start();
	}

	/** Waits, checking every time ms, until the show has ended. */
	public static void sleep(long time) {
		// Checks at most once per time ms; an interrupt is printed and the wait goes on.
		while (!isShowEnd) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getVersionName() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getLocalMacAddressFromBusybox() {
		String mac = "";
		try {
			Process p = Runtime.getRuntime().exec("busybox ifconfig");
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Stops at the first line that contains HWaddr and keeps the rest of that line,
			// trimmed. It stays empty when the command cannot run.
			while ((line = r.readLine()) != null && mac.equals("")) {
				if (line.contains("HWaddr")) {
					mac = line.substring(line.indexOf("HWaddr") + 6).trim();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mac;
	}

	public static String md5s(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(plainText.getBytes("UTF-8"));
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// Two uppercase hex digits per byte, so an MD5 digest gives 32 characters.
				buf.append(String.format("%02X", b[i] & 0xff));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String[] strings(JSONArray ja) throws JSONException {
		String[] s = new String[ja.length()];
		for (int i = 0; i < s.length; i++) {
			s[i] = ja.getString(i);
		}
		return s;
	}

	/** Sends name/value pairs; the Description when Result is 0, else null. */
	private synchronized String call(String action, String... params) {
		sign = "";
		String url = serverUrl + action;
		for (int i = 0; i < params.length; i += 2) {
			String value = params[i + 1] == null ? "" : params[i + 1];
			// Values with any character other than letters, digits, underscore, dot or hyphen are
			// encoded. For example, "v1.0" is sent as it is, but "a b" becomes "|97||32||98|".
			url = put(url, params[i], value, !value.matches("[\\w.\\-]*"));
		}
		// The signature covers only the values, in order and after encoding, not the names. Values
		// "5" and "7" with key K are signed as md5s("57K").
		url += "&sign=" + md5s(sign + signKey);
		System.out.println("tvsdk url:" + url);
		String str = doSend(url);
		System.out.println("tvsdk str:" + str);
		try {
			JSONObject jo = new JSONObject(str);
			// A non-zero Result, a missing field or a reply that is not JSON, including the ""
			// from doSend, gives null.
			return jo.getInt("Result") == 0 ? jo.getString("Description") : null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private String put(String url, String key2, String value, boolean isencode) {
		String v = isencode ? encode(value) : value;
		sign += v;
		// The first pair is joined with "?" and the rest with "&"; if the server URL already holds
		// "?", every pair is joined with "&".
		return url + (url.indexOf("?") == -1 ? "?" : "&") + key2 + "=" + v;
	}

	/** Each character as |code|, as the pay SDK sends text. */
	private String encode(String s) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			ret.append("|").append((int) s.charAt(i)).append("|");
		}
		return ret.toString();
	}

	private String doSend(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives "", which call treats as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			DataInputStream in = new DataInputStream(conn.getInputStream());
			byte[] len = new byte[4];
			in.readFully(len);
			// The length is little-endian: bytes 10, 1, 0, 0 give 10 + 256 = 266 bytes of body.
			byte[] body = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24];
			in.readFully(body);
			in.close();
			return new String(body, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap getImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			// decodeStream gives null for data that is not an image, so getShow checks for null.
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
