package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN host for the servers the SDKs and games talk to (pay server, TV SDK server, game
 * server). One HTTP server on loopback, which the JVM's http proxy setting points every plain
 * HTTP request at, so the code's own URLs and host names stay as written; each stand-in server
 * registers the host name it answers for.
 */
public class Loopback {
	private static HttpServer					server;
	private static final Map<String, HttpHandler>	hosts	= new HashMap<String, HttpHandler>();

	public static synchronized void route(String host, HttpHandler handler) {
		hosts.put(host, handler);
	}

	/** Starts the host once and points the JVM's http proxy at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					String host = exchange.getRequestHeaders().getFirst("Host");
					HttpHandler handler;
					synchronized (Loopback.class) {
						handler = hosts.get(host == null ? "" : host.replaceFirst(":\\d+$", ""));
					}
					if (handler == null) {
						send(exchange, 404, new byte[0]);
					} else {
						handler.handle(exchange);
					}
				}
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server.getAddress().getPort();
	}

	public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The SDKs' reply: the body's length as 4 bytes, little-endian, then the body. */
	public static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] data = body.getBytes("UTF-8");
		byte[] framed = new byte[data.length + 4];
		for (int i = 0; i < 4; i++) {
			framed[i] = (byte) (data.length >> (i * 8));
		}
		System.arraycopy(data, 0, framed, 4, data.length);
		send(exchange, 200, framed);
	}
}
