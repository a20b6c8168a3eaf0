/*
 * Stand-in for Sina's weibo4j library: weibo4j.Account (see com.weibo.net.Weibo).
 */
package weibo4j;

import com.weibo.net.WeiboException;

import weibo4j.org.json.JSONObject;

public class Account {

	/** {"uid": the uid the token was issued to}. */
	public JSONObject getUid() throws Exception {
		JSONObject json = new JSONObject("{}");
		json.put("uid", com.weibo.net.Weibo.checkToken(Weibo.token));
		return json;
	}
}
