/*
 * Stand-in for Sina's weibo4j library: weibo4j.Timeline (see com.weibo.net.Weibo). A repost is
 * taken as a post of its text.
 */
package weibo4j;

public class Timeline {

	public void Repost(String id, String status, int isComment) throws Exception {
		com.weibo.net.Weibo.takePost(Weibo.token, status, null);
	}
}
