package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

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
	public void firstStartSeedsTheChannelsAndOpensTheMainScreen() throws Exception {
		final NDNetLoadingActivity loading = Robolectric.buildActivity(NDNetLoadingActivity.class).setup().get();
		AppRule.waitFor(() -> loading.isFinishing());
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(NDNetActivity.class.getName(), next.getComponent().getClassName());
		NDNetApplication application = (NDNetApplication) RuntimeEnvironment.getApplication();
		assertEquals("[0, 1, 2, 3]", cateIds(application));
		final NDNetActivity main = Robolectric.buildActivity(NDNetActivity.class, next).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_content);
		assertEquals(4, tabs.getChildCount());
		assertEquals(1, main.contentPager.getCurrentItem());
		final NDNetContentFragment page = AppRule.page(main, 1);
		AppRule.waitFor(() -> page.dataList != null && !page.dataList.isEmpty());
		assertEquals(20, page.dataList.size());
		assertEquals("城市轨道交通新线路今日开通", page.dataList.get(0).getTitle());
	}

	static String cateIds(NDNetApplication application) {
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < application.rssChannels.size(); i++) {
			ids.append(i == 0 ? "" : ", ").append(application.rssChannels.get(i).cateId);
		}
		return ids.append("]").toString();
	}
}
