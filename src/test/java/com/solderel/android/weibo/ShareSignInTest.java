package com.solderel.android.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.renren.api.connect.android.Renren;
import com.tencent.weibo.utils.OAuthClient;
import com.velririx.android.ndnet.AppRule;
import com.velririx.android.preference.NDViewSPManager;
import com.weibo.net.Weibo;

/**
 * Each network refuses a post without a token, and takes it once the app's own sign-in flow has
 * reached its callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareSignInTest {

	private Activity activity;
	private EditText text;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NDViewSPManager.getInstance().init(activity);
		text = new EditText(activity);
		text.setText("一条新闻");
	}

	/** The page the sign-in dialog loaded, once it has. */
	private String authorizePage(final Share share) throws Exception {
		AppRule.waitFor(() -> share.oauthWebView != null && shadowOf(share.oauthWebView).getLastLoadedUrl() != null);
		return shadowOf(share.oauthWebView).getLastLoadedUrl();
	}

	private void redirect(Share share, String url) {
		shadowOf(share.oauthWebView).getWebViewClient().shouldOverrideUrlLoading(share.oauthWebView, url);
	}

	@Test
	public void sinaTakesAPostOnlyAfterSignIn() throws Exception {
		final SinaWeiBoAuthor sina = SinaWeiBoAuthor.getInstance();
		sina.setContext(activity);
		assertFalse(sina.share(text, null, null));
		assertTrue(Weibo.getPosts().isEmpty());

		assertFalse(sina.author(null));
		redirect(sina, Weibo.signIn(authorizePage(sina), "新浪读者"));
		assertTrue(sina.isAutored());
		AppRule.waitFor(() -> "新浪读者".equals(sina.getUsername()));

		assertTrue(sina.share(text, null, null));
		assertEquals("新浪读者", Weibo.getPosts().get(0).user);
		assertEquals("一条新闻", Weibo.getPosts().get(0).text);
	}

	@Test
	public void tencentTakesAPostOnlyAfterSignIn() throws Exception {
		final TencentWeibo tencent = TencentWeibo.getInstance();
		tencent.setContext(activity);
		assertFalse(tencent.share(text, null, null));
		assertTrue(OAuthClient.getPosts().isEmpty());

		assertFalse(tencent.author(null));
		String requestToken = Uri.parse(authorizePage(tencent)).getQueryParameter("oauth_token");
		assertNotNull(requestToken);
		redirect(tencent, OAuthClient.signIn(requestToken, "腾讯读者"));
		AppRule.waitFor(() -> "腾讯读者".equals(tencent.getUsername()));
		assertTrue(tencent.isAutored());

		assertTrue(tencent.share(text, null, null));
		assertEquals("腾讯读者", OAuthClient.getPosts().get(0).user);
		assertEquals("一条新闻", OAuthClient.getPosts().get(0).text);
	}

	@Test
	public void renrenTakesAPostOnlyAfterSignIn() throws Exception {
		final RenRenShare renren = RenRenShare.getInstance();
		renren.setContext(activity);
		assertFalse(renren.share(text, null, null));
		assertTrue(Renren.getPosts().isEmpty());

		assertFalse(renren.author(null));
		Renren.signIn("人人读者");
		AppRule.waitFor(() -> renren.isAutored() && "人人读者".equals(renren.getUsername()));

		assertTrue(renren.share(text, null, null));
		assertEquals("人人读者", Renren.getPosts().get(0).user);
		assertEquals("一条新闻", Renren.getPosts().get(0).text);
	}
}
