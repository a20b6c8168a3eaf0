/*
 * Stand-in for Tencent Weibo's SDK (com.tencent.weibo.*) and for the service behind it; it sends
 * nothing anywhere. OAuth 1.0 as the app runs it: a request token, the authorize page, whose
 * redirect to the app's callback signIn gives as the service would after the user logs in (with
 * an OAuth verifier), then the access token traded for that verifier. Posts are taken only with
 * an access token so issued; the stand-in keeps and prints what it was given.
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubsocial.Post;

public class OAuthClient {

	private static final Map<String, String> REQUEST_CALLBACKS = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> VERIFIERS = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> SIGNED_IN = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> ACCESS = new ConcurrentHashMap<String, String>();
	private static final List<Post> POSTS = new CopyOnWriteArrayList<Post>();

	public void requestToken(OAuth oauth) {
		String requestToken = UUID.randomUUID().toString().replace("-", "");
		REQUEST_CALLBACKS.put(requestToken, oauth.getOauth_callback());
		oauth.setOauth_token(requestToken);
	}

	/**
	 * The user signs in on the authorize page for this request token: gives the page's redirect
	 * to the app's callback.
	 */
	public static String signIn(String requestToken, String nick) {
		String verifier = UUID.randomUUID().toString().substring(0, 8);
		VERIFIERS.put(requestToken, verifier);
		SIGNED_IN.put(requestToken, nick);
		return REQUEST_CALLBACKS.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier;
	}

	public void accessToken(OAuth oauth) throws Exception {
		String requestToken = oauth.getOauth_token();
		String verifier = requestToken == null ? null : VERIFIERS.remove(requestToken);
		if (verifier == null || !verifier.equals(oauth.getOauth_verifier())) {
			throw new Exception("oauth_verifier refused");
		}
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		ACCESS.put(accessToken, SIGNED_IN.remove(requestToken));
		oauth.setOauth_token(accessToken);
		oauth.setOauth_token_secret(UUID.randomUUID().toString().replace("-", ""));
	}

	/** The nick an access token was issued to. */
	public static String checkToken(OAuth oauth) throws Exception {
		String nick = oauth == null || oauth.getOauth_token() == null ? null : ACCESS.get(oauth.getOauth_token());
		if (nick == null) {
			throw new Exception("access token refused");
		}
		return nick;
	}

	public static String takePost(OAuth oauth, String text, File image) throws Exception {
		String nick = checkToken(oauth);
		POSTS.add(new Post("Tencent", nick, text, image));
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}

	public static List<Post> getPosts() {
		return POSTS;
	}
}
