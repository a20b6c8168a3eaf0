/*
 * Robolectric tests that hand articles to a BrowserFlingGallery through a BrowserAdapter and read
 * what its nested PagingBrowserFlingGallery shows, one page of an article at a time. article
 * builds each DataItem with HTML content. The tests then poll with AppRule.waitFor until the
 * wanted view exists, because selection, layout and image loading finish later than the calls that
 * start them. texts, pages and link search the view tree through Views with predicates, so only
 * shown views count, and visibleText keeps just the lines that fit inside a page.
 */
package com.velririx.android.typeset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.velririx.android.Views;
import com.velririx.android.ndnet.AppRule;
import com.velririx.android.typeset.content.BrowserAdapter;
import com.velririx.android.typeset.content.BrowserFlingGallery;
import com.velririx.android.typeset.content.PagingBrowserFlingGallery;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.text.NDTextView;

import newsstub.NewsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedBrowserTest {

	/**
	 * Appends to the caller's list rather than replacing it, in the order Views.all yields the
	 * views; isShown also requires every ancestor to be visible.
	 */
	static void texts(View root, List<String> texts) {
		for (View view : Views.all(root, view -> view instanceof TextView && view.isShown())) {
			texts.add(((TextView) view).getText().toString());
		}
	}

	/**
	 * The id and the unique id are the same number. The content is an optional image paragraph,
	 * then paragraphs numbered from one, then a link paragraph whose href ends in the id and
	 * .html, so id 2 gives the URL the first test expects. Paragraph 1 begins with 第1段, which the
	 * tests use to tell the first page from later ones.
	 */
	static DataItem article(int id, String title, int paragraphs, boolean photo) {
		DataItem item = new DataItem();
		item.setId(id);
		item.setUnique_id(String.valueOf(id));
		item.setTitle(title);
		item.setAuthor("新华报道");
		item.setOperation("  ");
		item.setPubTime(new Date());
		// An article with a photo is typeset in two columns, one without in one column.
		StringBuilder html = new StringBuilder(photo ? "<p><img src='http://pics.newsportal.example/images/photo-" + id + ".png' /></p>" : "");
		for (int i = 0; i < paragraphs; i++) {
			html.append("<p>第").append(i + 1).append("段：各相关单位密切配合，按计划推进各个环节，目前已取得阶段性成果。</p>");
		}
		html.append("<p><a href='http://api.news.example/news/").append(id).append(".html'>原文链接</a></p>");
		item.setContent(html.toString());
		return item;
	}

	@Test
	public void showsAnArticleCutIntoPages() throws Exception {
		NewsServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Initialised with the activity before any adapter is built, as in every test here that
		// creates a browser adapter.
		com.velririx.android.preference.NDViewSPManager.getInstance().init(activity);
		// Forty paragraphs and a photo make the first article long enough for more than two pages,
		// as asserted below; the second article only has to carry the link.
		List<DataItem> items = new ArrayList<DataItem>(Arrays.asList(article(1, "第一篇", 40, true), article(2, "第二篇", 3, false)));
		BrowserAdapter adapter = new BrowserAdapter(activity, new ArrayList<Integer>(Arrays.asList(0, 1)), items,
				new FrameLayout.LayoutParams(480, 760), item -> item);
		BrowserFlingGallery gallery = new BrowserFlingGallery(activity);
		activity.setContentView(gallery, new ViewGroup.LayoutParams(480, 800));
		gallery.setAdapter(adapter);
		gallery.setSelection(0);
		// Reading earlier could find no paging gallery, so this waits until the selected article
		// view exists and holds a shown one.
		AppRule.waitFor(() -> gallery.getSelectedItemView() != null && pages(gallery) != null);
		final PagingBrowserFlingGallery pages = pages(gallery);
		assertTrue(pages.getAdapter().getCount() > 2);
		List<String> first = new ArrayList<String>();
		texts(pages.getSelectedItemView(), first);
		// The first shown text is the title; index 1 is skipped and index 2 must be paragraph 1.
		assertEquals("第一篇", first.get(0));
		assertTrue(first.get(2).startsWith("第1段"));

		// The image is downloaded through DownloadManager and shown in its page.
		AppRule.waitFor(() -> {
			// The image view is found by its tag, and the wait ends only once a drawable has been
			// set on it.
			ImageView image = (ImageView) pages.getSelectedItemView().findViewWithTag("IMAGE_TAG");
			return image != null && image.getDrawable() != null;
		});

		// After one step, the first shown text of page 1 must still start with 第, so it is a
		// paragraph, but must not be paragraph 1, so the page continues the article instead of
		// repeating its start.
		pages.moveNext();
		AppRule.waitFor(() -> pages.getSelectedItemPosition() == 1);
		List<String> second = new ArrayList<String>();
		texts(pages.getSelectedItemView(), second);
		assertTrue(second.toString(), !second.isEmpty() && !second.get(0).startsWith("第1段") && second.get(0).startsWith("第"));

		// The next article; its link opens in the page's own browser.
		gallery.moveNext();
		// Waits until the outer gallery has selected article 2 and that article's shown paging
		// gallery has a page holding a text view with a clickable span. The only link in article 2
		// is its closing paragraph.
		AppRule.waitFor(() -> gallery.getSelectedItemPosition() == 1 && pages(gallery.getSelectedItemView()) != null
				&& link(pages(gallery.getSelectedItemView()).getSelectedItemView()) != null);
		TextView withLink = link(pages(gallery.getSelectedItemView()).getSelectedItemView());
		// Calling onClick on the first ClickableSpan acts as a tap on the link. The dialog it
		// opens holds a web view, found by id, which must have loaded the link's href.
		ClickableSpan span = ((Spanned) withLink.getText()).getSpans(0, withLink.getText().length(), ClickableSpan.class)[0];
		span.onClick(withLink);
		WebView browser = (WebView) ShadowDialog.getLatestDialog().findViewById(com.solderel.android.ndnet.R.id.web_browser_view);
		assertEquals("http://api.news.example/news/2.html", shadowOf(browser).getLastLoadedUrl());
	}

	/**
	 * Lays out a 30-paragraph article once without a photo and once with one, and joins the lines
	 * that fit within each page. The result differs from the title plus the content's text if a
	 * line is cut off at a page's bottom, dropped between pages or shown on two of them.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyLineOfEveryPageLiesWithinItAndTheWholeTextIsShownOnce() throws Exception {
		// Native graphics measure text as a device does; the photo need not load to take its column.
		for (boolean photo : new boolean[] { false, true }) {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			com.velririx.android.preference.NDViewSPManager.getInstance().init(activity);
			DataItem item = article(3, "长文", 30, photo);
			BrowserAdapter adapter = new BrowserAdapter(activity, new ArrayList<Integer>(Arrays.asList(0)),
					new ArrayList<DataItem>(Arrays.asList(item)), new FrameLayout.LayoutParams(480, 760), dataItem -> dataItem);
			BrowserFlingGallery gallery = new BrowserFlingGallery(activity);
			activity.setContentView(gallery, new ViewGroup.LayoutParams(480, 800));
			gallery.setAdapter(adapter);
			// The nonzero width means the pages are counted only after the paging gallery has been
			// laid out.
			AppRule.waitFor(() -> gallery.getSelectedItemView() != null && pages(gallery) != null && pages(gallery).getWidth() > 0);
			final PagingBrowserFlingGallery pages = pages(gallery);
			StringBuilder seen = new StringBuilder();
			for (int i = 0; i < pages.getAdapter().getCount(); i++) {
				final int position = i;
				// Position 0 is already selected; each later page is reached with one moveNext and
				// a wait for that position.
				if (i > 0) {
					pages.moveNext();
				}
				AppRule.waitFor(() -> pages.getSelectedItemPosition() == position && pages.getSelectedItemView() != null);
				View page = pages.getSelectedItemView();
				// Only NDTextView instances are read, so no other text view adds to the joined
				// text.
				for (View view : Views.all(page, view -> view instanceof NDTextView && view.isShown())) {
					seen.append(visibleText((TextView) view, page));
				}
			}
			// Html.fromHtml turns the image into the object replacement character U+FFFC, which is
			// removed along with all whitespace. The shown text only loses its whitespace. The
			// link text 原文链接 belongs to the content's text too.
			String whole = item.getTitle() + Html.fromHtml(item.getContent()).toString().replaceAll("[\\s\uFFFC]", "");
			assertEquals("photo " + photo, whole, seen.toString().replaceAll("\\s", ""));
		}
	}

	/** The text of the lines that lie wholly within the text view's parents, up to the page. */
	static String visibleText(TextView view, View page) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int top = at[1] + view.getTotalPaddingTop(), bottom = Integer.MAX_VALUE;
		for (View parent = (View) view.getParent(); ; parent = (View) parent.getParent()) {
			int[] parentAt = new int[2];
			parent.getLocationInWindow(parentAt);
			bottom = Math.min(bottom, parentAt[1] + parent.getHeight());
			if (parent == page) {
				break;
			}
		}
		StringBuilder text = new StringBuilder();
		Layout layout = view.getLayout();
		for (int line = 0; line < layout.getLineCount() && top + layout.getLineBottom(line) <= bottom; line++) {
			// Layout.getLineEnd includes the line's trailing newline, which the caller later
			// strips with the other whitespace.
			text.append(view.getText(), layout.getLineStart(line), layout.getLineEnd(line));
		}
		return text.toString();
	}

	/**
	 * Gives null when no shown paging gallery is found, and the waits test for exactly that.
	 */
	static PagingBrowserFlingGallery pages(View root) {
		return (PagingBrowserFlingGallery) Views.first(root, view -> view instanceof PagingBrowserFlingGallery && view.isShown());
	}

	/**
	 * The instanceof Spanned check skips plain text before getSpans is called; a view matches if
	 * its text carries at least one ClickableSpan.
	 */
	static TextView link(View root) {
		return (TextView) Views.first(root, view -> view instanceof TextView && ((TextView) view).getText() instanceof Spanned
				&& ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).getText().length(), ClickableSpan.class).length > 0);
	}
}
