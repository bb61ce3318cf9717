package standin;

import com.sun.net.httpserver.HttpExchange;

import java.security.MessageDigest;
import java.util.LinkedHashMap;

/**
 * STAND-IN helper, shared by the stand-in servers TvSdkServer and PayServer, and no
 * part of the product: a request's query parameters in the order sent, and the SDKs' sign
 * check (upper-case MD5 of the values as sent, in order, then the key). Values sent in the SDKs'
 * "|code|" text encoding are decoded by get().
 */
public class Query {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private final StringBuilder values = new StringBuilder();

	public Query(HttpExchange exchange) {
		String q = exchange.getRequestURI().getQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(name, value);
			if (!name.equals("sign")) {
				values.append(value);
			}
		}
	}

	public boolean signedWith(String key) {
		return md5(values + key).equals(params.get("sign"));
	}

	public String get(String name) {
		String v = params.get(name);
		if (v == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			int end = v.charAt(i) == '|' ? v.indexOf('|', i + 1) : -1;
			if (end > 0) {
				b.append((char) Integer.parseInt(v.substring(i + 1, end)));
				i = end;
			} else {
				b.append(v.charAt(i));
			}
		}
		return b.toString();
	}

	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				b.append(String.format("%02X", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small PNG of one solid colour with a darker square in the middle. */
	public static byte[] png(int rgb) {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 120; y++) {
				for (int x = 0; x < 120; x++) {
					img.setRGB(x, y, x > 40 && x < 80 && y > 40 && y < 80 ? (rgb >> 1) & 0x7f7f7f : rgb);
				}
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
