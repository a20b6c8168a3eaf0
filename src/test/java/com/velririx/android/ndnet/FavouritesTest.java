/*
 * Checks favourites: an article is favourited or unfavourited through the browser's button or the
 * share popup, listed on the pager's first page, and read again offline and after a new start.
 * favourites() swipes to page 0 and waits until it shows its tips or a loaded list. toggle()
 * clicks the favourite button and checks both its selected state and the drawable that goes with
 * it.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solderel.android.ndnet.R;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.typeset.model.DataItem;

import newsstub.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Rule
	public AppRule app = new AppRule();

	/** The favourites page, swiped to as a reader would, once its list has loaded. */
	static NDNetContentFragment favourites(NDNetActivity main) throws Exception {
		main.contentPager.setCurrentItem(0);
		// The page counts as ready when its tips show, as they do with no favourites, or when its
		// list has items.
		AppRule.waitFor(() -> AppRule.page(main, 0) != null && (AppRule.page(main, 0).getView().findViewById(R.id.favorite_tips).isShown()
				|| (AppRule.page(main, 0).dataList != null && !AppRule.page(main, 0).dataList.isEmpty())));
		return AppRule.page(main, 0);
	}

	static List<String> titles(NDNetContentFragment page) {
		List<String> titles = new ArrayList<String>();
		// A page that never loaded has a null list, read as no titles.
		if (page.dataList != null) {
			for (DataItem item : page.dataList) {
				titles.add(item.getTitle());
			}
		}
		return titles;
	}

	private static void toggle(NDNetActivity main, final boolean expected) throws Exception {
		main.findViewById(R.id.browser_btn_favorite).performClick();
		// The button's state changes after the click is handled, so it is waited for.
		AppRule.waitFor(() -> main.findViewById(R.id.browser_btn_favorite).isSelected() == expected);
		// The background must come from the drawable matching the state, the selected one when
		// favourited.
		assertEquals(expected ? R.drawable.btn_favor2_click : R.drawable.btn_favor_normal,
				shadowOf(main.findViewById(R.id.browser_btn_favorite).getBackground()).getCreatedFromResId());
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() throws Exception {
		NDNetActivity main = AppRule.start();
		// Page 0 shows its tips while there are no favourites yet.
		assertTrue(favourites(main).getView().findViewById(R.id.favorite_tips).isShown());

		// Articles come from two channels, so the list mixes them.
		AppRule.tab(main, 1);
		ArticleTest.open(main, AppRule.loaded(main, 1), "城市轨道交通新线路今日开通");
		toggle(main, true);
		assertEquals("文章收藏成功", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		AppRule.tab(main, 2);
		ArticleTest.open(main, AppRule.loaded(main, 2), "国家队公布集训名单");
		toggle(main, true);
		main.onBackPressed();
		NDNetContentFragment list = favourites(main);
		assertEquals(2, list.dataList.size());
		assertTrue(titles(list).contains("城市轨道交通新线路今日开通"));
		assertTrue(titles(list).contains("国家队公布集训名单"));

		// The button again removes it.
		AppRule.tab(main, 2);
		ArticleTest.open(main, AppRule.loaded(main, 2), "国家队公布集训名单");
		toggle(main, false);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// The database's favourites list holds one entry after the removal.
		assertEquals(1, DBUtil.getInstance(main).getFavoriteChannels().size());
		main.onBackPressed();
		assertEquals("[城市轨道交通新线路今日开通]", titles(favourites(main)).toString());

		// So does the share popup's unfavourite entry.
		AppRule.tab(main, 1);
		ArticleTest.open(main, AppRule.loaded(main, 1), "城市轨道交通新线路今日开通");
		// The button already shows the article as a favourite when it is opened again.
		assertTrue(main.findViewById(R.id.browser_btn_favorite).isSelected());
		main.findViewById(R.id.browser_btn_share).performClick();
		main.sharePopupMenu.getContentView().findViewById(com.velririx.android.R.id.edit_btn_unfavorite).performClick();
		AppRule.waitFor(() -> !main.findViewById(R.id.browser_btn_favorite).isSelected());
		main.onBackPressed();
		// With the last favourite removed the tips show again.
		assertTrue(favourites(main).getView().findViewById(R.id.favorite_tips).isShown());
	}

	@Test
	public void aFavouriteOpensOfflineAndAfterANewStart() throws Exception {
		NDNetActivity main = AppRule.start();
		String first = ArticleTest.open(main, AppRule.loaded(main, 1), "城市轨道交通新线路今日开通");
		toggle(main, true);
		main.onBackPressed();

		// From here on the article can come only from what was saved with the favourite.
		NewsServer.stop();
		try {
			String html = ArticleTest.open(main, favourites(main), "城市轨道交通新线路今日开通");
			// Offline, the photo and caption still appear as often as in the online reading.
			assertEquals(1, ArticleTest.count(html, ArticleTest.CAPTION));
			assertEquals(ArticleTest.count(first, "photo-1001.png"), ArticleTest.count(html, "photo-1001.png"));
			// Text from further into the article must be there too.
			assertTrue(html.contains("据介绍，这项工作自今年年初启动以来"));

			// A new process reads the favourite from the database alone.
			((NDNetApplication) main.getApplication()).readingDatas.clear();
			NDNetActivity again = AppRule.start();
			String later = ArticleTest.open(again, favourites(again), "城市轨道交通新线路今日开通");
			assertEquals(1, ArticleTest.count(later, ArticleTest.CAPTION));
			assertEquals(ArticleTest.count(first, "photo-1001.png"), ArticleTest.count(later, "photo-1001.png"));
			assertTrue(later.contains("有关负责人表示，下一步将继续听取各方意见"));
		} finally {
			// The server restarts even if an assertion fails.
			NewsServer.start();
		}
	}
}
