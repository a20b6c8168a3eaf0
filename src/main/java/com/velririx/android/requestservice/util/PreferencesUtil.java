/*
 * Gives each install a device code that stays the same until the app's data is cleared.
 */
package com.velririx.android.requestservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Request settings kept in preferences.
 */
public class PreferencesUtil {

	private static final String KEY_DEVICE_CODE = "device_code";

	/**
	 * This install's device code: made once, then kept.
	 */
	public static String getDeviceCode(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("request_service", Context.MODE_PRIVATE);
		// Null means no code has been made yet.
		String code = preferences.getString(KEY_DEVICE_CODE, null);
		if (code == null) {
			// A random UUID without dashes, 32 hex characters; committed so later calls read the
			// same code back.
			code = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(KEY_DEVICE_CODE, code).commit();
		}
		return code;
	}
}
