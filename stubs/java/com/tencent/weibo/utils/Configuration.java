/*
 * Stand-in for Tencent Weibo's SDK: com.tencent.weibo.utils.Configuration (see OAuthClient).
 */
package com.tencent.weibo.utils;

public class Configuration {

	public static String wifiIp = "127.0.0.1";
}
