/*
 * Builds signed HTTP GET requests to a payment platform for three calls: checking whether an order
 * is paid, submitting a top-up order, and fetching a QR image URL. Each call clears sign, adds
 * parameters through put (which also appends their values to sign), then adds key, hashes the
 * result with md5s and appends it as the sign parameter. doSend passes the URL to a new thread
 * that runs run and doSend_. It then polls the static receiveString until text arrives or about
 * ten seconds pass, and the caller parses the JSON reply. The fields sign, sendUrl and sendNum are
 * shared by every call on an instance, and receiveString by all instances.
 */
package com.ixtevik.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class NetHander implements Runnable {

	/**
	 * 平台地址
	 */
	public String serverUrl ="http://pay.example/paysdk/sdk/"; //正式服
	/**
	 * Appended after all parameter values and before hashing, so it takes part in the signature
	 * but is never sent in the URL.
	 */
	public String key ="YOUR_SIGN_KEY"; //正式key
	/**
	 * Holds the parameter values joined in put order with no separators or names; each request
	 * method resets it first.
	 */
	String sign="";
	
	 /**
	  * Written by the worker thread and polled by doSend, so it carries the raw reply between
	  * threads; the request methods also copy their result here.
	  */
	 public  static String   receiveString = "";

	 /**
	  * 检查订单状态，查询订单是否支付成功！
	  * 
	  * @param orderCode 订单号
	  */
	public boolean getOrderResult(String orderCode) {
		// Without this reset, values from an earlier request would be hashed into this signature.
		sign = "";
		boolean result=false;
		String url = serverUrl + "GetOrderStatus.ashx";
		// The signed text here is just the order code followed by key.
		url = put(url, "OrderCode", orderCode, false);
		sign += key;
		sign=md5s(sign);
		url += "&sign=" + sign;
		System.out.println("getOrderResult url:" + url);
		String str = doSend(url);
		System.out.println("getOrderResult str:" + str);
		receiveString = str;// 结果串
		
		try {
			JSONObject jsonObject = new JSONObject(str);
			int value = jsonObject.getInt("Result");
			if (value == 0) {
				// Description holds a JSON document encoded as a string, so it is parsed a second
				// time.
				JSONObject description = new JSONObject(jsonObject.getString("Description"));
				// Returns true only when Result is 0 and OrderPaySatus is "1"; an empty reply
				// after a timeout fails to parse and leaves false.
				result = description.getString("OrderPaySatus").equals("1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * 提交充值订单，返回是否成功！
	 * 
	 * @param orderCode 订单号
	 * @param price 价格（RMB）
	 * @param bossID 计费点
	 * @param notifyUrl 回调结果
	 */
	public boolean topupOrder(String orderCode, String bossID, int price, String notifyUrl, String cpID,
			String gameID, String userID, String extend) {
		sign = "";
		boolean result=false;
		String actionUrl = "TopupOrder.ashx";
		String url = serverUrl + actionUrl;

		// The signature is the values joined in exactly this call order, so reordering these lines
		// changes the sign even if the URL carries the same parameters.
		url = put(url, "BossID", bossID, false);
		url = put(url, "Game_cpID", cpID, false);
		url = put(url, "Game_Extend", extend, false);
		url = put(url, "Game_GameID", gameID, false);
		url = put(url, "game_notify_url", notifyUrl, false);
		url = put(url, "Game_UserID", userID, false);
		url = put(url, "OrderCode", orderCode, false);
		// The price goes out as a plain decimal string, e.g. 600 becomes "600".
		url = put(url, "price", "" + price, false);
		sign += key;
		sign=md5s(sign);
		url = url+"&sign=" + sign;

		System.out.println("url:" + url);
		String str = doSend(url);
		System.out.println("str:" + str);
		receiveString = str;// 结果串
		
		try {
			JSONObject jsonObject = new JSONObject(str);
			int value = jsonObject.getInt("Result");
			if (value == 0) {
				String des=jsonObject.getString("Description");
				// Succeeds only when Result is 0 and Description is exactly "success".
				result = des.equals("success");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取二维码
	 * 
	 * @param orderCode    订单号
	 * @param price      计费
	 * @param bossID      计费点
	 * @param notifyUrl      回调url
	 * @param payWay      支付通道
	 * @param skuName      商品描述
	 */
	
	public String getTwoDimensionCode(String orderCode, int price, String bossID,String notifyUrl,   String payWay,
			
			String skuName) {
		String imgUrl = "";
		sign = "";
		/*设置连接参数*/
		
		String actionUrl="getqrcode.ashx";
		String url = serverUrl+actionUrl;
		url=put( url, "BossID", bossID, false);
		url=put( url, "OrderCode", orderCode, false);
		url=put( url, "PayWay", payWay, false);
		// sku_name is the only value passed through encode, and its encoded form is used both in
		// the URL and in the signed text.
		url=put( url, "sku_name", skuName, true);
		
		sign+=key;
		sign=md5s(sign);
		url=url+"&sign="+sign;
		System.out.println("getTwoDimensionCode url:"+url);
		/* 连接发送并获取数据 */
		
		String str = doSend(url);
		System.out.println("getTwoDimensionCode str:"+str);
		receiveString = str;//结果串
		
		try{
			JSONObject jsonObject = new JSONObject(str);
			int value = jsonObject.getInt("Result");
			if (value == 0) {
				JSONObject description = new JSONObject(jsonObject.getString("Description"));
				imgUrl = description.getString("QRImgUrl");
				// Also stores the platform order id in PayScreen's static field as a side effect.
				PayScreen.heyouxiOrder = description.getString("PayOrderID");
			} else {
				imgUrl = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgUrl;
	}
	

	/**
	 * The first parameter is joined with '?' and later ones with '&'. Example: put(base +
	 * "GetOrderStatus.ashx", "OrderCode", "A1", false) gives "...GetOrderStatus.ashx?OrderCode=A1"
	 * and adds "A1" to sign.
	 */
	private String put(String url, String key2, String value, boolean isencode) {
		if (url.indexOf("?") == -1) {

			sign += isencode ? encode(value) : value;
			url = url+"?"+key2+"="+ (isencode ? encode(value) : value);
		} else {

			sign += isencode ? encode(value) : value;
			url = url+"&"+key2+"="+ (isencode ? encode(value) : value);
		}
		return url;
	}
	/**
	 * Set by doSend before the worker starts and read by run on that thread.
	 */
	public String sendUrl="";
	public void run() {
		receiveString = doSend_(sendUrl);
	}
	private String doSend(String url) {
		// Clearing first lets the poll loop tell a new reply from the previous one.
		receiveString = "";
		// Resets the retry budget that doSend_ counts through its recursion.
		sendNum = 0;
		sendUrl = url;
		Thread t = new Thread(this);
		t.start();
		int k=0;
		// 200 polls of 50 ms is about 10 seconds; if nothing arrives, the empty string is
		// returned.
		while(receiveString.equals("") && k<200){//等待请求结果，超过10秒则放弃
			k += 1;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return receiveString;
	}

	/**
	 * Counts attempts within one doSend; with the < 5 check below, attempts 1 through 5 run and
	 * the fifth does not recurse.
	 */
	private int sendNum = 0;

	/**
	 * 处理Http请求
	 * 
	 * @param url
	 *            请求的url地址
	 * @return 返回值为请求的结果
	 */
	private String doSend_(String url) {
		// Counting before the attempt means the recursion stops after five tries in total.
		sendNum += 1;
		String str = "";

		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			URL u = new URL(url);

			conn = (HttpURLConnection) u.openConnection();
			// A non-200 status leaves str empty, which triggers a retry below.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				
				// From here str is non-empty, so an exception while reading the body no longer
				// triggers a retry, and the caller receives this text, which does not parse as
				// JSON.
				str = "no null";

				is = conn.getInputStream();

				baos = new ByteArrayOutputStream();
				int ch;
				// 前4字节为内容长度
				byte[] len = new byte[4];
				// The body starts with a 4-byte length header, decoded by getInt.
				is.read(len, 0, 4);

				// Example: header bytes 0x2C, 0x01, 0x00, 0x00 give 300, so 300 more bytes are
				// read.
				int rlen = getInt(len);

				for (int i = 0; i < rlen; i++) {
					ch = is.read();
					baos.write(ch);
				}
				try {
					// The bytes are decoded with the platform default charset.
					str = new String(baos.toByteArray());
				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Empty means no 200 reply; another attempt is made while the shared budget allows.
		if (str == null || str.equals("")) {
			if (sendNum < 5) {
				str = doSend_(url);
			}
		}

		return str;
	}

	/**
	 * 字节数组转成int型数据
	 * 
	 * @param data
	 *            字节数组
	 * @return int
	 */
	private int getInt(byte[] data) {
		// Decodes little-endian: byte 0 is the lowest 8 bits. With 4 bytes, a top byte of 0x80 or
		// more gives a negative int, and doSend_'s read loop then reads nothing.
		if (data == null) {
			return -1;
		} else {
			int res = 0;
			for (int i = 0; i < data.length; i++) {
				// 无符号处理
				res |= ((data[i] & 0xff) << (i * 8));
			}
			return res;

		}
	}

	/**
	 * Reverses encode: digits between a pair of '|' are parsed as a decimal char code, and other
	 * characters are copied. Example: "|65||66|x" gives "ABx". On a bad number, the text decoded
	 * so far is returned.
	 */
	private String deCode(String str) {

		String rstr = "";
		String temp = "";
		boolean isStar = false;
		char[] ch = str.toCharArray();
		int tempInt = 0;
		try {
			for (int i = 0; i < ch.length; i++) {
				if (isStar) {
					if (ch[i] == '|') {
						isStar = false;
						tempInt = Integer.parseInt(temp);

						rstr += (char) tempInt;

						temp = "";
					} else {
						temp += ch[i];
					}
				} else {
					if (ch[i] == '|') {
						isStar = true;
						temp = "";
					} else {
						rstr += ch[i];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("decoding excption");

		}

		return rstr;
	}

	/**
	 * Wraps each char's code in pipes, e.g. "Ab" becomes "|65||98|"; an empty input gives "".
	 */
	private String encode(String s) {

		String ret = "";
		char[] ch = s.toCharArray();
		int[] changeInt = new int[ch.length];
		for (int i = 0; i < ch.length; i++) {

			changeInt[i] = ch[i];

			ret += "|" + changeInt[i] + "|";

		}
		return ret;
	}
	
	/**
	 * Returns the MD5 of the text's default-charset bytes as 32 uppercase hex digits; this is the
	 * form used for sign.
	 */
	public static String md5s(String plainText) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Maps the signed byte to 0 to 255, and values below 16 get a leading zero so
                // every byte yields two digits.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
           str =  buf.toString();
            str =str.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

	/**
	 * Same digest as md5s, but the hex is left in lowercase.
	 */
	public static String md5S(String plainText) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
           str =  buf.toString();
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

}
