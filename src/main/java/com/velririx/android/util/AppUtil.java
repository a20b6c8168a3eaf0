/*
 * Wraps PackageManager and Intent calls to read the versions of installed or archived apps,
 * compare version strings, and launch install, uninstall and start actions. Lookups return a map
 * of fields, or null, instead of throwing. isLocalVersionNew reads the installed versionName and
 * passes it to canBeUpdate, which compares dotted or hyphenated numeric strings part by part.
 * silentInstallApk checks the archive with checkingApkAvailable. It then either broadcasts to an
 * auto-install receiver, when root is requested and isInstallerAvailable finds one, or opens the
 * system installer.
 */
package com.velririx.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * apk相关的操作工具类
 */
public class AppUtil {

	private static final String LOG_TAG = AppUtil.class.getName();
	
	/**
	 * 获取App包及类信息
	 * versionCode    ：  版本号
	 * versionName    ：  版本号【例如：1.5.1】
	 * appName        ：  应用名称
	 * className      ：  Application类名
	 * launcherClassName：  应用开始的Activity
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static Map<String, Object> getAppInfo(Context context,String packageName){
		
		// Stays null when the package is missing or any step throws, so callers must null-check
		// the result.
		Map<String, Object> mapAppInfo = null;
		try{
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(StringUtil.toString(packageName), 0);
			if(packInfo != null && packInfo.applicationInfo != null){
				
				mapAppInfo = new HashMap<String, Object>();
				
				mapAppInfo.put("versionCode", packInfo.versionCode);	//版本号
				mapAppInfo.put("versionName", packInfo.versionName);	//版本号
				mapAppInfo.put("appName", packInfo.applicationInfo.loadLabel(context.getPackageManager()));	//应用名称
				mapAppInfo.put("className", StringUtil.toString(packInfo.applicationInfo.className));		//Application类名
				// This entry holds the launch Intent itself, or null if the package has no
				// launcher activity, not a class name string.
				mapAppInfo.put("launcherClassName", context.getPackageManager().getLaunchIntentForPackage(packageName));	//应用开始的Activity
			}
		} catch (NameNotFoundException e) {
			Log.info(SystemUtil.class.getName(), "没找到已安装的apk包");
		} catch (Exception e) {
		}
		
		return mapAppInfo;
	}
	
	/**
	 * 获取离线安装包信息
	 * versionCode    ：  版本号
	 * versionName    ：  版本号【例如：1.5.1】
	 * @param context
	 * @param unInstallApkFile
	 * @return
	 */
	public static Map<String, Object> getApkFileInfo(Context context,String unInstallApkFile){
		
		// Null when the file is missing, the archive cannot be parsed, or anything throws.
		Map<String, Object> mapApkInfo = null;
		try{
			File unInstallApk = new File(unInstallApkFile);
			if(unInstallApk.exists()){
				
				PackageManager pm = context.getPackageManager();
				// getPackageArchiveInfo returns null for a file that is not a readable APK.
				PackageInfo packInfo = pm.getPackageArchiveInfo(unInstallApkFile, PackageManager.GET_ACTIVITIES);
				if(packInfo == null){
					return mapApkInfo;
				} 
				mapApkInfo = new HashMap<String, Object>();
				
				mapApkInfo.put("versionName", packInfo.versionName);	//版本号
				mapApkInfo.put("versionCode", packInfo.versionCode);	//版本号
			}
			
		} catch (Exception e) {
		}
		
		return mapApkInfo;
	}
	
	
	public static final String DEFAULT_INSTALL = "com.android.AutoInstallFlash.INSTALL";
	public static final String DEFAULT_UNINSTALL = "com.android.AutoInstallFlash.UNINSTALL";
	
	public static final String KEY_INSTALL = "key_install";
	public static final String KEY_UNINSTALL = "key_uninstall";
	
	public static void defaultInstallApp(Context context,String unInstallApkFile){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setDataAndType(Uri.parse("file://"+ StringUtil.toString(unInstallApkFile)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			// If starting the installer fails, the APK file is deleted before the error is logged.
			File f = new File(unInstallApkFile);
			if(f != null && f.exists()){
			  f.delete();
			}
			Log.e(LOG_TAG , "安装应用[" + unInstallApkFile +"]异常...", e);
		}
    }
	
	public static void defaultUninstallApp(Context context,String packageName){
		try {
			Uri packageUri = Uri.parse("package:"+ StringUtil.toString(packageName));
			Intent delIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			context.startActivity(delIntent);
		} catch (Exception e) {
			Log.e(LOG_TAG , "卸载应用[" + packageName +"]异常...", e);
		}
    }
	
	public static void startApplication(Context context,String packageName) {
		Intent intent = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Null when the package has no launcher activity or is not installed; that case is
			// logged instead of started.
			intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				context.startActivity(intent);
			}else{
				Log.e(LOG_TAG , "启动应用["+packageName+"]时获取应用Intent失败...");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG , "启动应用[" + packageName +","+intent+"]", e);
		}
	}
	
	
	/**
	 * 本地已安装版本不低于服务器版本时返回true
	 * @param context
	 * @param packageName            包名
	 * @param version
	 * @return
	 */
	public static boolean isLocalVersionNew(Context context,String packageName,String version) {
		// Having no server version to compare against counts as up to date.
		if(StringUtil.isEmpty(version)){
			return true;
		}
		PackageInfo packInfo;
		try {

			PackageManager pm = context.getPackageManager();
			// A package that is not installed throws NameNotFoundException, which is caught below
			// and reported as not new.
			packInfo = pm.getPackageInfo(StringUtil.toString(packageName), 0);
			String appVersion = null;
			if(packInfo != null && packInfo.applicationInfo != null){
				appVersion = StringUtil.toString(packInfo.versionName);
			}
			
			if(StringUtil.isEmpty(appVersion)){
				return false;
			}
			// Example: server 1.6.0 against installed 1.5.9 makes canBeUpdate true, so this
			// returns false; server 1.5.0 against installed 1.5.0 returns true.
			if (canBeUpdate(version,appVersion)) {
				return false;
			}
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG ,"NameNotFoundException ::->"+packageName);
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * @param serverVersion
	 * @param currentVersion
	 * @return
	 */
	public static boolean canBeUpdate(String serverVersion,String currentVersion){
		//如果服务器中的APK版本号大于本地的版本则返回true
		//判断数据
		boolean hasNewVersion = false;
		String pattern = null, splitter = null;
		
		// Only two formats are recognised: three dot-separated numbers, or a 4-2-2 digit
		// hyphenated form. Any other server string means no update.
		if(serverVersion.matches("\\d+\\.\\d+\\.\\d+")){
			pattern = "\\d+\\.\\d+\\.\\d+";
			splitter = "\\.";
		}else if(serverVersion.matches("\\d{4}-\\d{2}-\\d{2}")){
			pattern = "\\d{4}-\\d{2}-\\d{2}";
			splitter = "-";
		}
		
		if(pattern == null){
			return hasNewVersion;
		}
		
		// A local value that is empty, or in a different format from the server's, is treated as
		// not installed, so an update is reported.
		if(TextUtils.isEmpty(currentVersion) || !currentVersion.matches(pattern)){
			//本地版本号为空,或者不符合，说明，本地没有安装
			hasNewVersion = true;
			
		}else if(serverVersion.matches(pattern)){
			// Both strings match the same pattern, so they split into the same number of parts,
			// and indexing the server array by the local length stays in range.
			String[] serverCodeArray = serverVersion.split(splitter);
			String[] localCodeArray  = currentVersion.split(splitter);
			// The first unequal part decides, equal parts move on to the next, and all parts equal
			// leaves false. Example: 1.5.2 against 1.5.10 compares 1=1, then 5=5, then 2<10, so
			// there is no update, a result a plain string comparison would get wrong.
			for(int i = 0 ; i < localCodeArray.length; i++){
				
				if(Integer.parseInt(serverCodeArray[i]) > Integer.parseInt(localCodeArray[i])){
					hasNewVersion = true;
					break;
				}else if(Integer.parseInt(serverCodeArray[i]) < Integer.parseInt(localCodeArray[i])){
					break;
				}
			}
		}

		return hasNewVersion;
	}
	
	
	/**
	 * 安装apk
	 * @param context
	 * @param apkAbsolutePath
	 * @return
	 */
	public static boolean silentInstallApk(Context context,String apkAbsolutePath,boolean isRoot){
		boolean isSupport = false;
		// Returns true once an install has been dispatched, not when it has finished; a missing,
		// empty or unparseable path gives false.
		if(!StringUtil.isEmpty(apkAbsolutePath)){
			File apkFile = new File(apkAbsolutePath);
			if(apkFile == null || !apkFile.exists()){
				return isSupport;
			}
			boolean checkingApkAvailable = checkingApkAvailable(context, apkAbsolutePath);
			if(!checkingApkAvailable){
				//安装包不可用
				return isSupport;
			}
			
			// The root path broadcasts the file path in a one-element String array under
			// KEY_INSTALL for a receiver of DEFAULT_INSTALL; otherwise the system installer is
			// opened in a new task.
			if(isRoot && isInstallerAvailable(context)){
				Intent intent = new Intent(); 
				intent.setAction(AppUtil.DEFAULT_INSTALL); 
				String iAPKs[] = { apkAbsolutePath.trim() }; 
				intent.putExtra( AppUtil.KEY_INSTALL, iAPKs ); 
				context.sendBroadcast( intent ); 
				
			}else {

				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://"+apkAbsolutePath.trim()), "application/vnd.android.package-archive");
				context.startActivity(intent);
				
			}
			isSupport = true;
		}
		return isSupport;
	}
	
	
	/**
	 * 检查静默安装器是否存在
	 * @param context
	 * @return
	 */
	public static boolean isInstallerAvailable(Context context){
		// Starts true and becomes false only if no receiver or activity handles DEFAULT_INSTALL
		// and the installer package lookup fails. A missing package makes getPackageInfo throw,
		// and the catch turns that into false.
		boolean available = true;
		try {
			// Read existing Packages
			PackageManager pm= context.getPackageManager();
			Intent intent = new Intent(); 
			intent.setAction(AppUtil.DEFAULT_INSTALL); 
			List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS); 
			if(list.size() <= 0 ){
				List<ResolveInfo> lst = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES); 
				if(lst.size() <= 0){ 
					String installerPackName = "com.android.AutoInstallFlash"; 
					android.content.pm.PackageInfo pi = pm.getPackageInfo(installerPackName, PackageManager.GET_ACTIVITIES); 
					if(null == pi){ 
						// 包级别 
						available = false;
					} 
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			available = false;
		}
		return available;
	}
	
	
	/**
	 * 检测apk包是否可用
	 * @param apkFilePath
	 * @return
	 */
	public static boolean checkingApkAvailable(Context context,String apkFilePath){
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
		if(packInfo == null){
			return false;
		}
		ApplicationInfo applicationInfo = packInfo.applicationInfo;
		
		if(pm == null || applicationInfo == null){
			return false;
		}
		
		String packageName = applicationInfo.packageName;
		String name = packInfo.versionName;
		
		// An archive counts as usable only with a non-empty package name and version name.
		if(StringUtil.isEmpty(packageName) || StringUtil.isEmpty(name)){
			return false;
		}
		
		return true;
	}
	
}
