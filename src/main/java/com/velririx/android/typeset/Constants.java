/*
 * Shared paths, font sizes and markers for the typeset content reader.
 */
package com.velririx.android.typeset;

import android.os.Environment;

import com.velririx.android.util.NDConfigure;

public class Constants {
	
	/**
	 * Built once at class load from external storage plus a configurable suffix; the cache and
	 * favorite paths below are derived then and do not follow later changes to this field.
	 */
	public static String ROOT_DIRECTORY = Environment.getExternalStorageDirectory() + NDConfigure.getProperty("CONTENT_TYPESET_ROOT_DIRECTORY", "/sdcard_ext/data/com.solderel.android.typeset.content");
	
	public static final float BROWSER_MIN_FONT_SIZE = 15.0F;
	public static final float BROWSER_NORMAL_FONT_SIZE = 20.0F;
	public static final float BROWSER_MAX_FONT_SIZE = 30.0F;
	
	public static final String SHARED_PREFERENCE_TEXT_SIZE = "_SHARED_PREFERENCE_TEXT_SIZE";
	
	public static final String FILE_PATH_CACHED_DIRECTORY = ROOT_DIRECTORY + "/cache/";
	public static final String FILE_PATH_FAVORITE_DIRECTORY = ROOT_DIRECTORY + "/favorite/";
	
	/**
	 * End-of-article marker appended as centered HTML; HTML_END_TEXT is the same text without
	 * markup.
	 */
	public static final String HTML_END_TAG = "<div align=\"center\">&nbsp;(完)</div>";
	public static final String HTML_END_TEXT = "(" + "完)";
}
