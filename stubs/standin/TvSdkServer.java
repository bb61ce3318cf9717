package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the TV SDK's server that com.tordedex.tv.sdk.utils.NetHander calls at the net
 * config's sdkServerURL (http://tvsdk.example/tvsdk/). It serves one game (cp id, game id, sign
 * key, product catalogue, show), keeps its users (device key to user id, logged in, heartbeats)
 * and its orders (platform order code to the game's order code, open until its result is
 * reported, which it takes only while the user is logged in), and serves the show's images.
 * GetOrderStatus names only paid orders: paid through TopupResult, or on the pay stand-in.
 * Every request must be signed with the game's key. Reached through standin.Loopback.
 */
public class TvSdkServer implements HttpHandler {
	public static final String HOST = "tvsdk.example";
	private static final String BASE = "http://" + HOST + "/tvsdk/";

	private final String cpId, gameId, key;
	private final List<Object[]> products = new ArrayList<Object[]>();
	/** The show: whether there is an ad, and each event's time in seconds. */
	public boolean guanggao = true;
	public double[] huodong = { 0.5 };

	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> beats = new ConcurrentHashMap<String, Integer>();
	private final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();

	public TvSdkServer(String cpId, String gameId, String key) {
		this.cpId = cpId;
		this.gameId = gameId;
		this.key = key;
	}

	public TvSdkServer product(String productId, String threeRdProductId, int price, String name, String info) {
		products.add(new Object[] { productId, threeRdProductId, price, name, info });
		return this;
	}

	public TvSdkServer start() throws IOException {
		Loopback.route(HOST, this);
		Loopback.start();
		return this;
	}

	public int users() {
		return users.size();
	}

	public boolean isLoggedIn(String userId) {
		return loggedIn.contains(userId);
	}

	public int heartBeats(String userId) {
		return beats.getOrDefault(userId, 0);
	}

	public JSONObject order(String threeRdOrderCode) {
		return orders.get(threeRdOrderCode);
	}

	public void handle(HttpExchange ex) throws IOException {
		String action = ex.getRequestURI().getPath().replace("/tvsdk/", "");
		try {
			if (action.startsWith("img/")) {
				Loopback.send(ex, 200, Query.png(action.startsWith("img/ad") ? 0xff8c00 : 0x8a2be2));
				return;
			}
			Query q = new Query(ex);
			String user = q.get(action.equals("TopupOrder.ashx") || action.equals("TopupResult.ashx") ? "SdkUserID" : "UserID");
			Object d = null;
			if (!q.signedWith(key) || !cpId.equals(q.get("CpID")) || !gameId.equals(q.get("GameID"))) {
				d = null;
			} else if (action.equals("GetUserID.ashx")) {
				String device = q.get("DeviceKey");
				users.putIfAbsent(device, "tv" + Query.md5(device + users.size()).substring(0, 10));
				d = new JSONObject().put("UserID", users.get(device));
			} else if (action.equals("Login.ashx") && users.containsValue(user)) {
				loggedIn.add(user);
				d = "success";
			} else if (action.equals("Get3rdConfig.ashx")) {
				JSONObject c = new JSONObject().put("CpID", new JSONArray().put("IX" + cpId)).put("GameID", new JSONArray().put("IX" + gameId))
						.put("GameName", "game " + gameId).put("NotifyUrl", BASE + "notify.ashx");
				String[] lists = { "ProductID", "ThreeRdProductID", "Price", "ProductName", "ProductInfo" };
				for (int i = 0; i < lists.length; i++) {
					JSONArray a = new JSONArray();
					for (Object[] p : products) {
						a.put(p[i]);
					}
					c.put(lists[i], a);
				}
				d = c;
			} else if (action.equals("GetShow.ashx")) {
				JSONArray events = new JSONArray();
				for (int i = 0; i < huodong.length; i++) {
					events.put(new JSONObject().put("ImgUrl", BASE + "img/event" + i + ".png").put("ShowTime", huodong[i]));
				}
				d = new JSONObject().put("GuanggaoUrl", guanggao ? BASE + "img/ad.png" : "").put("Huodong", events);
			} else if (action.equals("HeartBeat.ashx") && loggedIn.contains(user)) {
				beats.merge(user, 1, Integer::sum);
				d = "success";
			} else if (action.equals("Logout.ashx")) {
				loggedIn.remove(user);
				d = "success";
			} else if (action.equals("TopupOrder.ashx") && loggedIn.contains(user)) {
				d = topupOrder(q, user);
			} else if (action.equals("TopupResult.ashx")) {
				JSONObject o = orders.get(q.get("ThreeRdOrderCode"));
				if (o != null && o.getString("state").equals("open") && o.getString("user").equals(user) && loggedIn.contains(user)) {
					o.put("state", q.get("PayResult").equals("true") ? "paid" : "failed").put("info", q.get("PayInfo"));
					d = "success";
				}
			} else if (action.equals("GetOrderStatus.ashx")) {
				JSONArray in = new JSONArray(q.get("OrderCodes")), out = new JSONArray();
				for (int i = 0; i < in.length(); i++) {
					JSONObject o = orders.get(in.getString(i)), paid = PayServer.order(in.getString(i));
					if (o != null && (o.getString("state").equals("paid") || paid != null && paid.getBoolean("paid"))) {
						out.put(o.getString("orderCode"));
					}
				}
				d = out;
			}
			JSONObject r = new JSONObject().put("Result", d == null ? 1 : 0).put("Description", d == null ? "refused" : d.toString());
			Loopback.reply(ex, r.toString());
		} catch (JSONException e) {
			Loopback.send(ex, 500, e.toString().getBytes("UTF-8"));
		}
	}

	private JSONObject topupOrder(Query q, String user) throws JSONException {
		String orderCode = q.get("OrderCode");
		for (JSONObject o : orders.values()) {
			if (o.getString("orderCode").equals(orderCode)) {
				return null;
			}
		}
		for (Object[] p : products) {
			if (p[0].equals(q.get("ProductID")) && p[1].equals(q.get("ThreeRdProductID")) && p[2].toString().equals(q.get("Price"))) {
				String code = "TV" + gameId + (1000 + orders.size());
				orders.put(code, new JSONObject().put("orderCode", orderCode).put("user", user).put("productId", p[0])
						.put("notify", q.get("NotifyUrl")).put("state", "open"));
				return new JSONObject().put("ThreeRdOrderCode", code);
			}
		}
		return null;
	}
}
