/*
 * Forwards to android.util.Log; printf and the one-argument e use the fixed tag, and the rest use
 * the caller's tag.
 */
package com.velririx.android.util;

/**
 * The library's log: writes to Android's log under the library's tag.
 */
public class Log {

	private static final String TAG = "velririx";

	public static void printf(String msg) {
		// String.valueOf turns a null message into the text "null" rather than passing null on.
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable throwable) {
		android.util.Log.e(tag, String.valueOf(msg), throwable);
	}

	public static void info(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
