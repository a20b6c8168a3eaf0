/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent): it finds no update, so it
 * shows nothing. The app's own update check is FlagUpdateManager.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}
}
