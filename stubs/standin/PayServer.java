package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the IxteVik pay server that com.ixtevik.sdk.NetHander calls at
 * http://pay.example/paysdk/sdk/ (TopupOrder.ashx, getqrcode.ashx, GetOrderStatus.ashx) and the QR
 * images its getqrcode replies point to. It keeps the orders it registered; a signed request is
 * needed; an order is unpaid until a test's own call to markPaid. Reached through standin.Loopback.
 */
public class PayServer implements HttpHandler {
	public static final String HOST = "pay.example";
	private static final String KEY = "YOUR_SIGN_KEY";
	private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	private static int payOrders = 0;

	public static void start() throws IOException {
		Loopback.route(HOST, new PayServer());
		Loopback.start();
	}

	/** For tests only: the player paid this order; false when there is no such order. */
	public static boolean markPaid(String orderCode) {
		JSONObject o = orders.get(orderCode);
		if (o == null) {
			return false;
		}
		try {
			o.put("paid", true);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	public static JSONObject order(String orderCode) {
		return orders.get(orderCode);
	}

	public static void reset() {
		orders.clear();
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/paysdk/qr/")) {
				String id = path.substring(11).replace(".png", "");
				for (JSONObject o : orders.values()) {
					if (id.equals(o.optString("PayOrderID"))) {
						Loopback.send(ex, 200, Query.png(0x202020));
						return;
					}
				}
				Loopback.send(ex, 404, new byte[0]);
				return;
			}
			Query q = new Query(ex);
			String code = q.get("OrderCode");
			JSONObject o = orders.get(code);
			JSONObject r = new JSONObject().put("Result", 1);
			if (!q.signedWith(KEY)) {
				r.put("Result", 2).put("Description", "sign error");
			} else if (path.endsWith("/TopupOrder.ashx")) {
				if (o != null || code.equals("")) {
					r.put("Description", "order exists");
				} else {
					orders.put(code, new JSONObject().put("BossID", q.get("BossID")).put("cpID", q.get("Game_cpID"))
							.put("GameID", q.get("Game_GameID")).put("UserID", q.get("Game_UserID")).put("price", q.get("price"))
							.put("notify", q.get("game_notify_url")).put("paid", false));
					r.put("Result", 0).put("Description", "success");
				}
			} else if (o == null) {
				r.put("Description", "no such order");
			} else if (path.endsWith("/getqrcode.ashx")) {
				String id = "P" + (++payOrders);
				o.put("PayOrderID", id).put("PayWay", q.get("PayWay")).put("sku_name", q.get("sku_name"));
				r.put("Result", 0).put("Description", new JSONObject().put("QRImgUrl", "http://" + HOST + "/paysdk/qr/" + id + ".png")
						.put("PayOrderID", id).toString());
			} else if (path.endsWith("/GetOrderStatus.ashx")) {
				r.put("Result", 0).put("Description", new JSONObject().put("OrderPaySatus", o.getBoolean("paid") ? "1" : "0").toString());
			} else {
				Loopback.send(ex, 404, new byte[0]);
				return;
			}
			Loopback.reply(ex, r.toString());
		} catch (JSONException e) {
			Loopback.send(ex, 500, e.toString().getBytes("UTF-8"));
		}
	}
}
