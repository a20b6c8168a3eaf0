/*
 * Stand-in for Sina Weibo's Android SDK: com.weibo.net.Utility (see Weibo).
 */
package com.weibo.net;

import android.net.Uri;

public class Utility {

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
	}

	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) {
				query.append('&');
			}
			query.append(Uri.encode(parameters.getKey(i))).append('=').append(Uri.encode(parameters.getValue(i)));
		}
		return query.toString();
	}
}
