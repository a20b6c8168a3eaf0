/*
 * What the social-network stand-ins (com.weibo.net, com.tencent.weibo, com.renren.api.connect.android)
 * keep of a post they took: who posted, the text and the image. Making one prints it.
 */
package stubsocial;

import java.io.File;

public class Post {

	public final String user;
	public final String text;
	public final File image;

	public Post(String network, String user, String text, File image) {
		this.user = user;
		this.text = text;
		this.image = image;
		System.out.println(network + " stand-in took a post from " + user + ": " + text
				+ (image == null ? "" : " [" + image + "]"));
	}
}
