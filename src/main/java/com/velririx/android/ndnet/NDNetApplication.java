/*
 * Holds process-wide state shared by the activities and fragments: channel lists keyed by category
 * id, with "0" for favorites, news data cached by item id, the current selection, a fragment cache
 * and pending futures, plus static flags for network and favorite state. onCreate wraps
 * rssChannels in a synchronized list and initialises the preference and account managers. The
 * version name is read once from the package manager and cached.
 */
package com.velririx.android.ndnet;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.preference.NDViewSPManager;
import com.velririx.android.util.StringUtil;
import com.solderel.android.weibo.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

public class NDNetApplication extends Application{
	public static boolean isCurrSelectedItemFavorite = false;
	public final String baseChannelListUrl = "http://api.newsfeed.example/Api/xmldata.php?s=/xmldata/channellist";
	public final String defaultChannelUrl = "http://api.newsfeed.example/Api/xmldata.php?m=xmldata&a=mobilexml&channel=sports&channelid=2";
	public String firstMainChannelID;
	public static boolean isClickEnable = true;
	public List<MainChannel> netChannels;
	public String currSelectedDataItemID,test = "test";
	/**
	 * Only currSelectedPagerPosition gets -1; currSelectedDataItemPosition starts at the default
	 * 0.
	 */
	public int currSelectedDataItemPosition,currSelectedPagerPosition = -1;
	public HashMap<String, NewsDataInfo> readingDatas = new HashMap<String, NewsDataInfo>();
	public final String favoriteCateID = "0";
	/**
	 * Key "0" holds the favorites list that BaseActivity adds to and removes from.
	 */
	public HashMap<String, List<ChannelItem>> localDatas = new HashMap<String,List<ChannelItem>>();
	public HashMap<String,HashMap<String,String>> savedNamePairs = new HashMap<String,HashMap<String,String>>();
	public List<MainChannel> rssChannels = new ArrayList<MainChannel>();
	public LinkedList<Future> mFutures = new LinkedList<Future>();
	public final HashMap<String,NDNetContentFragment> fragmentCache = new HashMap<String,NDNetContentFragment>();
	@Override
	public void onCreate() {
		// Single calls on the wrapper lock on it; iterating still needs a manual lock on the list.
		rssChannels = Collections.synchronizedList(rssChannels);
		super.onCreate();
		NDViewSPManager.getInstance().init(this);
		AccountManager.getInstance().init(this);
	}
	
	private static String current_version_name;
	/**
	 * Returns the cached name once StringUtil.isNull says it is set; otherwise reads versionName
	 * for this package and caches it. On failure it logs and returns the cached value, which is
	 * still unset then.
	 */
	public static String getAppVersionCodeStr(Context context){
		if(!StringUtil.isNull(current_version_name)){
			return current_version_name;
		}
		try {
			 PackageManager pm = context.getPackageManager();
			 PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			 current_version_name =pi.versionName;
			 return current_version_name;
		} catch (Exception e) {
			 Log.e("VersionInfo", "Exception", e);
			 return current_version_name;
		}
	}
	/**
	 * Written by BaseActivity's connectivity receiver; false until the first broadcast arrives.
	 */
	public static boolean netWorkState = false;
	public static boolean isNetWorkState(){
		return netWorkState;
	}
	public static void setNetWorkState(boolean state){
		netWorkState = state;
	}
}
