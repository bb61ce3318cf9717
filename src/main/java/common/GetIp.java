/*
 * Resolves a host name through InetAddress; any failure, not only an unknown host, is printed and
 * the name is returned unchanged.
 */
package common;

import java.net.InetAddress;

/**
 * 域名解析
 */
public class GetIp {
	//返回域名的IP地址，解析不到时返回域名本身
	public String get(String domain) {
		try {
			return InetAddress.getByName(domain).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domain;
	}
}
