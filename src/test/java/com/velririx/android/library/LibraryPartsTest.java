/*
 * Runs Robolectric tests of library widgets, adapters, zip, database, progress-manager and
 * app-info helpers against a set-up activity or the test application. The database and
 * progress-manager tests first clear a private static instance field by reflection, so a singleton
 * left by an earlier test can't carry state into them.
 */
package com.velririx.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.solderel.android.ndnet.R;
import com.velririx.android.db.NDDatabaseUtil;
import com.velririx.android.ndnet.adapter.TopChannelAdapter;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.view.ContentTitleView;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.ui.button.AttrToggleButton;
import com.velririx.android.ui.button.ToggleButton;
import com.velririx.android.ui.progress.ProgressDlgManager;
import com.velririx.android.ui.progress.ProgressMessageManager;
import com.velririx.android.util.AppUtil;
import com.velririx.android.util.ZipUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPartsTest {

	/**
	 * A fresh directory per test, deleted afterwards; it holds the zip inputs, archive, target and
	 * the missing apk path.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void togglesFromALayoutShowTheirStateAndReportEachChange() {
		// setup drives the activity through create, start and resume, so the views get a themed
		// context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttrToggleButton attr = new AttrToggleButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.drawableOn, "@drawable/setup_btn_toggle_click")
				.addAttribute(R.attr.drawableOff, "@drawable/setup_btn_toggle_normal")
				.addAttribute(R.attr.textOn, "开").addAttribute(R.attr.textOff, "关").build());
		// No checked attribute is given, and the button is asserted to start on, showing its on
		// text.
		assertTrue(attr.isTurnOn());
		assertEquals("开", attr.getText().toString());
		final List<Boolean> changes = new ArrayList<Boolean>();
		// Both toggles append to the same list, so the final check also shows that each fired
		// exactly once.
		attr.setOnItemCheckedListener(checked -> changes.add(checked));
		attr.performClick();
		assertFalse(attr.isTurnOn());
		assertEquals("关", attr.getText().toString());
		// The background's resource id shows the off drawable was applied by the click.
		assertEquals(R.drawable.setup_btn_toggle_normal, shadowOf(attr.getBackground()).getCreatedFromResId());

		ToggleButton toggle = new ToggleButton(activity, Robolectric.buildAttributeSet().build());
		assertTrue(toggle.getTurnOn());
		// These ids come from the library's own R, not the app R imported above.
		TextView on = (TextView) toggle.findViewById(com.velririx.android.R.id.toggle_text_on);
		assertEquals("打开", on.getText().toString());
		assertEquals(Color.WHITE, on.getCurrentTextColor());
		toggle.setOnItemCheckedListener(checked -> changes.add(checked));
		// The click goes to the inner layout, and the test relies on that to flip the toggle.
		toggle.findViewById(com.velririx.android.R.id.toggle_layout).performClick();
		assertFalse(toggle.getTurnOn());
		assertEquals(Color.BLACK, on.getCurrentTextColor());
		// Each toggle started on and was clicked once, so each reported false.
		assertEquals(Arrays.asList(false, false), changes);
	}

	@Test
	public void channelTitlesFeedAGalleryAndATitleViewLaysOutItsByline() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainChannel sports = new MainChannel();
		sports._pageType = "体育";
		Gallery gallery = new Gallery(activity);
		gallery.setAdapter(new TopChannelAdapter(activity, 480, Arrays.asList(sports)));
		// getView with no convertView must build a TextView holding the channel's _pageType.
		assertEquals("体育", ((TextView) gallery.getAdapter().getView(0, null, gallery)).getText().toString());

		DataItem item = new DataItem();
		item.setTitle("城市轨道交通新线路今日开通");
		item.setAuthor("新华报道");
		item.setOperation("  分享  ");
		item.setPubTime(new java.util.Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
		ContentTitleView title = new ContentTitleView(activity, item, new LinearLayout.LayoutParams(600, 200));
		assertEquals("城市轨道交通新线路今日开通",
				((TextView) title.findViewById(R.id.browser_title_text)).getText().toString());
		// The byline keeps the operation's inner spaces and joins author, operation and relative
		// time with no separator, which is why the publication time above is set two hours back.
		assertEquals("新华报道  分享  2小时前",
				((TextView) title.findViewById(R.id.browser_title_text_pubtime)).getText().toString());
	}

	@Test
	public void zipsAndUnzipsCopyingOnlyChangedFiles() throws Exception {
		// A non-ASCII entry name checks that names survive the zip round trip.
		File a = folder.newFile("新闻.txt");
		File b = folder.newFile("b.txt");
		Files.write(a.toPath(), "新闻".getBytes("UTF-8"));
		Files.write(b.toPath(), "second".getBytes("UTF-8"));
		File zip = new File(folder.getRoot(), "pack.zip");
		assertTrue(ZipUtil.zipFiles(Arrays.asList(a, b), zip));
		assertTrue(ZipUtil.isZipFile(zip.getPath()));
		// A plain text file must not be taken for an archive.
		assertFalse(ZipUtil.isZipFile(a.getPath()));

		File target = folder.newFolder("target");
		File kept = new File(target, "b.txt");
		Files.write(kept.toPath(), "second".getBytes("UTF-8"));
		// The kept file is backdated by 10 s, so any rewrite would move its time and fail the last
		// check.
		long keptTime = kept.lastModified() - 10000;
		kept.setLastModified(keptTime);
		File changed = new File(target, "新闻.txt");
		// Different content forces this file to be replaced.
		Files.write(changed.toPath(), "old".getBytes("UTF-8"));
		ZipUtil.UnZipFolderWithMD5(zip.getPath(), target.getPath(), new File(folder.getRoot(), "tmp").getPath());
		assertArrayEquals("新闻".getBytes("UTF-8"), Files.readAllBytes(changed.toPath()));
		// Same content as the archive entry, so the file is left alone and keeps its backdated
		// time.
		assertEquals(keptTime, kept.lastModified());
	}

	@Test
	public void anUpgradeKeepsTheRowsOfEveryTableWhole() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field instance = NDDatabaseUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton makes getInstance build a new one for this database.
		instance.set(null, null);
		// The note table uses IF NOT EXISTS and tag does not, so the upgrade is checked with both
		// statement forms.
		String[] schema = { "CREATE TABLE IF NOT EXISTS note (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, ratio REAL)",
				"CREATE TABLE tag (name TEXT)" };
		NDDatabaseUtil util = NDDatabaseUtil.getInstance();
		util.initDB(app, null, "upgrade.db", schema, null, 1, false);
		SQLiteDatabase db = util.getDatabaseConn();
		ContentValues note = new ContentValues();
		// A long past int range and a 13-digit fraction check that the copied values lose no
		// precision.
		note.put("time", 1356998400123L);
		note.put("ratio", 0.1234567890123);
		db.insert("note", null, note);
		ContentValues tag = new ContentValues();
		tag.put("name", "要闻");
		db.insert("tag", null, tag);
		// Closing here lets the next initDB reopen the file at version 1.
		db.close();

		// The same name and schema with version 2 runs the upgrade path.
		util.initDB(app, null, "upgrade.db", schema, null, 2, false);
		db = util.getDatabaseConn();
		try {
			assertEquals(2, db.getVersion());
			Cursor notes = db.query("note", new String[] { "time", "ratio" }, null, null, null, null, null);
			assertTrue(notes.moveToFirst());
			assertEquals(1356998400123L, notes.getLong(0));
			assertEquals(0.1234567890123, notes.getDouble(1), 0);
			notes.close();
			Cursor tags = db.query("tag", null, null, null, null, null, null);
			assertTrue(tags.moveToFirst());
			assertEquals("要闻", tags.getString(0));
			tags.close();
		} finally {
			db.close();
		}
	}

	@Test
	public void theMessageManagerIsTheDialogManagersInstance() throws Exception {
		Field instance = ProgressDlgManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Identity, not equality: both getters must return one object.
		assertTrue(ProgressDlgManager.getInstance() == ProgressMessageManager.getInstance_2());
	}

	@Test
	public void appInfoAndVersionRules() {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, Object> info = AppUtil.getAppInfo(app, app.getPackageName());
		assertEquals("1.0.0", info.get("versionName"));
		// An unknown package or a missing apk file gives null, not an exception.
		assertNull(AppUtil.getAppInfo(app, "com.example.absent"));
		assertNull(AppUtil.getApkFileInfo(app, new File(folder.getRoot(), "none.apk").getPath()));

		// Parts compare as numbers, so 10 beats 9 even though "10" sorts before "9" as text.
		assertTrue(AppUtil.canBeUpdate("1.5.10", "1.5.9"));
		assertFalse(AppUtil.canBeUpdate("1.5.9", "1.5.10"));
		assertFalse(AppUtil.canBeUpdate("1.0.0", "1.0.0"));
		assertTrue(AppUtil.canBeUpdate("2013-01-02", "2012-12-31"));
		assertTrue(AppUtil.canBeUpdate("1.0.1", ""));
		assertFalse(AppUtil.canBeUpdate("1.0", "0.9"));
		// Installed 1.0.0 counts as new against 1.0.0 but not against 1.1.0, so equal versions
		// pass here, while canBeUpdate rejects them.
		assertTrue(AppUtil.isLocalVersionNew(app, app.getPackageName(), "1.0.0"));
		assertFalse(AppUtil.isLocalVersionNew(app, app.getPackageName(), "1.1.0"));
	}
}
