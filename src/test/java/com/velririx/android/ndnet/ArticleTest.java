/*
 * Checks the article browser of a channel page: opening an article from the list, swiping to the
 * next and previous ones, the font size, tapping a photo and retrying a failed fetch. Every test
 * starts the app through AppRule and uses channel page 1, since page 0 holds the favourites. The
 * helpers find item views by their DataItem tag, tap them with a down and an up touch, and read
 * the article as the HTML last loaded into the shown web view. FavouritesTest and AppStart reuse
 * them.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solderel.android.ndnet.R;
import com.velririx.android.Views;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.SingleTapLinearLayout;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Rule
	public AppRule app = new AppRule();

	/** The typeset item views of a page's list that show a DataItem. */
	static List<View> items(View root) {
		// Only shown items count, so rows of pages off screen are left out.
		return Views.all(root, view -> view instanceof SingleTapLinearLayout && view.getTag() instanceof DataItem && view.isShown());
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A tap needs a down and an up event sharing one down time; 5, 5 is in the view's own
		// coordinates, and 50 ms apart keeps it well short of a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The HTML that the article page's web view was given. */
	static String shownArticle(NDNetContentFragment page) {
		WebView view = shownWebView(page);
		// Robolectric's shadow records the data last passed to loadDataWithBaseURL, so this is the
		// HTML as the app built it, not anything rendered.
		return view == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** The web view of the article page the browser shows. */
	static WebView shownWebView(NDNetContentFragment page) {
		View selected = page.browserFlingGallery.getSelectedItemView();
		// With no selected gallery item the whole page is searched; a web view counts only if
		// shown and already loaded, so null means no article is showing yet.
		return (WebView) Views.first(selected == null ? page.getView() : selected, view -> view instanceof WebView
				&& view.isShown() && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null);
	}

	/** Taps the list item with this title and waits for its article to show. */
	static String open(NDNetActivity main, final NDNetContentFragment page, final String title) throws Exception {
		AppRule.waitFor(() -> !items(page.getView()).isEmpty());
		for (View item : items(page.getView())) {
			// Titles are matched exactly against each item's DataItem tag.
			if (((DataItem) item.getTag()).getTitle().equals(title)) {
				tap(item);
				// Waiting for the title inside an h1 makes sure the article shown is the one
				// tapped, not one left from before.
				AppRule.waitFor(() -> shownArticle(page) != null && shownArticle(page).contains("<h1>" + title + "</h1>"));
				return shownArticle(page);
			}
		}
		// The message gives how many items were on show, to tell an empty list from a wrong title.
		throw new AssertionError("no item " + title + " in " + items(page.getView()).size());
	}

	@Test
	public void tappingAnItemOpensThatArticle() throws Exception {
		NDNetActivity main = AppRule.start();
		NDNetContentFragment page = AppRule.loaded(main, 1);
		String html = open(main, page, "城市轨道交通新线路今日开通");
		// The top bar's switcher shows its second child while an article is open and its first
		// again after back.
		assertEquals(1, ((ViewSwitcher) main.findViewById(R.id.top_title_switch)).getDisplayedChild());
		assertEquals("要  闻", ((TextView) main.findViewById(R.id.browser_title_channel)).getText().toString());
		assertTrue(html, html.contains("<h1>城市轨道交通新线路今日开通</h1>"));
		assertTrue(html.contains("新华报道"));
		assertTrue(html.contains("城市轨道交通新线路今日开通。记者从有关方面获悉"));
		// The photo starts as a loading placeholder inside a centred image block.
		assertTrue(html.contains("<div class='image_center' style='height:inherit'><div class='image_loading'"));
		// The activity's shared data is set to the open article.
		assertEquals("城市轨道交通新线路今日开通", main.getSharedData().getTitle());

		main.onBackPressed();
		assertEquals(0, ((ViewSwitcher) main.findViewById(R.id.top_title_switch)).getDisplayedChild());
		// A second article after back checks that the browser opens a new item and not the first
		// one again.
		String further = open(main, page, "气象部门发布寒潮蓝色预警");
		assertTrue(further.contains("气象部门发布寒潮蓝色预警。记者从有关方面获悉"));
		assertEquals("气象部门发布寒潮蓝色预警", main.getSharedData().getTitle());
	}

	/** The caption that the first article's photo has. */
	static final String CAPTION = "<p>&nbsp;&nbsp;&nbsp;&nbsp;城市轨道交通新线路今日开通</p>";

	/** How often a part occurs in a text. */
	static int count(String text, String part) {
		// Limit -1 keeps trailing empty strings, so a part at the very end still counts:
		// count("abab", "ab") splits into three empty strings and gives 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void anArticlesPhotoShowsOnceWhenReadAgainAfterARefresh() throws Exception {
		NDNetActivity main = AppRule.start();
		String first = open(main, AppRule.loaded(main, 1), "城市轨道交通新线路今日开通");
		assertEquals(1, count(first, CAPTION));
		main.onBackPressed();
		// The refresh reloads the list, and the same article read again must not gain a second
		// copy of its photo and caption.
		main.findViewById(R.id.btn_refresh).performClick();
		String again = open(main, AppRule.loaded(main, 1), "城市轨道交通新线路今日开通");
		assertEquals(1, count(again, CAPTION));
		// Photo references are compared with the first reading rather than with a fixed number.
		assertEquals(count(first, "photo-1001.png"), count(again, "photo-1001.png"));
	}

	@Test
	public void swipingShowsTheNextAndPreviousArticles() throws Exception {
		NDNetActivity main = AppRule.start();
		final NDNetContentFragment page = AppRule.loaded(main, 1);
		open(main, page, "城市轨道交通新线路今日开通");
		// Kept to check that the swipe moves exactly one item on.
		final int first = page.browserFlingGallery.getSelectedItemPosition();
		// Scrolled to its end, the article shows the banner that points to the next one.
		shownWebView(page).scrollTo(0, 10);
		// The direction banner is in the selected item's view, and its text is waited for once the
		// scroll reaches the end.
		AppRule.waitFor(() -> "下一篇".equals(((TextView) page.browserFlingGallery.getSelectedItemView()
				.findViewById(R.id.broswer_direction_title)).getText().toString()));
		page.browserFlingGallery.moveNext();
		AppRule.waitFor(() -> page.browserFlingGallery.getSelectedItemPosition() == first + 1
				&& shownArticle(page) != null && !shownArticle(page).contains("城市轨道交通新线路今日开通"));
		// The next title is read from the shared data, since the test doesn't fix which article
		// follows.
		String next = main.getSharedData().getTitle();
		assertTrue(shownArticle(page).contains("<h1>" + next + "</h1>"));
		page.browserFlingGallery.movePrevious();
		AppRule.waitFor(() -> shownArticle(page) != null && shownArticle(page).contains("<h1>城市轨道交通新线路今日开通</h1>"));
		assertEquals("城市轨道交通新线路今日开通", main.getSharedData().getTitle());
	}

	@Test
	public void theFontSizeChangesTheArticleAndIsKept() throws Exception {
		NDNetActivity main = AppRule.start();
		final NDNetContentFragment page = AppRule.loaded(main, 1);
		open(main, page, "城市轨道交通新线路今日开通");
		main.findViewById(R.id.browser_btn_typeface).performClick();
		assertTrue(main.typefacePopupWindow.isShowing());
		main.typefacePopupWindow.getContentView().findViewById(com.velririx.android.R.id.typeface_font_bigger).performClick();
		// One step bigger takes the web view's default font size to 30.
		AppRule.waitFor(() -> shownWebView(page).getSettings().getDefaultFontSize() == 30);
		// The size is kept in the app's preferences as a float, compared with no tolerance.
		assertEquals(30f, com.velririx.android.preference.NDViewSPManager.getInstance().getFloat("_SHARED_PREFERENCE_TEXT_SIZE", 0), 0);

		// Back closes the popup first, then the article, then the app.
		main.onBackPressed();
		// The article is still open after the first back.
		assertTrue(page.isShowContent);
		main.onBackPressed();
		assertEquals(0, ((ViewSwitcher) main.findViewById(R.id.top_title_switch)).getDisplayedChild());
		open(main, page, "气象部门发布寒潮蓝色预警");
		// The kept size applies to an article opened later.
		assertEquals(30, shownWebView(page).getSettings().getDefaultFontSize());
		main.onBackPressed();
		main.onBackPressed();
		// With the article closed, back leaves the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void tappingAPhotoOpensTheImageViewer() throws Exception {
		NDNetActivity main = AppRule.start();
		NDNetContentFragment page = AppRule.loaded(main, 1);
		open(main, page, "城市轨道交通新线路今日开通");
		// The page's script reaches the app through the interface registered as "android".
		Object bridge = shadowOf(shownWebView(page)).getJavascriptInterface("android");
		java.lang.reflect.Method singleClick = bridge.getClass().getMethod("singleClick", String.class);
		// Android exposes to a page's script only methods with this annotation, so it is checked
		// before the method is called directly.
		assertTrue(singleClick.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		singleClick.invoke(bridge, "http://pics.newsportal.example/images/photo-1001.png");
		// The viewer opens as a dialog, found as Robolectric's latest one.
		AppRule.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.velririx.android.ui.dialog.NDHDImageDialog);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anArticleThatCantBeFetchedRetries() throws Exception {
		NDNetActivity main = AppRule.start();
		final NDNetContentFragment page = AppRule.loaded(main, 1);
		AppRule.waitFor(() -> !items(page.getView()).isEmpty());
		// With the server down the article fetch fails.
		newsstub.NewsServer.stop();
		// Declared outside the try so the panel can be used once the server is back.
		final View failed;
		try {
			tap(items(page.getView()).get(0));
			// The panel is looked up in the selected gallery item on every check and must be
			// shown, not merely present.
			AppRule.waitFor(() -> page.browserFlingGallery.getSelectedItemView() != null
					&& page.browserFlingGallery.getSelectedItemView().findViewById(R.id.dynamic_loading_failed) != null
					&& page.browserFlingGallery.getSelectedItemView().findViewById(R.id.dynamic_loading_failed).isShown());
			failed = page.browserFlingGallery.getSelectedItemView().findViewById(R.id.dynamic_loading_failed);
		} finally {
			// The server restarts even when the wait times out, and the retry below finds it
			// running.
			newsstub.NewsServer.start();
		}
		failed.findViewById(R.id.btn_failed_retry).performClick();
		AppRule.waitFor(() -> shownArticle(page) != null && shownArticle(page).contains("<p>"));
		// The retried article is the one whose title the shared data holds.
		assertTrue(shownArticle(page).contains("<h1>" + main.getSharedData().getTitle() + "</h1>"));
	}
}
