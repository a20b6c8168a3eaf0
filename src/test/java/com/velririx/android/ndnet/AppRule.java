/*
 * Prepares each test's app: before() starts the stub news server with no update version and clears
 * the static singleton fields that would carry one test's database and dialogs into the next. The
 * static helpers then drive the app. start() runs the launcher until it finishes, then builds the
 * main screen from the intent it started. tab(), page() and loaded() reach a channel page, and
 * every wait, here and in the tests, goes through waitFor().
 */
package com.velririx.android.ndnet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import newsstub.NewsServer;

/**
 * Starts the stub news server, and gives each test the app as a first start finds it: the app's
 * singletons hold the previous test's database and state, so they are dropped.
 */
public class AppRule extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		NewsServer.start();
		// Null clears any update version a previous test left on the shared server.
		NewsServer.setUpdateVersion(null);
		for (String name : new String[] { "com.velririx.android.ndnet.db.DBUtil", "com.velririx.android.db.NDDatabaseUtil",
				"com.velririx.android.ndnet.utils.DataProcUtil", "com.velririx.android.ndnet.view.SettingDialog",
				"com.velririx.android.app.FlagUpdateManager", "com.solderel.android.weibo.SinaWeiBoAuthor",
				"com.solderel.android.weibo.TencentWeibo", "com.solderel.android.weibo.RenRenShare",
				"com.solderel.android.weibo.ui.ShareManager" }) {
			// Each named class must exist and declare the field, which must be static and not
			// final, or the test fails here; SettingDialog keeps its singleton in mDialog, the
			// others in instance.
			Field field = Class.forName(name).getDeclaredField(name.endsWith("SettingDialog") ? "mDialog" : "instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The main screen that start() gave, to take it through the rest of its life. */
	public static ActivityController<NDNetActivity> mainScreen;

	/** Launches the app as its launcher does and returns the main screen it hands over to. */
	public static NDNetActivity start() throws Exception {
		final NDNetLoadingActivity loading = Robolectric.buildActivity(NDNetLoadingActivity.class).setup().get();
		// The launcher finishes only when it hands over, so isFinishing() marks the handover.
		waitFor(() -> loading.isFinishing());
		Intent next = shadowOf(loading).getNextStartedActivity();
		// Overwritten on every call, so a test that starts twice keeps only the later controller.
		mainScreen = Robolectric.buildActivity(NDNetActivity.class, next).setup();
		return mainScreen.get();
	}

	/** Taps the main screen's tab at a position. */
	public static void tab(NDNetActivity main, int position) {
		((android.widget.RadioGroup) main.findViewById(com.solderel.android.ndnet.R.id.tab_content)).getChildAt(position).performClick();
	}

	/** Waits for a channel page's list to load, and returns the page. */
	public static NDNetContentFragment loaded(NDNetActivity main, int position) throws Exception {
		waitFor(() -> page(main, position) != null && page(main, position).dataList != null
				&& !page(main, position).dataList.isEmpty());
		return page(main, position);
	}

	/** The channel page that the main screen's pager shows at a position, once it has one. */
	@SuppressWarnings("unchecked")
	public static NDNetContentFragment page(NDNetActivity main, int position) throws Exception {
		Field field = android.support.v4.app.FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
		field.setAccessible(true);
		// The adapter has no public list of its pages, so its private mFragments is read; entries
		// can be null for positions not yet built.
		java.util.List<Object> pages = (java.util.List<Object>) field.get(main.pagerAdapter);
		NDNetContentFragment page = pages.size() > position ? (NDNetContentFragment) pages.get(position) : null;
		// A page without a view counts as absent, like one out of range.
		return page != null && page.getView() != null ? page : null;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds of wall time; a condition already true returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the main looper's clock 100 ms so posted and delayed work runs,
			// then sleeps 20 ms of real time so background threads can post results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
