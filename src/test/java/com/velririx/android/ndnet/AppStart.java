/*
 * Runs the app from its launcher to an opened article and records each step. show() draws the
 * whole window into a bitmap, writes it as a PNG and prints every visible text, so the screens can
 * be looked at without a device. The steps are those of AppRule.start(), done by hand so the
 * loading screen can be drawn before it hands over.
 */
package com.velririx.android.ndnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.velririx.android.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as README gives it (mvn -B test -Dtest=AppStart): the host's part only. It
 * starts the stub news server, runs the launcher activity, lets its background work hand over to
 * the main screen as the app does, opens the first article of the list, and for each screen writes
 * a PNG to target/screens/ and prints the texts it shows (the article page's as its web view was
 * given them). The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/**
	 * The rule starts the stub server and clears the app's singletons before start() runs.
	 */
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void start() throws Exception {
		final NDNetLoadingActivity loading = Robolectric.buildActivity(NDNetLoadingActivity.class).setup().get();
		show(loading, "1-loading");
		AppRule.waitFor(() -> loading.isFinishing());
		Intent next = shadowOf(loading).getNextStartedActivity();
		NDNetActivity main = Robolectric.buildActivity(NDNetActivity.class, next).setup().get();
		// The page at the pager's current item is the one on screen, whichever channel the app
		// opens on.
		final NDNetContentFragment page = AppRule.loaded(main, main.contentPager.getCurrentItem());
		// Waiting for a cover image makes the screenshot show items with their pictures.
		AppRule.waitFor(() -> MainScreenTest.shownCover(page.getView()));
		show(main, "2-main");

		// Taps the first item, as a reader would, and shows its article.
		ArticleTest.tap(ArticleTest.items(page.getView()).get(0));
		AppRule.waitFor(() -> ArticleTest.shownArticle(page) != null && ArticleTest.shownArticle(page).contains("<p>"));
		show(main, "3-article");
		// The printout drops everything from the first style tag to the last closing one, turns
		// each tag into a space and collapses whitespace, so "<h1>A</h1><p> B</p>" prints as "A
		// B".
		System.out.println("Article page:\n  " + ArticleTest.shownArticle(page).replaceAll("(?s)<style.*</style>", "")
				.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
	}

	static void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must already be laid out,
		// as setup() leaves it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on first use and does nothing once it exists.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		texts(decor, texts);
		System.out.println("Screen " + name + " (" + file + "):" + texts);
	}

	static void texts(View root, StringBuilder texts) {
		for (View view : Views.all(root, view -> view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)) {
			// Each text goes on its own indented line after the screen's heading.
			texts.append("\n  ").append(((TextView) view).getText());
		}
	}
}
