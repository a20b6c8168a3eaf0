/*
 * Stand-in for Sina's weibo4j library: weibo4j.Users (see com.weibo.net.Weibo).
 */
package weibo4j;

import weibo4j.model.User;

public class Users {

	public User showUserById(String uid) throws Exception {
		com.weibo.net.Weibo.checkToken(Weibo.token);
		return new User(com.weibo.net.Weibo.nameOf(uid));
	}
}
