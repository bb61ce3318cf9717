package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
			front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(Loopback::accept, "loopback-front");
			t.setDaemon(true);
			t.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(front.getLocalPort()));
		System.setProperty("http.nonProxyHosts", "");
		return front.getLocalPort();
	}

	/*
	 * The SDKs send characters a URI forbids (their "|code|" text encoding) in request lines, which
	 * HttpServer rejects with 400; this front percent-encodes them on the way in and passes the rest
	 * through unchanged.
	 */
	private static ServerSocket front;

	private static void accept() {
		while (true) {
			try {
				final Socket c = front.accept();
				Thread t = new Thread(() -> pipe(c), "loopback-pipe");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void pipe(Socket c) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort()); Socket cc = c) {
			Thread back = new Thread(() -> {
				try {
					s.getInputStream().transferTo(cc.getOutputStream());
				} catch (IOException e) {
				}
			});
			back.setDaemon(true);
			back.start();
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = s.getOutputStream();
			String line;
			long body = 0;
			boolean first = true;
			while ((line = readLine(in)) != null) {
				if (first) {
					StringBuilder b = new StringBuilder();
					for (char ch : line.toCharArray()) {
						b.append(ch > ' ' && ch < 127 && "|\"^`{}<>[]".indexOf(ch) < 0 || ch == ' ' ? "" + ch : String.format("%%%02X", (int) ch));
					}
					line = b.toString();
					first = false;
				} else if (line.toLowerCase().startsWith("content-length:")) {
					body = Long.parseLong(line.substring(15).trim());
				}
				out.write((line + "\r\n").getBytes("ISO-8859-1"));
				if (line.isEmpty()) {
					for (; body > 0; body--) {
						out.write(in.read());
					}
					out.flush();
					first = true;
				}
			}
		} catch (Exception e) {
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int ch;
		while ((ch = in.read()) != '\n') {
			if (ch < 0) {
				return null;
			}
			if (ch != '\r') {
				b.append((char) ch);
			}
		}
		return b.toString();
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
