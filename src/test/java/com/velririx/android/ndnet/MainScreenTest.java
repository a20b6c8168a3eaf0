/*
 * Checks the main screen. Tabs and swipes pick channel pages; pulling the list refreshes it and
 * its footer loads the next page. Pausing and resuming keeps the channel and one network receiver,
 * the refresh button copes with channels not yet there and rebuilds the pages, and a failed load's
 * panel retries. shownTitles() and shownCover() search a page's visible views for item titles and
 * set cover images, and drag() sends a finger drag as touch events.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.solderel.android.ndnet.R;
import com.velririx.android.Views;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.view.XListView;
import com.velririx.android.typeset.model.DataItem;

import newsstub.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public AppRule app = new AppRule();

	static List<String> shownTitles(View root) {
		List<String> titles = new ArrayList<String>();
		// Only visible title views count, and each is cast to TextView by its id.
		for (View view : Views.all(root, view -> view.getId() == R.id.dynamic_text_title && view.isShown())) {
			titles.add(((TextView) view).getText().toString());
		}
		return titles;
	}

	static boolean shownCover(View root) {
		// A cover counts only once its image view has a drawable.
		return Views.first(root, view -> view.getId() == R.id.title_image_cover && view.isShown()
				&& ((android.widget.ImageView) view).getDrawable() != null) != null;
	}

	@Test
	public void eachTabAndSwipeShowsItsChannelsList() throws Exception {
		NDNetActivity main = AppRule.start();
		NDNetContentFragment news = AppRule.loaded(main, 1);
		AppRule.waitFor(() -> !shownTitles(news.getView()).isEmpty());
		assertTrue(shownTitles(news.getView()).contains("城市轨道交通新线路今日开通"));
		// The covers come from the image host into their items.
		AppRule.waitFor(() -> shownCover(news.getView()));

		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_content);
		// Tapping the third tab moves the pager to page 2 at once.
		tabs.getChildAt(2).performClick();
		assertEquals(2, main.contentPager.getCurrentItem());
		NDNetContentFragment sports = AppRule.loaded(main, 2);
		// The sports channel's first page holds eight items.
		assertEquals(8, sports.dataList.size());
		assertEquals("国家队公布集训名单", sports.dataList.get(0).getTitle());

		main.contentPager.setCurrentItem(3);
		// The tabs' ids equal their positions, so the checked id is the page the swipe reached.
		assertEquals(3, tabs.getCheckedRadioButtonId());
		assertEquals("制造业景气指数回升", AppRule.loaded(main, 3).dataList.get(0).getTitle());
	}

	private static void drag(View list, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		// All events share one down time; x stays at 100 while y moves.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// One move every 20 pixels, both ends included: from 100 to 400 that is 16 moves.
		for (float y = fromY; y <= toY; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingDownRefreshesAndTheFooterLoadsTheNextPage() throws Exception {
		NDNetActivity main = AppRule.start();
		final NDNetContentFragment news = AppRule.loaded(main, 1);
		// Kept to tell a replaced list from the same one.
		final List<DataItem> before = news.dataList;
		XListView list = (XListView) news.getView().findViewById(R.id.basepagelistview);

		// A 300 pixel drag down pulls the list's header to start a refresh.
		drag(list, 100, 400);
		// Compared by identity, since the refreshed list can hold the same titles.
		AppRule.waitFor(() -> news.dataList != before);
		assertEquals(20, news.dataList.size());
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// The header's hint returns to its pull-down text once the refresh is over.
		AppRule.waitFor(() -> "下拉刷新".equals(hint.getText().toString()));

		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		AppRule.waitFor(() -> news.dataList.size() == 25);
		// The next page adds five items after the twenty, and the first of them, at index 20, has
		// that id.
		assertEquals("1021", news.dataList.get(20).getUnique_id());
	}

	@Test
	public void leavingAndComingBackKeepsTheChannelAndOneNetworkReceiver() throws Exception {
		NDNetActivity main = AppRule.start();
		AppRule.tab(main, 2);
		// The controller kept by start() pauses and resumes the same activity twice.
		AppRule.mainScreen.pause().resume().pause().resume();
		assertEquals(2, main.contentPager.getCurrentItem());
		int receivers = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Receivers are counted by their filter's action; no resume may add a second one.
			receivers += wrapper.getIntentFilter().hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION) ? 1 : 0;
		}
		assertEquals(1, receivers);
	}

	@Test
	public void theRefreshButtonWaitsForTheChannelsAndThenBuildsThePages() throws Exception {
		final NDNetLoadingActivity loading = Robolectric.buildActivity(NDNetLoadingActivity.class).setup().get();
		AppRule.waitFor(() -> loading.isFinishing());
		NDNetApplication application = (NDNetApplication) RuntimeEnvironment.getApplication();
		List<MainChannel> channels = application.rssChannels;
		// With the channels hidden the main screen is built as if the loading screen had not yet
		// got them.
		application.rssChannels = null;
		NDNetActivity main = Robolectric.buildActivity(NDNetActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		// The first refresh, with no channels, must not throw; the second, with them back, builds
		// the pages.
		main.findViewById(R.id.btn_refresh).performClick();
		application.rssChannels = channels;
		main.findViewById(R.id.btn_refresh).performClick();
		assertEquals(20, AppRule.loaded(main, 1).dataList.size());
	}

	@Test
	public void theFailedPanelRetriesOnceTheServerIsBack() throws Exception {
		NewsServer.stop();
		NDNetActivity main;
		try {
			main = AppRule.start();
			// A final copy, since main is assigned inside the try and the lambda needs an
			// effectively final variable.
			final NDNetActivity started = main;
			// The failed panel shows on page 1 while the server is down.
			AppRule.waitFor(() -> AppRule.page(started, 1) != null
					&& AppRule.page(started, 1).getView().findViewById(R.id.dynamic_loading_failed).isShown());
		} finally {
			NewsServer.start();
		}
		AppRule.page(main, 1).getView().findViewById(R.id.btn_failed_retry).performClick();
		NDNetContentFragment news = AppRule.loaded(main, 1);
		assertEquals(20, news.dataList.size());

		// The refresh button rebuilds the tabs and the pages, and the list loads again.
		main.findViewById(R.id.btn_refresh).performClick();
		NDNetContentFragment rebuilt = AppRule.loaded(main, 1);
		// The refresh makes new fragments, so the page found now is another instance.
		assertNotSame(news, rebuilt);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_content);
		assertEquals(4, tabs.getChildCount());
		// Page 1 is still the current one after the rebuild.
		assertTrue(((android.widget.RadioButton) tabs.getChildAt(1)).isChecked());
		AppRule.tab(main, 0);
		assertEquals(0, main.contentPager.getCurrentItem());
		// The rebuilt page keeps its twenty items after the pager moves to page 0.
		assertEquals(20, rebuilt.dataList.size());
	}
}
