/*
 * Stand-in for RenRen's Connect SDK (com.renren.api.connect.android.*) and for the service behind
 * it; it sends nothing anywhere. authorize waits for the user's login, which signIn completes as
 * the SDK's own login page would: the app's RenrenAuthListener gets an access token issued for
 * that login. The token is traded for a session (Util.openUrl), which the SDK reads back from its
 * renren_sdk_config preferences; status and photo posts are taken only with such a session, and
 * the stand-in keeps and prints what it was given.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubsocial.Post;

public class Renren {

	static final Map<String, Long> ACCESS_TOKENS = new ConcurrentHashMap<String, Long>();
	static final Map<String, Long> SESSIONS = new ConcurrentHashMap<String, Long>();
	private static final Map<Long, String> NAMES = new ConcurrentHashMap<Long, String>();
	private static final List<Post> POSTS = new CopyOnWriteArrayList<Post>();
	private static RenrenAuthListener pendingLogin;

	private final String sessionKey;

	/**
	 * apiKey, secret and appId are ignored in this stub, unlike the SDK, whose constructor keeps
	 * them for its requests.
	 */
	public Renren(String apiKey, String secret, String appId, Context context) {
		sessionKey = context.getSharedPreferences("renren_sdk_config", Context.MODE_PRIVATE)
				.getString("renren_sdk_config_prop_session_key", null);
	}

	public void authorize(Activity activity, RenrenAuthListener listener) {
		pendingLogin = listener;
	}

	/**
	 * The user logs in on the SDK's page that authorize opened: the app's listener gets a new
	 * access token for that user.
	 */
	public static void signIn(String name) {
		long uid = 2000000L + NAMES.size();
		NAMES.put(uid, name);
		String token = UUID.randomUUID().toString().replace("-", "");
		ACCESS_TOKENS.put(token, uid);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		RenrenAuthListener listener = pendingLogin;
		pendingLogin = null;
		listener.onComplete(values);
	}

	public long getCurrentUid() throws RenrenException {
		Long uid = sessionKey == null ? null : SESSIONS.get(sessionKey);
		if (uid == null) {
			throw new RenrenException(2002, "session key refused", "");
		}
		return uid;
	}

	public void logout(Context context) {
		if (sessionKey != null) {
			SESSIONS.remove(sessionKey);
		}
	}

	public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param) throws RenrenException {
		getCurrentUid();
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		for (String uid : param.getUids()) {
			String name = NAMES.get(Long.valueOf(uid));
			if (name != null) {
				users.add(new UserInfo(name));
			}
		}
		return new UsersGetInfoResponseBean(users);
	}

	public String takePost(String text, File image) throws RenrenException {
		String name = NAMES.get(getCurrentUid());
		POSTS.add(new Post("RenRen", name, text, image));
		return String.valueOf(POSTS.size());
	}

	public static List<Post> getPosts() {
		return POSTS;
	}
}
