/*
 * Stand-in for Sina Weibo's Android SDK (com.weibo.net) and for the Weibo service behind it. It
 * sends nothing anywhere. A sign-in completes when the app's own flow reaches its callback: the
 * authorize page's redirect, which signIn gives as the service would after the user logs in, and
 * which carries a token issued for that login. A post is taken only with an issued token; the
 * stand-in keeps and prints the text and image it was given.
 */
package com.weibo.net;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubsocial.Post;

public class Weibo {

	public static final String SERVER = "https://api.weibo.example/2/";
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.example/oauth2/authorize";
	/** Error codes the stand-in gives, as assets/sina_error_code.txt names them. */
	public static final int ERROR_TOKEN_INVALID = 21332;
	public static final int ERROR_TEXT_TOO_LONG = 20012;

	/** Issued token to the uid that signed in, and uid to its screen name. */
	static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	static final Map<String, String> NAMES = new ConcurrentHashMap<String, String>();
	private static final List<Post> POSTS = new CopyOnWriteArrayList<Post>();
	private static Weibo instance;
	private static String appKey;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setupConsumerConfig(String consumerKey, String consumerSecret) {
		appKey = consumerKey;
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.getToken() != null && TOKENS.containsKey(accessToken.getToken());
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The user signs in on the authorize page that the app loaded: gives the page's redirect to
	 * the app's redirect_uri, with a new token for that user.
	 */
	public static String signIn(String authorizeUrl, String screenName) {
		Uri uri = Uri.parse(authorizeUrl);
		String uid = String.valueOf(1000000 + NAMES.size());
		NAMES.put(uid, screenName);
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, uid);
		return uri.getQueryParameter("redirect_uri") + "#access_token=" + token
				+ "&expires_in=86400&remind_in=86400&uid=" + uid;
	}

	/** The uid a token was issued to; throws the service's error for any other token. */
	public static String checkToken(String token) throws WeiboException {
		String uid = token == null ? null : TOKENS.get(token);
		if (uid == null) {
			throw new WeiboException("invalid_access_token", ERROR_TOKEN_INVALID);
		}
		return uid;
	}

	public static String nameOf(String uid) {
		return NAMES.get(uid);
	}

	public static String takePost(String token, String text, File image) throws WeiboException {
		String uid = checkToken(token);
		if (text == null || text.length() > 140) {
			throw new WeiboException("text too long", ERROR_TEXT_TOO_LONG);
		}
		POSTS.add(new Post("Sina", NAMES.get(uid), text, image));
		return "{\"id\":" + POSTS.size() + ",\"text\":" + org.json.JSONObject.quote(text) + "}";
	}

	public static List<Post> getPosts() {
		return POSTS;
	}

	/**
	 * statuses/update.json and statuses/upload.json, as the app posts them.
	 */
	public String request(Context context, String url, WeiboParameters params, String method, AccessToken token)
			throws WeiboException {
		String pic = params.getValue("pic");
		return takePost(token == null ? null : token.getToken(), params.getValue("status"),
				pic == null ? null : new File(pic));
	}
}
