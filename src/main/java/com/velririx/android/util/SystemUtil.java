/*
 * Wraps Context, PackageManager, Build, WifiManager and InputMethodManager lookups so that
 * failures come back as "", false or a no-op and not as exceptions.
 */
package com.velririx.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Facts about the device and the installed app.
 */
public class SystemUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The app's versionName, or "" when the package can't be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package data; the versionName is trimmed, and null becomes
			// "".
			return StringUtil.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceSN() {
		return StringUtil.toString(Build.SERIAL);
	}

	public static String getLocalMacAddress(Context context) {
		// The Wi-Fi service is taken from the application context so the manager doesn't keep an
		// activity alive.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? "" : StringUtil.toString(info.getMacAddress());
	}

	public static boolean isPackageInstall(Context context, String packageName) {
		try {
			// Presence is tested by lookup: the call throws only when no package of that name is
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void hiddenSoftInput(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
