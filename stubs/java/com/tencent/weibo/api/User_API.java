/*
 * Stand-in for Tencent Weibo's SDK: com.tencent.weibo.api.User_API (see OAuthClient).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import org.json.JSONObject;

public class User_API {

	/** {"data":{"nick": the name that signed in}}. */
	public String info(OAuth oauth, String format) throws Exception {
		JSONObject data = new JSONObject().put("nick", OAuthClient.checkToken(oauth));
		return new JSONObject().put("ret", 0).put("data", data).toString();
	}
}
