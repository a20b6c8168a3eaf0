/*
 * One eager instance wraps the preferences file. init must run before any put or get, because
 * preferences stays null until then.
 */
package com.velririx.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's view settings (text size, share accounts), kept in one SharedPreferences file.
 */
public class NDViewSPManager {

	private static final NDViewSPManager instance = new NDViewSPManager();
	private SharedPreferences preferences;

	public static NDViewSPManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("nd_view_settings", Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		// commit writes synchronously before returning, on the calling thread.
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	public String getString(String key) {
		// Null for a missing key.
		return preferences.getString(key, null);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}
}
