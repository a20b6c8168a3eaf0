/*
 * Stand-in for RenRen's Connect SDK: com.renren.api.connect.android.Util (see Renren). openUrl
 * answers the session-key exchange the app posts: an issued access token gets a new session.
 */
package com.renren.api.connect.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class Util {

	public static String openUrl(String url, String method, Bundle params) {
		try {
			Long uid = Renren.ACCESS_TOKENS.get(String.valueOf(params.getString("oauth_token")));
			if (uid == null) {
				return new JSONObject().put("error", "invalid_token").toString();
			}
			String sessionKey = UUID.randomUUID().toString().replace("-", "");
			Renren.SESSIONS.put(sessionKey, uid);
			JSONObject token = new JSONObject().put("session_key", sessionKey)
					.put("session_secret", UUID.randomUUID().toString().replace("-", ""));
			return new JSONObject().put("renren_token", token).put("user", new JSONObject().put("id", uid)).toString();
		} catch (Exception e) {
			return "{\"error\":\"" + e + "\"}";
		}
	}

	/**
	 * Empty in this stub, unlike the SDK, which clears the cookies kept by its login web view.
	 */
	public static void clearCookies(Context context) {
	}

	public static void logger(String message) {
		Log.d("Renren", String.valueOf(message));
	}
}
