/*
 * Stand-in for Tencent Weibo's SDK: com.tencent.weibo.utils.Utils (see OAuthClient).
 */
package com.tencent.weibo.utils;

public class Utils {

	/** An IPv4 address as Android's WifiInfo gives it (low byte first), in dotted form. */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
