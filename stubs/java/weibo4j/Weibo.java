/*
 * Stand-in for Sina's weibo4j library (see com.weibo.net.Weibo, which holds the service's
 * state): the token the next calls are made with.
 */
package weibo4j;

public class Weibo {

	static volatile String token;

	public void setToken(String token) {
		Weibo.token = token;
	}
}
