/*
 * Robolectric tests of two ways of showing DataItems. A DynamicTypesetGallery fed by a
 * TypeSetAdapter lays twelve short items, title and description only, onto pages, and the test
 * checks which titles the selected and next pages show while sliding between them. An
 * NDNetBrowserAdapter in a BrowserFlingGallery turns articles into HTML loaded into WebViews once
 * TemplateManager is initialised, and that HTML is read back through the Robolectric WebView
 * shadow. Both tests poll with AppRule.waitFor before reading any view.
 */
package com.velririx.android.typeset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.velririx.android.Views;
import com.velririx.android.ndnet.AppRule;
import com.velririx.android.preference.NDViewSPManager;
import com.velririx.android.typeset.content.BrowserFlingGallery;
import com.velririx.android.typeset.content.NDNetBrowserAdapter;
import com.velririx.android.typeset.dynamic.DynamicTypesetGallery;
import com.velririx.android.typeset.dynamic.TypeSetAdapter;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.utils.TemplateManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypesetGalleryTest {

	/**
	 * Titles run from 第1条新闻 to 第n条新闻, and titles() finds them by that suffix. Each description
	 * begins the same way but ends with 。, so it is never taken for a title. Ids start at 100, and
	 * the unique id is the id as text.
	 */
	static List<DataItem> items(int count) {
		List<DataItem> items = new ArrayList<DataItem>();
		for (int i = 0; i < count; i++) {
			DataItem item = new DataItem();
			item.setId(100 + i);
			item.setUnique_id(String.valueOf(100 + i));
			item.setTitle("第" + (i + 1) + "条新闻");
			item.setAuthor("新华报道");
			item.setDescription("第" + (i + 1) + "条新闻的摘要，介绍有关工作的最新进展。");
			item.setPubTime(new Date());
			items.add(item);
		}
		return items;
	}

	@Test
	public void theGalleryShowsItemsAsPagesAndPagesBetweenThem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<DataItem> items = items(12);
		List<Integer> sequences = new ArrayList<Integer>();
		TypeSetAdapter adapter = new TypeSetAdapter(activity, items, sequences, null, new FrameLayout.LayoutParams(480, 760));
		DynamicTypesetGallery gallery = new DynamicTypesetGallery(activity);
		activity.setContentView(gallery, new ViewGroup.LayoutParams(480, 800));
		gallery.setAdapter(adapter);
		// Polls until the selected page is built and shows at least one title.
		AppRule.waitFor(() -> gallery.getSelectedItemView() != null && !titles(gallery.getSelectedItemView()).isEmpty());
		List<String> first = titles(gallery.getSelectedItemView());
		assertTrue(first.toString(), first.contains("第1条新闻"));
		assertTrue(adapter.getCount() > 1);
		// The next page holds the items the first one had no room for.
		AppRule.waitFor(() -> gallery.getNextItemView() != null && !titles(gallery.getNextItemView()).isEmpty());
		List<String> second = titles(gallery.getNextItemView());
		assertFalse(second.contains("第1条新闻"));
		assertTrue(second.toString(), second.contains("第12条新闻"));

		// Turned to, the next page is shown, and back again the first.
		AppRule.waitFor(() -> gallery.getMeasuredWidth() > 0);
		gallery.slideToNextPage(400);
		// Each wait also requires the animation to have ended, so the selected view read next is
		// the settled one.
		AppRule.waitFor(() -> gallery.getSelectedItemPosition() == 1 && !gallery.isAnimationInProcess());
		assertTrue(titles(gallery.getSelectedItemView()).contains("第12条新闻"));
		gallery.slideToPreviousPage(400);
		AppRule.waitFor(() -> gallery.getSelectedItemPosition() == 0 && !gallery.isAnimationInProcess());
		assertTrue(titles(gallery.getSelectedItemView()).contains("第1条新闻"));
		// For slideToPage, only the final position is checked.
		gallery.slideToPage(1);
		AppRule.waitFor(() -> gallery.getSelectedItemPosition() == 1 && !gallery.isAnimationInProcess());

	}

	/**
	 * Reuses PagedBrowserTest.texts, so only shown text views count. For example, 第12条新闻 is kept
	 * but its description is not.
	 */
	static List<String> titles(android.view.View view) {
		List<String> texts = new ArrayList<String>();
		PagedBrowserTest.texts(view, texts);
		List<String> titles = new ArrayList<String>();
		for (String text : texts) {
			if (text.endsWith("条新闻")) {
				titles.add(text);
			}
		}
		return titles;
	}

	@Test
	public void theNDNetBrowserShowsArticlesInItsWebPages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NDViewSPManager.getInstance().init(activity);
		// Both NDViewSPManager and TemplateManager are initialised with the activity before the
		// adapter is made.
		TemplateManager.initTemplate(activity);
		List<DataItem> items = items(2);
		for (DataItem item : items) {
			// Both items get the same image paragraph, followed by their description as a
			// paragraph.
			item.setContent("<p><img src='http://pics.newsportal.example/images/photo-1001.png' width='100%' /></p><p>"
					+ item.getDescription() + "</p>");
		}
		NDNetBrowserAdapter adapter = new NDNetBrowserAdapter(activity, new ArrayList<Integer>(Arrays.asList(0, 1)), items,
				new FrameLayout.LayoutParams(480, 760), item -> item, null);
		BrowserFlingGallery gallery = new BrowserFlingGallery(activity);
		activity.setContentView(gallery, new ViewGroup.LayoutParams(480, 800));
		gallery.setAdapter(adapter);
		gallery.setSelection(1);
		AppRule.waitFor(() -> webPage(gallery) != null);
		// The loaded page must carry the title of item 2 as an h1.
		assertTrue(webPage(gallery).contains("<h1>第2条新闻</h1>"));
		// The selection came before the gallery was measured; turning back still works.
		AppRule.waitFor(() -> gallery.getMeasuredWidth() > 0);
		gallery.movePrevious();
		AppRule.waitFor(() -> gallery.getSelectedItemPosition() == 0);
	}

	/**
	 * Returns the last loadDataWithBaseURL data of the first shown WebView whose data contains the
	 * h1 of item 2, or null while none matches. Matching on item 2 means the first article's page,
	 * if loaded, is never taken.
	 */
	static String webPage(android.view.View root) {
		android.view.View page = Views.first(root, view -> view instanceof WebView && view.isShown()
				&& shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
				&& shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.contains("<h1>第2条"));
		return page == null ? null : shadowOf((WebView) page).getLastLoadDataWithBaseURL().data;
	}
}
