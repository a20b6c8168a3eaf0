/*
 * Holds file paths built once, at class initialization, from the external storage directory plus a
 * configured subpath.
 */
package com.velririx.android.utils;

import android.os.Environment;

import com.velririx.android.util.NDConfigure;

public class Constants {

    // File Path
    public final static String FILE_PATH_CACHED_DIRECTORY = Environment
            .getExternalStorageDirectory()
            + NDConfigure.getProperty("CONTENT_TYPESET_ROOT_DIRECTORY",
                    "/sdcard_ext/data/com.solderel.android.typeset.content")
            + "/cache/";
    /**
     * Joins the external storage directory with the ANDROID_UI_LIB_FILE_PATH_DOWNLOAD setting.
     */
    public final static String FILE_PATH_DOWNLOAD = Environment
            .getExternalStorageDirectory()
            + NDConfigure.getProperty("ANDROID_UI_LIB_FILE_PATH_DOWNLOAD",
                    "/我的图片/ndread/");
}
