/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): records nothing and
 * sends nothing; it only logs the calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("MobclickAgent", eventId + ": " + label);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
