/*
 * Checks the channel drawer opened by the add button: it lists every channel with a subscribe or
 * unsubscribe button, closes on back, fills once a late fetch returns, and changes the main
 * screen's tabs. openDrawer() waits until every row is a child of the list, so tapRow() can use a
 * row's child index as its position. tabs() reads the tab bar back as one comma-separated string.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solderel.android.ndnet.R;
import com.velririx.android.Views;

import net.simonvt.menudrawer.MenuDrawer;
import newsstub.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Rule
	public AppRule app = new AppRule();

	static MenuDrawer drawer(NDNetActivity main) {
		// The first MenuDrawer among the window's views; the tests expect just one.
		return (MenuDrawer) Views.first(main.getWindow().getDecorView(), view -> view instanceof MenuDrawer);
	}

	/** Taps add and returns the drawer's rows once its list is filled: title and button text. */
	static List<String[]> openDrawer(NDNetActivity main) throws Exception {
		main.findViewById(R.id.btn_add).performClick();
		final ListView list = (ListView) main.findViewById(R.id.rss_lv);
		// As many children as adapter rows means every row is laid out, so child index and list
		// position agree; more than zero rules out an empty adapter.
		AppRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()
				&& list.getChildCount() > 0);
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(new String[] { ((TextView) list.getChildAt(i).findViewById(R.id.rss_title)).getText().toString(),
					((Button) list.getChildAt(i).findViewById(R.id.rss_button)).getText().toString() });
		}
		return rows;
	}

	static void tapRow(NDNetActivity main, int row) {
		((ListView) main.findViewById(R.id.rss_lv)).getChildAt(row).findViewById(R.id.rss_button).performClick();
	}

	static String tabs(NDNetActivity main) {
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_content);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// No comma before the first tab, so three tabs read "A,B,C".
			text.append(i == 0 ? "" : ",").append(((RadioButton) tabs.getChildAt(i)).getText());
		}
		return text.toString();
	}

	@Test
	public void theDrawerListsTheChannelsAndBackClosesIt() throws Exception {
		NDNetActivity main = AppRule.start();
		List<String[]> rows = openDrawer(main);
		assertEquals(4, rows.size());
		// The first channel is subscribed, so its button offers to unsubscribe; the fourth is not.
		assertEquals("要 闻|退 订", rows.get(0)[0] + "|" + rows.get(0)[1]);
		assertEquals("科 技|订 阅", rows.get(3)[0] + "|" + rows.get(3)[1]);
		assertTrue(drawer(main).isMenuVisible());
		// A cover lies over the main screen while the drawer is open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_cover).getVisibility());
		main.onBackPressed();
		// Drawer and cover change after back, so both are waited for.
		AppRule.waitFor(() -> !drawer(main).isMenuVisible());
		AppRule.waitFor(() -> main.findViewById(R.id.main_cover).getVisibility() == View.GONE);
		// Back closes the drawer without leaving the app.
		assertFalse(main.isFinishing());
	}

	@Test
	public void theListFillsOnceTheFetchReturnsWhenTheStartHadNone() throws Exception {
		// Stopped so the channel fetch during start gets nothing.
		NewsServer.stop();
		NDNetActivity main;
		try {
			main = AppRule.start();
		} finally {
			// Restarted before the drawer opens, so a fetch made after start can succeed.
			NewsServer.start();
		}
		assertEquals(4, openDrawer(main).size());
	}

	@Test
	public void subscribingAndUnsubscribingChangeTheTabsForGood() throws Exception {
		NDNetActivity main = AppRule.start();
		openDrawer(main);
		// Row 3's channel was not subscribed; tapping it adds its tab at the end and moves the
		// pager there.
		tapRow(main, 3);
		assertEquals("收 藏,要 闻,体 育,财 经,科 技", tabs(main));
		assertEquals(4, main.contentPager.getCurrentItem());
		assertEquals("新一代通信试验网建成", AppRule.loaded(main, 4).dataList.get(0).getTitle());

		// Row 1's channel is dropped and later tabs move down one, so pages 2 and 3 now load the
		// channels that were at 3 and 4.
		tapRow(main, 1);
		assertEquals("收 藏,要 闻,财 经,科 技", tabs(main));
		AppRule.tab(main, 2);
		assertEquals("制造业景气指数回升", AppRule.loaded(main, 2).dataList.get(0).getTitle());
		AppRule.tab(main, 3);
		assertEquals("新一代通信试验网建成", AppRule.loaded(main, 3).dataList.get(0).getTitle());

		((NDNetApplication) RuntimeEnvironment.getApplication()).rssChannels.clear();
		NDNetActivity again = AppRule.start();
		assertEquals("收 藏,要 闻,财 经,科 技", tabs(again));
	}
}
