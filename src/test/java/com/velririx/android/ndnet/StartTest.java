/*
 * Follows a cold start: NDNetLoadingActivity seeds the channel list, shows the version and hands
 * off to NDNetActivity, which builds a tab per network channel and loads tab 1. The test then
 * checks the landscape background after a configuration change. Finally it clears rssChannels in
 * memory and checks that a second loading run rebuilds them from the database.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solderel.android.ndnet.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void theLauncherSeedsTheChannelsOnceAndOpensTheMainScreen() throws Exception {
		// setup runs the full create, start and resume cycle. The loading screen finishes by
		// itself once seeding is done, so the test waits for isFinishing.
		final NDNetLoadingActivity loading = Robolectric.buildActivity(NDNetLoadingActivity.class).setup().get();
		AppRule.waitFor(() -> loading.isFinishing());
		assertEquals("1.0.0", ((TextView) loading.findViewById(R.id.ndbook_version_code)).getText().toString());
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(NDNetActivity.class.getName(), next.getComponent().getClassName());
		NDNetApplication application = (NDNetApplication) RuntimeEnvironment.getApplication();
		// rssChannels holds cateIds 0 to 3, while netChannels has four entries.
		assertEquals("[0, 1, 2, 3]", cateIds(application));
		assertEquals(4, application.netChannels.size());

		NDNetActivity main = Robolectric.buildActivity(NDNetActivity.class, next).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_content);
		assertEquals(4, tabs.getChildCount());
		assertEquals("要 闻", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		// Tab 1, not tab 0, is selected at start, and the pager is on the same position.
		assertEquals(1, tabs.getCheckedRadioButtonId());
		assertEquals(1, main.contentPager.getCurrentItem());
		NDNetContentFragment page = AppRule.loaded(main, 1);
		assertEquals(20, page.dataList.size());
		assertEquals("城市轨道交通新线路今日开通", page.dataList.get(0).getTitle());

		// Turning the device shows the landscape picture.
		ActivityController<NDNetLoadingActivity> turned = Robolectric.buildActivity(NDNetLoadingActivity.class).setup();
		// Qualifiers are switched before configurationChange, so the resources report landscape
		// when the activity rebuilds its background.
		RuntimeEnvironment.setQualifiers("land");
		turned.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(R.drawable.ndnet_loading_l,
				shadowOf(turned.get().findViewById(R.id.ndbook_loading_layout).getBackground()).getCreatedFromResId());
		AppRule.waitFor(() -> turned.get().isFinishing());

		// A later start reads the channels back from the database.
		application.rssChannels.clear();
		final NDNetLoadingActivity again = Robolectric.buildActivity(NDNetLoadingActivity.class).setup().get();
		AppRule.waitFor(() -> again.isFinishing());
		assertEquals("[0, 1, 2, 3]", cateIds(application));
	}

	/**
	 * Joins the cateIds with ", " inside brackets, as in [0, 1, 2, 3]; an empty list gives [].
	 */
	static String cateIds(NDNetApplication application) {
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < application.rssChannels.size(); i++) {
			ids.append(i == 0 ? "" : ", ").append(application.rssChannels.get(i).cateId);
		}
		return ids.append("]").toString();
	}
}
