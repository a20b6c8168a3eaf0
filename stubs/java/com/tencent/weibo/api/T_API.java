/*
 * Stand-in for Tencent Weibo's SDK: com.tencent.weibo.api.T_API (see OAuthClient).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.io.File;

public class T_API {

	public String add(OAuth oauth, String format, String content, String clientip) throws Exception {
		return OAuthClient.takePost(oauth, content, null);
	}

	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath) throws Exception {
		return OAuthClient.takePost(oauth, content, new File(picpath));
	}

	public String re_add(OAuth oauth, String format, String content, String clientip, String reid) throws Exception {
		return OAuthClient.takePost(oauth, content, null);
	}
}
