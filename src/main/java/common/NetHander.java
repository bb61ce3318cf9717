/*
 * Talks to the game server over HTTP GET. Each public call builds an action with its query, send
 * appends the URL-encoded account and the stored sign, doSend runs the request on a new thread and
 * waits for the body, and the body is parsed as JSON. getSign must run first, because every later
 * request carries the sign it stores; logout clears it. read accepts a reply only when its result
 * field is 0. beginTopup sets myOrderCode and resultTopup reports against it, and both are signed
 * with an MD5 of the account, an amount or order code, and MONEY_KEY.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.json.me.JSONException;

/**
 * 游戏服务器的连接：签名、版本、账号、充值订单、余额、心跳、退出
 */
public class NetHander implements Runnable {

	//由GameMidlet从配置文件和TV SDK设置
	public static String account = "";
	public static String adAccount = "";
	public static String platformId = "";
	public static String paywayId = "";
	public static String gameId = "";
	public static String serverURL = "";
	public static String MONEY_KEY = "";

	//当前充值订单号
	public static String myOrderCode = "";
	//getSign得到的签名，之后的请求都带上
	public static String sign = "";

	/**
	 * 获得签名(getSign):参数无
	 */
	public void getSign() {
		try {
			JSONObject jo = send("getSign?platformId=" + platformId + "&paywayId=" + paywayId
					+ "&gameId=" + gameId + "&adAccount=" + encode(adAccount));
			// A reply without a sign throws here and the previous sign is kept; the exception is
			// only printed.
			sign = jo.getString("sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//有新版本时返回下载地址，否则返回""
	public String getVersion(String version) throws JSONException {
		return read(send("getVersion?version=" + encode(version)), "url");
	}

	//返回账号，失败返回""
	public String getAccount() throws JSONException {
		JSONObject jo = send("getAccount");
		String ret = read(jo, "account");
		// An empty account means read rejected the reply, so the balance is copied into
		// Globe.token only on success.
		if (!ret.equals("")) {
			Globe.token = jo.optInt("balance");
		}
		return ret;
	}

	public int getBalance() throws JSONException {
		JSONObject jo = send("getBalance");
		// read only logs a failed reply; the balance is read anyway, so a failure returns optInt's
		// default of 0.
		read(jo, "balance");
		return jo.optInt("balance");
	}

	//开始充值，得到订单号myOrderCode
	public void beginTopup(String info, int money) {
		// Cleared first so that a failed request leaves no stale order code from an earlier
		// top-up.
		myOrderCode = "";
		try {
			JSONObject jo = send("beginTopup?money=" + money + "&info=" + encode(info)
					+ "&key=" + md5s(account + money + MONEY_KEY));
			myOrderCode = jo.getString("orderCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//报告充值结果
	public void resultTopup(String info, int money, boolean isSuccess, String error) {
		try {
			// The key hashes account + myOrderCode + MONEY_KEY, matching the order code that
			// beginTopup stored.
			send("resultTopup?orderCode=" + myOrderCode + "&money=" + money + "&success="
					+ (isSuccess ? 1 : 0) + "&info=" + encode(info) + "&error=" + encode(error)
					+ "&key=" + md5s(account + myOrderCode + MONEY_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Heartbeat() throws JSONException {
		read(send("heartbeat"), "result");
	}

	public void logout() throws JSONException {
		read(send("logout"), "result");
		sign = "";
	}

	//result为0时返回name的值，否则返回""
	private String read(JSONObject jo, String name) throws JSONException {
		// A reply with no result field defaults to -1 and is treated as a failure.
		if (jo.optInt("result", -1) != 0) {
			System.out.println("game server error:" + jo);
			return "";
		}
		return jo.optString(name);
	}

	private JSONObject send(String action) throws JSONException {
		// Joins with ? or & depending on whether the action already has a query, so "getAccount"
		// becomes "getAccount?account=...&sign=...". The sign is appended without encoding.
		String url = serverURL + action + (action.indexOf("?") == -1 ? "?" : "&") + "account="
				+ encode(account) + "&sign=" + sign;
		System.out.println("url:" + url);
		String str = doSend(url);
		System.out.println("str:" + str);
		try {
			return new JSONObject(str);
		} catch (org.json.JSONException e) {
			// Rethrows as the org.json.me JSONException the callers declare, prefixed with the
			// action; an empty body from a timeout or HTTP error ends up here.
			throw new JSONException(action + ": " + e.getMessage());
		}
	}

	private String sendUrl = "";
	private String receiveString = "";

	public void run() {
		receiveString = doSend_(sendUrl);
	}

	//在新线程里请求，最多等10秒
	private synchronized String doSend(String url) {
		// null means no answer yet; doSend_ never returns null, so the loop ends as soon as the
		// worker thread stores its result.
		receiveString = null;
		sendUrl = url;
		new Thread(this).start();
		int k = 0;
		// Waits at most 200 polls of 50 ms, about 10 seconds. synchronized keeps a second caller
		// from replacing sendUrl during the wait.
		while (receiveString == null && k < 200) {
			k += 1;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return receiveString == null ? "" : receiveString;
	}

	private String doSend_(String url) {
		String str = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only a 200 response is read; any other status or an exception leaves the body empty.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int ch;
				// Bytes are collected first and decoded once, so multibyte UTF-8 characters are
				// never split.
				while ((ch = is.read()) != -1) {
					baos.write(ch);
				}
				is.close();
				str = new String(baos.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return str;
	}

	private static String encode(String s) {
		try {
			// null becomes an empty parameter, and an encoding failure also yields an empty
			// string.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String md5s(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder buf = new StringBuilder();
			for (byte b : md.digest(plainText.getBytes("UTF-8"))) {
				// Each digest byte becomes two lowercase hex digits, 32 characters in all; & 0xff
				// stops negative bytes from sign-extending.
				buf.append(String.format("%02x", b & 0xff));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
