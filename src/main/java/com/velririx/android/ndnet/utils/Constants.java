/*
 * Holds shared values for the app: preference keys, request parameter fragments, share target
 * hosts, refresh intervals, browser font bounds and storage paths. The storage paths are built
 * from ROOT_DIRECTORY when the class loads. The fragments that begin with "&" can follow an
 * existing query, the same form NetRequest uses for its pairs.
 */
package com.velririx.android.ndnet.utils;

import android.os.Environment;

/**
 * 
 * 常量抽取类
 * 
 */
public class Constants {

    public static final boolean AUTO_REFRESH_PROPERTY_NO = true;

    public static final boolean AUTO_REFRESH_PROPERTY_OFF = false;

    public static final int REFRESH_SETTING_DIALOG = 145;

    public static final int PUBLISH_SINA = 151;

    public static final int PUBLISH_RENREN = 152;

    public static final int PUBLISH_TENCENT = 153;

    public static final String AUTO_REFRESH_PROPERTY_KEY = "Auto_Refresh";

    public static final String LOCATION_PREFIX_ASSETS = "/assets";

    public static final String LOCATION_PREFIX_SDCARD = "/sdcard";

    public static final String PATH_CHAR = "\"";
    public static final String VIEW_HOLDER = "viewHolder";

    // application
    public static final String CURRENT_APP = "NDNEWS";
    public static final String TEST_CURRENT_APP = "NDNEWS_TEST";
    public static final String TEST_CURRENT_VERSION = "1.0.2";

    // 每12小时更新一次
    public static final int UPDATE_DAILY_INTERVAL_MINUTE = 12 * 60;
    public static final int UPDATE_RSS_INTERVAL_MINUTE = 60;// 每60分钟更新一次

    public static final String DATA_SCAN_MESSAGE = "dataScanMessage";

    public static final String DOWNLOAD_MESSAGE = "downloadMessage";
    public static final String DOWNLOAD_SUCCESS = "downloadSuccess";

    /**
     * Each of these already holds the leading "&" and the trailing "=", so only a value follows.
     */
    public static final String DOWNLOAD_CURRENTCODE = "&currentCode=";
    public static final String DOWNLOAD_POSITION = "&position=";
    public static final String DOWNLOAD_PUBLISHTIME = "&publishTime=";
    public static final String CURRENTSOFTWAREVERSION = "&currentSoftwareVersion=";

    public static final String LAST_UPDATE_TIME = "lastUpdateTime";// 最新一次更新的时间；

    /**
     * With their leading space, these join onto a date string to give the first and last second of
     * that day.
     */
    public static final String HOURS_START = " 00:00:00";
    public static final String HOURS_END = " 23:59:59";

    public static final String MONTH_FIRSTDAY = "01";

    public static final String STRING_SPACE = " ";
    public static final String STRING_SPLIT = "-";
    public static final String EMPTY_STRING = "";// 默认值
    public static final String STRING_EXTRA = "(号外)";
    public static final String STRING_CHARACTER = "/";

    public static final String SPLITTER_COMMA = ",";

    public static final String STRING_ZERO = "0";

    public static final String TARGET_URL_WEIBO = "http://weibo.com";
    public static final String TARGET_URL_SINA = "t.sina.com.cn";
    public static final String TARGET_URL_TENCENT = "t.qq.com";
    public static final String TARGET_URL_RENREN = "renren.com";

    public static final String BROADCAST_REFRESH_WEIBO_ACCOUNT = "com.velririx.flag.update.account.info.action";

    public static final String NDREADER_SHARED_PREFERENCES = "com.velririx.flag.ndnews.SHARED_PREFERENCES";
    public static final String SHARED_PREFERENCE_TEXT_SIZE = "_SHARED_PREFERENCE_TEXT_SIZE";
    public static final String SHARED_PREFERENCE_INIT_CONTEXT_FLAG = "_SHARED_PREFERENCE_INIT_CONTEXT_FLAG";

    /**
     * ROOT_DIRECTORY is not final, but the paths below copy its value once when the class loads,
     * so assigning it later does not move them.
     */
    public static String ROOT_DIRECTORY = Environment.getExternalStorageDirectory() + "/sdcard_ext/data/NDNet";

    /**
     * DataProcUtil.getLocalIconPath adds an item id folder and a time-based file name under this
     * icon folder.
     */
    public static final String FILE_PATH_RSS_CHANNEL_ICON_IMAGE = ROOT_DIRECTORY + "/Icon";
    public static final String FILE_PATH_RSS_CHANNEL_IMAGE = ROOT_DIRECTORY + "/Image";

    public static final String FILE_PATH_CACHED_DIRECTORY = ROOT_DIRECTORY + "/cache";
    public static final String FILE_PATH_FAVORITE_DIRECTORY = ROOT_DIRECTORY + "/favorite";
    /**
     * The APK cache lies inside the general cache directory rather than beside it.
     */
    public static final String FILE_PATH_APK_CACHED_DIRECTORY = FILE_PATH_CACHED_DIRECTORY + "/app";

    /**
     * These preference key names are not final, so code can reassign them at runtime.
     */
    public static String LONG_UPDATE_INTERVAL = "INT_UPDATE_INTERVAL";
    public static String INT_UPDATE_SELF_INTERVAL = "INT_UPDATE_SELF_INTERVAL";
    public static String STRING_PREVIOUS_UPDATE_DATE = "STRING_PREVIOUS_UPDATE_DATE";

    // service
    public static final String SERVICE_URL = "http://api.newsportal.example/Api/xmldata.php?s=/xmldata/channellist";
    // 参数常量
    public static final String PARAMETER_PUBLISHTIME = "publishTime";

    // 浏览器字体大小范围
    public static final float BROWSER_MIN_FONT_SIZE = 15f;
    public static final float BROWSER_MAX_FONT_SIZE = 36f;

    public static final String NDDAILY_SHARED_PREFERENCE = "_NDDAILY_SHARED_PREFERENCE";

    public static final int DEFAULT_THREADS = 3;

    /**
     * Named integers used in place of literals, e.g. DataProcUtil compares list sizes against
     * NUMBER_ZERO and reads index NUMBER_ONE.
     */
    public static final int NUMBER_ZERO = 0;
    public static final int NUMBER_ONE = 1;
    public static final int NUMBER_TWO = 2;
    public static final int NUMBER_THREE = 3;
    public static final int NUMBER_FOUR = 4;
    public static final int NUMBER_FIVE = 5;
    public static final int NUMBER_SIX = 6;
    public static final int NUMBER_SEVEN = 7;
    public static final int NUMBER_EIGHT = 8;
    public static final int NUMBER_NINE = 9;
    public static final int ZERO_SUBTRACT_ONE = -1;
}
