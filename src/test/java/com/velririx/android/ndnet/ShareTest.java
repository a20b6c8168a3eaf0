/*
 * Covers sharing an article to three social networks and binding accounts from settings, using the
 * Weibo, OAuthClient and Renren classes. Those classes record every post and build the sign-in
 * redirects the tests replay. article() waits until the first item's cover is on disk, because a
 * share attaches that file; share() then taps the share button and a network in the popup. For the
 * Weibo and OAuthClient networks the app shows an AuthorDialog holding a WebView. Signing in means
 * passing the redirect URL to that WebView's client. Authorization lives in singletons such as
 * SinaWeiBoAuthor and TencentWeibo, so a later share in the same test, or on a new main screen,
 * finds the account still bound.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renren.api.connect.android.Renren;
import com.solderel.android.ndnet.R;
import com.solderel.android.weibo.SinaWeiBoAuthor;
import com.solderel.android.weibo.TencentWeibo;
import com.solderel.android.weibo.ui.ShareDialog;
import com.tencent.weibo.utils.OAuthClient;
import com.velririx.android.ui.button.ChangeButton;
import com.weibo.net.Weibo;

import stubsocial.Post;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public AppRule app = new AppRule();

	/** Opens the first article, with its cover downloaded, and returns the main screen. */
	static NDNetActivity article() throws Exception {
		NDNetActivity main = AppRule.start();
		NDNetContentFragment page = AppRule.loaded(main, 1);
		final File cover = new File(page.dataList.get(0).getCover_image_local_path());
		// Waiting for the file keeps the share from starting before the image it attaches has been
		// written.
		AppRule.waitFor(() -> cover.exists());
		ArticleTest.open(main, page, "城市轨道交通新线路今日开通");
		return main;
	}

	/** Taps share and a network in the share popup. */
	static void share(NDNetActivity main, int network) {
		main.findViewById(R.id.browser_btn_share).performClick();
		// The network buttons sit in sharePopupMenu's content view, not in the activity layout, so
		// they are looked up there.
		main.sharePopupMenu.getContentView().findViewById(network).performClick();
	}

	/** The sign-in page that the app loaded, once it has. */
	static WebView signInPage() throws Exception {
		// The AuthorDialog can appear before its WebView has loaded anything. Waiting for a last
		// loaded URL gives the sign-in helpers something to build the redirect from.
		AppRule.waitFor(() -> signInDialog() != null
				&& shadowOf((WebView) signInDialog().findViewById(R.id.ndview_share_author_webview)).getLastLoadedUrl() != null);
		return (WebView) signInDialog().findViewById(R.id.ndview_share_author_webview);
	}

	private static Dialog signInDialog() {
		// Searches newest first and skips dismissed dialogs, because AuthorDialogs from earlier
		// sign-ins stay in the shown list.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (dialog instanceof com.solderel.android.weibo.AuthorDialog && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	/** The user signs in to Sina on the page the app opened. */
	static void signInToSina(String name) throws Exception {
		WebView page = signInPage();
		// The redirect is built from the URL the app loaded and stands for the named user
		// accepting. Passing it to the app's WebViewClient makes the app complete the
		// authorization.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Weibo.signIn(shadowOf(page).getLastLoadedUrl(), name));
	}

	static void signInToTencent(String name) throws Exception {
		WebView page = signInPage();
		// The request token comes from the oauth_token parameter of the page the app opened, so
		// the redirect matches the app's own pending request.
		String requestToken = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, OAuthClient.signIn(requestToken, name));
	}

	static ShareDialog shareDialog() throws Exception {
		AppRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	static EditText text(ShareDialog dialog) {
		return (EditText) dialog.findViewById(com.solderel.android.weibo.R.id.share_msg_edit_text);
	}

	@Test
	public void eachNetworkSignsInThenTakesTheEditedTextAndTheCover() throws Exception {
		NDNetActivity main = article();
		share(main, com.velririx.android.R.id.sina);
		signInToSina("新浪读者");
		ShareDialog dialog = shareDialog();
		// The prefilled text opens with the title in brackets and ends with the source and the
		// article link.
		assertTrue(text(dialog).getText().toString().startsWith("【城市轨道交通新线路今日开通】"));
		assertTrue(text(dialog).getText().toString().endsWith("来自新华报道-http://api.news.example/news/1001.html"));
		// The user's edit replaces the prefilled text, and the post must carry the edited text.
		text(dialog).setText("值得一读：城市轨道交通新线路今日开通");
		dialog.findViewById(com.solderel.android.weibo.R.id.share_edit_send).performClick();
		AppRule.waitFor(() -> "新浪微博分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		Post post = Weibo.getPosts().get(Weibo.getPosts().size() - 1);
		assertEquals("新浪读者", post.user);
		assertEquals("值得一读：城市轨道交通新线路今日开通", post.text);
		// The posted image is the cover file at its local path.
		assertEquals(main.getSharedData().getCover_image_local_path(), post.image.getPath());

		share(main, com.velririx.android.R.id.tencent);
		signInToTencent("腾讯读者");
		dialog = shareDialog();
		dialog.findViewById(com.solderel.android.weibo.R.id.share_edit_send).performClick();
		AppRule.waitFor(() -> "腾讯微博分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("腾讯读者", OAuthClient.getPosts().get(OAuthClient.getPosts().size() - 1).user);

		share(main, com.velririx.android.R.id.renren);
		// This network is signed in by a direct call rather than through a sign-in page.
		Renren.signIn("人人读者");
		dialog = shareDialog();
		dialog.findViewById(com.solderel.android.weibo.R.id.share_edit_send).performClick();
		AppRule.waitFor(() -> "人人网分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		Post renren = Renren.getPosts().get(Renren.getPosts().size() - 1);
		assertEquals("人人读者", renren.user);
		assertNotNull(renren.image);
	}

	@Test
	public void alsoShareToPostsToBothAndTooLongSendsNothing() throws Exception {
		NDNetActivity main = article();
		share(main, com.velririx.android.R.id.sina);
		signInToSina("甲");
		// Closing the dialog leaves this network bound without posting, so the next network's
		// dialog can offer to post here too.
		shareDialog().findViewById(com.solderel.android.weibo.R.id.share_edit_close).performClick();
		share(main, com.velririx.android.R.id.tencent);
		signInToTencent("乙");

		ShareDialog dialog = shareDialog();
		// The checkbox for the bound network is enabled; the one for the unbound network is
		// disabled and drawn in a different text colour.
		CheckBox alsoSina = (CheckBox) dialog.findViewById(com.solderel.android.weibo.R.id.public_msg_one);
		assertTrue(alsoSina.isEnabled());
		CheckBox alsoRenren = (CheckBox) dialog.findViewById(com.solderel.android.weibo.R.id.public_msg_two);
		assertFalse(alsoRenren.isEnabled());
		assertTrue(alsoSina.getCurrentTextColor() != alsoRenren.getCurrentTextColor());
		alsoSina.setChecked(true);
		int sina = Weibo.getPosts().size(), tencent = OAuthClient.getPosts().size();
		dialog.findViewById(com.solderel.android.weibo.R.id.share_edit_send).performClick();
		// Both results arrive in one toast joined by a newline, so the wait is for a toast that
		// contains a line break.
		AppRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("腾讯微博分享成功！"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("新浪微博分享成功！"));
		assertEquals(sina + 1, Weibo.getPosts().size());
		assertEquals(tencent + 1, OAuthClient.getPosts().size());

		share(main, com.velririx.android.R.id.sina);
		dialog = shareDialog();
		StringBuilder longText = new StringBuilder();
		// 15 repeats of a 10-character string make 150 characters, which is 10 over the 140 limit,
		// hence "-10" in red.
		for (int i = 0; i < 15; i++) {
			longText.append("一二三四五六七八九十");
		}
		text(dialog).setText(longText);
		TextView counter = (TextView) dialog.findViewById(com.solderel.android.weibo.R.id.share_msg_text_size);
		assertEquals("-10字", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		// Sending over the limit opens an alert instead of posting, so the post count stays at
		// sina + 1.
		dialog.findViewById(com.solderel.android.weibo.R.id.share_edit_send).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("微博发送内容不能超过140个文字", shadowOf(alert).getMessage().toString());
		assertEquals(sina + 1, Weibo.getPosts().size());
	}

	@Test
	public void settingsSwitchesBindAndUnbindAccounts() throws Exception {
		NDNetActivity main = AppRule.start();
		Dialog settings = SettingsTest.settings(main);
		ChangeButton sina = (ChangeButton) settings.findViewById(R.id.ndbookreader_settings_sinaweibo);
		sina.performClick();
		signInToSina("绑定用户");
		// The first child of the ChangeButton shows the bound account name.
		AppRule.waitFor(() -> "绑定用户".equals(((TextView) sina.getChildAt(0)).getText().toString()));
		assertTrue(SinaWeiBoAuthor.getInstance().isAuthorized());

		// The sign-in dialog covered settings, so the test waits for settings to show again before
		// the next tap.
		AppRule.waitFor(() -> settings.isShowing());
		// Tapping a bound switch unbinds at once, with no sign-in page, and clears the name.
		sina.performClick();
		assertFalse(SinaWeiBoAuthor.getInstance().isAuthorized());
		assertEquals("", ((TextView) sina.getChildAt(0)).getText().toString());

		sina.performClick();
		signInToSina("再次绑定");
		AppRule.waitFor(() -> SinaWeiBoAuthor.getInstance().isAuthorized());
		// A new main screen still shows the name, because authorization outlives the activity.
		NDNetActivity again = AppRule.start();
		ChangeButton after = (ChangeButton) SettingsTest.settings(again).findViewById(R.id.ndbookreader_settings_sinaweibo);
		assertEquals("再次绑定", ((TextView) after.getChildAt(0)).getText().toString());
		assertTrue(SinaWeiBoAuthor.getInstance().isAuthorized());
	}

	@Test
	public void signInPagesLoadAndARefusedTencentSignInBindsNothing() throws Exception {
		NDNetActivity main = AppRule.start();
		Dialog settings = SettingsTest.settings(main);
		settings.findViewById(R.id.ndbookreader_settings_tencentweibo).performClick();
		WebView page = signInPage();
		// A URL that is not the callback is left to the WebView, so shouldOverrideUrlLoading
		// returns false.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://open.t.qq.example/login"));
		String requestToken = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token");
		// Swaps the verifier in a valid redirect, so the token exchange is refused and the app
		// shows the failure toast.
		String refused = OAuthClient.signIn(requestToken, "丙").replaceAll("oauth_verifier=.*", "oauth_verifier=wrong");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, refused);
		AppRule.waitFor(() -> "授权失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The sleep and the main-looper idle let any late callback run before the test checks that
		// nothing got bound.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TencentWeibo.getInstance().isAuthorized());
	}

	/** The launcher's account store, as the account broadcast tells the app to read it. */
	public static class Accounts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String[] columns = { "SINA_WEIBO_OAUTHTOKEN", "SINA_WEIBO_OAUTHTOKENSECRET", "SINA_WEIBO_APIKEY",
					"SINA_WEIBO_SECURITYKEY", "SINA_WEIBO_ACCOUNT", "TENCENT_WEIBO_OAUTHTOKEN", "TENCENT_WEIBO_OAUTHTOKENSECRET",
					"TENCENT_WEIBO_APIKEY", "TENCENT_WEIBO_SECURITYKEY", "TENCENT_WEIBO_ACCOUNT", "RENREN_SESSIONKEY",
					"RENREN_SESSIONSECRET", "RENREN_APIKEY", "RENREN_SECRET", "RENREN_ACCOUNT", "RENREN_APPID" };
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "launcher-token", "86400", "key", "secret", "桌面用户", "", "", "", "", "", "", "", "", "", "", "" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theAccountBroadcastSyncsTheAccounts() throws Exception {
		AppRule.start();
		// The provider is registered under the authority the broadcast makes the app read, before
		// the broadcast is sent. The app then copies that network's token and account name into
		// SinaWeiBoAuthor.
		Robolectric.setupContentProvider(Accounts.class, "com.velririx.flag.cp_accounts");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velririx.flag.update.account.info.action"));
		AppRule.waitFor(() -> "桌面用户".equals(SinaWeiBoAuthor.getInstance().getUsername()));
		assertEquals("launcher-token", SinaWeiBoAuthor.getInstance().getToken());
	}
}
