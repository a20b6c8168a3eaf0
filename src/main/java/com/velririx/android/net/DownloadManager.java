/*
 * Keeps one background download per source URL in a static map, so repeated requests for the same
 * URL reuse the running transfer instead of starting another. createDownloadTask starts a
 * DataDownloadThread on a new Thread, tags it with a pipe-joined device info string and attaches
 * the caller's listener. The pause, interrupt, lookup and listener-removal methods all find a task
 * through the same map by URL. The simpleDownload variants are separate: they copy a URL to a file
 * on the calling thread and block until it finishes.
 */
package com.velririx.android.net;

import android.content.Context;

import com.velririx.android.requestservice.util.PreferencesUtil;
import com.velririx.android.util.FileUtil;
import com.velririx.android.util.SystemUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

	/**
	 * Maps each source URL to its most recent transfer; entries are removed only by
	 * interruptDownloadTask or by removeTransferListener when the task has stopped.
	 */
	private static Map<String, DataTransfer> transferMap = new HashMap<>();
	
	/**
	 * 创建下载任务
	 * @param context
	 * @param source_url
	 * @param local_path
	 * @param pos
	 * @param transferListener
	 * @throws Exception
	 */
	public static boolean createDownloadTask(Context context, String source_url, String local_path, long pos, TransferListener transferListener) throws Exception{
		boolean result = false;
		try {
			// A finished or stopped task is replaced by a new one, but a running task is reused
			// with its original local path and start position.
			DataTransfer dataTransfer = transferMap.get(source_url);
			if(dataTransfer == null || !dataTransfer.isRunning()){
				dataTransfer = new DataDownloadThread(0, source_url, 1, local_path, pos);
				dataTransfer.setNdinfoValue(getNdinfoValue(context));
				Thread t = new Thread(dataTransfer);
				t.start();
				
				transferMap.put(source_url, dataTransfer);
			}
			
			// Runs for both reused and new tasks, so the latest caller's listener replaces any
			// earlier one.
			dataTransfer.setStatusListener(transferListener);
			result = true;
		} catch (Exception e) {
			// Exceptions are printed and not thrown, so the caller only sees false.
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param context
	 * @param source_url
	 * @param local_path
	 * @param transferListener
	 * @return
	 * @throws Exception
	 */
	public static DataTransfer createDownloadTask(Context context, String source_url, String local_path, TransferListener transferListener) throws Exception{
		// Resumes from the bytes already on disk: if local_path holds 4096 bytes, the new transfer
		// starts at position 4096; with no file it starts at 0.
		long pos = 0l;
		File file = new File(local_path);
		if(file.exists()){
			pos = file.length();
		}
		
		DataTransfer dataTransfer = null;
		try {
			dataTransfer = transferMap.get(source_url);
			if(dataTransfer == null || !dataTransfer.isRunning()){
				dataTransfer = new DataDownloadThread(0, source_url, 1, local_path, pos);
				dataTransfer.setNdinfoValue(getNdinfoValue(context));
				Thread t = new Thread(dataTransfer);
				t.start();
				
				transferMap.put(source_url, dataTransfer);
			}
			
			dataTransfer.setStatusListener(transferListener);
		} catch (Exception e) {
			// The stack trace is printed and whatever was assigned so far is returned, which may
			// be null.
			e.printStackTrace();
		}
		
		return dataTransfer;
	}
	
	/**
	 * Joins device code, package name, app version name, device serial and MAC address with "|",
	 * with no trailing separator.
	 */
	private static String getNdinfoValue(Context context){
		StringBuffer result = new StringBuffer();
		result.append(PreferencesUtil.getDeviceCode(context) + "|");
		result.append(SystemUtil.getPackageName(context) + "|");
		result.append(SystemUtil.getAppVersionName(context) + "|");
		result.append(SystemUtil.getDeviceSN() + "|");
		result.append(SystemUtil.getLocalMacAddress(context));
		return result.toString();
	}
	
	/**
	 * 暂停下载任务
	 * @param dataTransfer
	 */
	public static void pauseDownloadTask(final DataTransfer dataTransfer){
		try {
			// pauseTransfer runs on its own thread, so this returns at once without waiting; the
			// task stays in the map.
			Thread t = new Thread(){
				@Override
				public void run() {
					dataTransfer.pauseTransfer();
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void pauseDownloadTask(final String download_url){
		try {
			DataTransfer dataTransfer = transferMap.get(download_url);
			if(dataTransfer != null){
				pauseDownloadTask(dataTransfer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 中断并删除多线程下载任务
	 * @param download_url
	 */
	public static void interruptDownloadTask(String download_url){
		try {
			DataTransfer dataTransfer = transferMap.get(download_url);
			if(dataTransfer != null){
				// Removing the entry after interrupting means the next createDownloadTask for this
				// URL always builds a new transfer.
				dataTransfer.interruptTransfer();
				transferMap.remove(download_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否存在可用下载实例
	 * @param source_url
	 * @return
	 */
	public static boolean isExistsDownloading(String source_url){
		boolean result = false;
		DataTransfer dataTransfer = transferMap.get(source_url);
		// Status 102 counts as not downloading; any other status of a present entry counts as
		// downloading.
		if(dataTransfer == null || dataTransfer.transferStatus == 102){
			result = false;
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 判断是否存在下载实例
	 * @param source_url
	 * @return
	 */
	public static boolean isExistsDataTransfer(String source_url){
		boolean result = false;
		DataTransfer dataTransfer = transferMap.get(source_url);
		// Unlike isExistsDownloading, this ignores the task's status.
		if(dataTransfer != null){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 删除任务中的回调对象
	 * @param source_url
	 */
	public static void removeTransferListener(String source_url){
		try {
			DataTransfer dataTransfer = transferMap.get(source_url);
			if(dataTransfer != null){
				// The listener is cleared; this does not interrupt the transfer, so a running one
				// stays in the map for the next createDownloadTask to reuse.
				dataTransfer.setStatusListener(null);
				// A stopped task with no listener has nothing left to report to, so its entry is
				// dropped.
				if(!dataTransfer.isRunning()){
					transferMap.remove(source_url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 单线程下载，阻塞
	 * @param source_url
	 * @param local_path
	 * @return
	 * @throws Exception
	 */
	public static boolean simpleDownload(String source_url, String local_path) throws Exception{
		// A malformed URL string throws here, before any directory is created.
		return simpleDownload(new URL(source_url), local_path);
	}
	
	/**
	 * 单线程下载，阻塞
	 * @param source_url
	 * @param local_path
	 * @return
	 * @throws Exception
	 */
	public static boolean simpleDownload(URL source_url, String local_path) throws Exception{
		try {
			System.out.println("simpleDownload begin: " + source_url);
			File file = new File(local_path);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			// Blocks the calling thread until the whole body is written; any failure is printed
			// and rethrown, so true means the copy completed.
			FileIOUtils.copyURLToFile(source_url, file);
			System.out.println("simpleDownload end: " + source_url);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * 单线程下载，阻塞，文件存储路径会先存入缓存临时目录，下载完成后再移至正式地址
	 * @param source_url
	 * @param local_temp_path
	 * @param local_path
	 * @return
	 * @throws Exception
	 */
	public static boolean simpleDownload(String source_url, String local_temp_path, String local_path) throws Exception{
		try {
			URL url = new URL(source_url);
			File file = new File(local_temp_path);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			
			FileIOUtils.copyURLToFile(url, file);
			
			// The file moves to local_path only after the copy has finished; across storages it
			// is copied and the temp file deleted.
			if(file != null && file.exists()){
				File target = new File(local_path);
				target.getParentFile().mkdirs();
				// Returns false only if rename fails and then either the copy or the temp-file
				// delete fails, so a copy that succeeded but left the temp file still returns
				// false.
				if(!file.renameTo(target) && !(FileUtil.copyFile(local_temp_path, local_path) && file.delete())){
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return true;
	}
}
