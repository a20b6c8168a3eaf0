/*
 * Exercises the settings dialog opened from the main screen: the update check and its download,
 * the first-start guide, feedback sending and the about box. Each test starts NDNetActivity with
 * AppRule.start, and settings() opens the dialog by tapping the setting button and taking the
 * newest shown dialog. Child dialogs are picked up the same way, so any dialog opened in between
 * would be taken instead. Background work is awaited with AppRule.waitFor on a condition, not a
 * fixed delay. Wherever a test stops the server, it restarts it in finally.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.solderel.android.ndnet.R;
import com.velririx.android.app.FlagUpdateManager;
import com.velririx.android.feedback.FeedBackDialog;
import com.velririx.android.ndnet.view.SettingDialog;
import com.velririx.android.ui.dialog.AboutDialog;
import com.velririx.android.ui.guide.SingleGuideView;

import newsstub.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public AppRule app = new AppRule();

	/** Taps the setting button and returns the settings dialog that shows. */
	static Dialog settings(NDNetActivity main) {
		// Only valid while the main screen is attached.
		main.findViewById(R.id.btn_setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Asserting the dialog is showing makes a tap that opened nothing fail here rather than at
		// a later cast.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void checkingForAnUpdateOffersANewerVersionAndDownloadsIt() throws Exception {
		// The version is set before start, so the check made at launch already sees a newer one.
		// Waiting on getLastCheckStatus lets that check finish before the tip is inspected.
		NewsServer.setUpdateVersion("1.2.0");
		NDNetActivity main = AppRule.start();
		AppRule.waitFor(() -> FlagUpdateManager.getInstance().getLastCheckStatus());
		Dialog settings = settings(main);
		assertTrue(settings.findViewById(R.id.check_update_tip).isShown());

		settings.findViewById(R.id.check_update).performClick();
		// ProgressDialog extends AlertDialog, so it must be excluded; otherwise the wait could
		// stop on a progress popup instead of the offer.
		AppRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.2.0", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		AppRule.waitFor(() -> "下载完成，退出后安装".equals(ShadowToast.getTextOfLatestToast()));
		// After the completion toast, isDownload reads false.
		assertFalse(FlagUpdateManager.getInstance().isDownload());

		// Leaving the app installs the downloaded package.
		AppRule.mainScreen.pause().stop().destroy();
		// Destroying the activity fires the install as an ACTION_VIEW intent carrying the
		// package-archive type and the downloaded .apk.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(".apk"));
		assertTrue(FlagUpdateManager.getInstance().isInstallStart());
	}

	@Test
	public void checkingWithNothingNewerSaysSo() throws Exception {
		// No update version is set here, so nothing newer is offered and the tip stays hidden.
		NDNetActivity main = AppRule.start();
		Dialog settings = settings(main);
		assertFalse(settings.findViewById(R.id.check_update_tip).isShown());
		settings.findViewById(R.id.check_update).performClick();
		AppRule.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// With nothing downloaded, leaving installs nothing.
		AppRule.mainScreen.pause().stop().destroy();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(FlagUpdateManager.getInstance().isInstallStart());
	}

	@Test
	public void theGuideShowsOnceAtTheFirstStartAndFromHelp() throws Exception {
		NDNetActivity main = AppRule.start();
		// The guide is searched among all shown dialogs because other dialogs may have opened
		// after it at the first start.
		SingleGuideView guide = (SingleGuideView) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof SingleGuideView).findFirst().get();
		// Taps go to the first child of the content frame. The guide stays open for the first
		// seven taps and closes on the eighth.
		View overlay = ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 8; i++) {
			assertTrue(guide.isShowing());
			overlay.performClick();
		}
		assertFalse(guide.isShowing());

		// Counts the dialogs shown so far, so that only those from the second start are checked;
		// none of them may be the guide.
		int shown = ShadowDialog.getShownDialogs().size();
		AppRule.start();
		for (int i = shown; i < ShadowDialog.getShownDialogs().size(); i++) {
			assertFalse(ShadowDialog.getShownDialogs().get(i) instanceof SingleGuideView);
		}

		// The help entry shows the guide again even after the first-start showing is used up.
		settings(main).findViewById(R.id.setting_using_help).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SingleGuideView);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackIsSentWithTheDeviceData() throws Exception {
		NDNetActivity main = AppRule.start();
		WifiInfo wifiOff = ShadowWifiInfo.newInstance();
		// A null MAC address, so the feedback must still go out when the device reports none.
		shadowOf(wifiOff).setMacAddress(null);
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiOff);
		settings(main).findViewById(R.id.setting_feedback).performClick();
		FeedBackDialog feedback = (FeedBackDialog) ShadowDialog.getLatestDialog();
		feedback.findViewById(com.velririx.android.R.id.send_feedback).performClick();
		// An empty message is refused with a toast and the dialog stays open.
		assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isShowing());

		((EditText) feedback.findViewById(com.velririx.android.R.id.msg_feedback)).setText("希望增加夜间模式");
		// Index of the entry this send will add, so the test reads its own feedback even if
		// earlier tests sent others.
		int before = NewsServer.FEEDBACK.size();
		feedback.findViewById(com.velririx.android.R.id.send_feedback).performClick();
		AppRule.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = NewsServer.FEEDBACK.get(before);
		assertEquals("希望增加夜间模式", sent.get("msg"));
		// version and app come from the app itself, not from the typed text.
		assertEquals("1.0.0", sent.get("version"));
		assertEquals("NDNet", sent.get("app"));

		// With the server stopped, a second send ends in the failure toast.
		NewsServer.stop();
		try {
			settings(main).findViewById(R.id.setting_feedback).performClick();
			FeedBackDialog again = (FeedBackDialog) ShadowDialog.getLatestDialog();
			((EditText) again.findViewById(com.velririx.android.R.id.msg_feedback)).setText("再试一次");
			again.findViewById(com.velririx.android.R.id.send_feedback).performClick();
			AppRule.waitFor(() -> "发送失败！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			NewsServer.start();
		}
	}

	@Test
	public void aboutShowsTheAboutTextAndCloseCloses() throws Exception {
		NDNetActivity main = AppRule.start();
		Dialog settings = settings(main);
		settings.findViewById(R.id.setting_about_us).performClick();
		AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		StringBuilder texts = new StringBuilder();
		// Collects the text of the whole view tree, so the about message is found wherever the
		// layout places it.
		AppStart.texts(about.getWindow().getDecorView(), texts);
		assertTrue(texts.toString().contains(main.getString(R.string.about_message)));
		about.dismiss();
		// The close control of the settings dialog dismisses it.
		settings.findViewById(R.id.setting_colse).performClick();
		assertFalse(settings.isShowing());

		// getInstance keeps one dialog per activity: the same activity gets the same dialog back,
		// while a newly started activity gets a new one.
		SettingDialog first = SettingDialog.getInstance(main, null);
		assertSame(first, SettingDialog.getInstance(main, null));
		assertNotSame(first, SettingDialog.getInstance(AppRule.start(), null));
	}
}
