package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for HappyToon's game server (common.NetHander's counterpart), on the loopback host
 * under the name the game resolves. Plain JSON answers with "result" 0 on success. Real state:
 * signs (one per signed-in account), accounts with balances, top-up orders. A balance grows only
 * when the game reports a begun order paid (once per order); beginTopup and resultTopup must
 * carry md5(account + money or order code + money key). getVersion offers the update package
 * it serves when the game's version is not the newest one set with setUpdate; video.html is
 * the page the game's web view shows, with a link back to the game.
 */
public class HappyToonServer implements HttpHandler {
	public final Map<String, Integer>	balances	= new HashMap<String, Integer>();
	/** order code to {account, money, state: "begun", "paid" or "failed:" + error} */
	public final Map<String, String[]>	orders		= new HashMap<String, String[]>();
	public final Map<String, Integer>	heartbeats	= new HashMap<String, Integer>();
	public final Map<String, String>	signs		= new HashMap<String, String>();
	private final String				moneyKey;
	private String						newest;
	private byte[]						apk;
	private int							serial;

	public HappyToonServer(String host, String moneyKey) {
		this.moneyKey = moneyKey;
		Loopback.route(host, this);
	}

	/** The newest version; older games are offered the package, served under .../update.apk. */
	public synchronized void setUpdate(String version, byte[] apk) {
		newest = version;
		this.apk = apk;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (action.equals("update.apk") && apk != null) {
			Loopback.send(ex, 200, apk);
			return;
		}
		if (action.equals("video.html")) {
			Loopback.send(ex, 200, "<a href=\"javascript:goback.doback()\">back</a>".getBytes("UTF-8"));
			return;
		}
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String account = q.get("account");
		JSONObject jo = new JSONObject();
		try {
			jo.put("result", 0);
			if (action.equals("getSign") && account != null && !account.equals("")) {
				String sign = "sign" + (++serial);
				signs.put(sign, account);
				if (!balances.containsKey(account)) {
					balances.put(account, 0);
				}
				jo.put("sign", sign);
			} else if (account == null || !account.equals(signs.get(q.get("sign")))) {
				jo.put("result", 1).put("msg", "not signed in");
			} else if (action.equals("getVersion")) {
				boolean old = newest != null && !newest.equals(q.get("version"));
				jo.put("url", old ? "http://" + ex.getRequestHeaders().getFirst("Host") + path.replace("getVersion", "update.apk") : "");
			} else if (action.equals("getAccount")) {
				jo.put("account", account).put("balance", balances.get(account));
			} else if (action.equals("getBalance")) {
				jo.put("balance", balances.get(account));
			} else if (action.equals("beginTopup")) {
				int money = Integer.parseInt(q.get("money"));
				if (money <= 0 || !md5(account + money + moneyKey).equals(q.get("key"))) {
					jo.put("result", 2).put("msg", "bad order");
				} else {
					String code = "HT" + (++serial);
					orders.put(code, new String[] { account, "" + money, "begun" });
					jo.put("orderCode", code);
				}
			} else if (action.equals("resultTopup")) {
				String code = q.get("orderCode");
				String[] order = orders.get(code);
				if (order == null || !order[0].equals(account) || !md5(account + code + moneyKey).equals(q.get("key"))) {
					jo.put("result", 2).put("msg", "bad order");
				} else if (!order[2].equals("paid")) {
					if ("1".equals(q.get("success"))) {
						order[2] = "paid";
						balances.put(account, balances.get(account) + Integer.parseInt(order[1]));
					} else {
						order[2] = "failed:" + q.get("error");
					}
				}
			} else if (action.equals("heartbeat")) {
				heartbeats.put(account, heartbeats.containsKey(account) ? heartbeats.get(account) + 1 : 1);
			} else if (action.equals("logout")) {
				signs.remove(q.get("sign"));
			} else {
				jo.put("result", 3).put("msg", "no such action");
			}
		} catch (Exception e) {
			Loopback.send(ex, 400, e.toString().getBytes("UTF-8"));
			return;
		}
		System.out.println("[game server] " + action + " " + q + " -> " + jo);
		Loopback.send(ex, 200, jo.toString().getBytes("UTF-8"));
	}

	private static String md5(String s) throws Exception {
		StringBuilder buf = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			buf.append(String.format("%02x", b & 0xff));
		}
		return buf.toString();
	}
}
