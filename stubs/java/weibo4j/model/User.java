/*
 * Stand-in for Sina's weibo4j library: weibo4j.model.User (see com.weibo.net.Weibo).
 */
package weibo4j.model;

public class User {

	private final String screenName;

	public User(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}
}
