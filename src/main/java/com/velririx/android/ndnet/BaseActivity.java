/*
 * Base for the app's screens: it routes toast, progress-dialog and fading status-text requests
 * through one Handler, tracks connectivity with a receiver that lives between resume and pause,
 * builds share text from the subclass's current DataItem, and toggles an item's favorite state
 * against the application's localDatas map and the database. Subclasses supply the current item,
 * redraw the favorite state and report results through the three abstract methods. toggleFavorite
 * runs on a pool thread and reads the current fragment's clicked item, so curFragment and
 * mApplication must be set before it is called. onCreate also starts the update check.
 */
package com.velririx.android.ndnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.velririx.android.app.FlagUpdateManager;
import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.ndnet.utils.DataProcUtil;
import com.velririx.android.ndnet.view.SettingDialog;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.TypefacePopupSeekBar;
import com.velririx.android.ui.popup.SharePopupMenu;
import com.velririx.android.ui.progress.ProgressMessageManager;
import com.velririx.android.util.StringUtil;
import com.velririx.android.util.SystemUtil;
import com.solderel.android.ndnet.R;
import com.solderel.android.weibo.ShareInfo;
import com.solderel.android.weibo.ui.ShareManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity{
	protected NDNetApplication mApplication;
	protected NDNetContentFragment curFragment;
	protected TextView common_text_message;
	protected SettingDialog settingDialog;
	protected SharePopupMenu sharePopupMenu;
	protected TypefacePopupSeekBar typefacePopupWindow;
	protected ShareManager shareManager;
	protected SharePopupMenu mSharePopupMenu;
	/**
	 * Reused across requests, so a new message replaces the text of the toast already made instead
	 * of building another; its duration is fixed by the arg1 of the first request.
	 */
	private Toast toastMessage = null;
	
	/**
	 * Fade of common_text_message started by showToolsMessage, kept so the next message can cancel
	 * it.
	 */
	private Animation alphaAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velririx.flag.update.account.info.action");
		// The dialog is given toolsHandler, so it can post the message codes declared below.
		settingDialog=new SettingDialog(this, toolsHandler);
		checkUpgradeApk();
	}
	
	/**
	 * Codes read by toolsHandler; 16 has no branch in handleMessage and is ignored there.
	 */
	protected static final int TOOLS_MSG_TYPE_UPDATE_MESSAGE = 16,
			MSG_TYPE_SHOW_TOAST_MSG = 18,MSG_TYPE_STOP_ALPHA_ANIMATION = 19;
	private static final int TOOLS_MSG_TYPE_TOGGLE_DIALOG = 17;
	
	/**
	 * All UI requests in this class go through this handler, so they can be made from any thread;
	 * it is built with the activity and runs on that thread's looper.
	 */
	protected Handler toolsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (TOOLS_MSG_TYPE_TOGGLE_DIALOG == msg.what) {
				// arg1 of 0 dismisses; any other value shows msg.obj's text, passing 3500 to show.
				if (msg.arg1 == 0)
					ProgressMessageManager.getInstance_2().dismiss();
				else {
					ProgressMessageManager.getInstance_2().show(
							msg.obj.toString(), 3500);
				}
			} else if (MSG_TYPE_SHOW_TOAST_MSG == msg.what) {
				if (toastMessage == null) {
					toastMessage = Toast.makeText(BaseActivity.this,
							msg.obj.toString(), msg.arg1);
				} else
					toastMessage.setText(msg.obj.toString());
				toastMessage.show();
			} else if (MSG_TYPE_STOP_ALPHA_ANIMATION == msg.what) {
				// Sent by showToolsMessage when the fade ends; it stops the fade and blanks the
				// text.
				if (alphaAnimation != null) {
					alphaAnimation.reset();
					alphaAnimation.cancel();
				}
				common_text_message.clearAnimation();
				common_text_message.setText(null);
			}

		}
	};
	
	/**
	 * Sets the text 100 ms after posting; with a positive duration the text stays fully visible
	 * for duration ms, fades over 1000 ms, then is cleared. E.g. duration 2000 fades from 2000 to
	 * 3000 ms and clears at 3000 ms. Zero or negative leaves the text up with no fade.
	 */
	protected void showToolsMessage(final String message, final int duration) {
		System.out.println("showToolsMessage: " + message);
		// Cancel the running fade and its pending clear first, so an older clear message cannot
		// blank the new text.
		if (alphaAnimation != null) {
			common_text_message.clearAnimation();
			alphaAnimation.reset();
			alphaAnimation.cancel();
			toolsHandler.removeMessages(MSG_TYPE_STOP_ALPHA_ANIMATION);
		}
		toolsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				common_text_message.setText(message);
				if (duration > 0) {
					alphaAnimation = new AlphaAnimation(1f, 0f);
					// No fill, so the view returns to full opacity once the fade ends.
					alphaAnimation.setFillEnabled(false);
					alphaAnimation.setFillAfter(false);
					alphaAnimation.setDuration(1000l);
					alphaAnimation.setInterpolator(new LinearInterpolator());
					// The start offset is what keeps the text fully visible for duration ms.
					alphaAnimation.setStartOffset(duration);
					common_text_message.setAnimation(alphaAnimation);
					alphaAnimation.startNow();
					toolsHandler.sendMessageDelayed(toolsHandler.obtainMessage(
							MSG_TYPE_STOP_ALPHA_ANIMATION), duration + 1000);
				}
			}
		}, 100l);
	}
	
	protected void showDialogMessage(String message) {
		if (toolsHandler != null)
			toolsHandler.sendMessage(toolsHandler.obtainMessage(
					TOOLS_MSG_TYPE_TOGGLE_DIALOG, 0, 0, message));
	}

	protected void showToastMessage(String message) {
		showToastMessage(message, Toast.LENGTH_LONG);
	}

	protected void showToastMessage(String message, int length) {
		if (toolsHandler != null)
			toolsHandler.sendMessage(toolsHandler.obtainMessage(
					MSG_TYPE_SHOW_TOAST_MSG, length, 0, message));
	}
	
	/**
	 * Returns the availability check, and toasts a request to turn the network on when it is
	 * false.
	 */
	public boolean checkNetwork(){
		boolean isNwOk = false;
		if(checkNetworkAvailable()){
			isNwOk = true;
		}else{
			Toast.makeText(this, "没有可用的网络,请开启网络!", Toast.LENGTH_SHORT).show();
		}
		return isNwOk;
	}
	
	protected boolean checkNetworkAvailable(){
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no active network; otherwise the active network's isAvailable.
		if(manager.getActiveNetworkInfo() != null){
			flag = manager.getActiveNetworkInfo().isAvailable();
		}

		return flag;
	}
	/**
	 * Share text is the title in 【】 followed by display_desc, or description when
	 * StringUtil.isNull holds for display_desc, then an author-and-link suffix; the image path is
	 * the cover's local path or empty.
	 */
	protected ShareInfo getShareInfo() {
		ShareInfo shareInfo = new ShareInfo();
		DataItem dataItem = getSharedData();
		String filePath = StringUtil.isNull(dataItem.getCover_image_local_path())? "" :dataItem.getCover_image_local_path();//获取图片的绝对路径
		int TOWEIBO_DES_MAX_LENGTH = 140;
		int TOWEIBO_DES_CONTENT_MAX_LENGTH = 60;
		String weibo = "";
		String qq = "【" + dataItem.getTitle() + "】";
		String message = StringUtil.isNull(dataItem.getDisplay_desc())? dataItem.getDescription() : dataItem.getDisplay_desc();
		qq += TextUtils.isEmpty(message)? "" : message;
		weibo += qq;
		String backContent1 = "......来自" + dataItem.getAuthor() + "-" + (dataItem.getShareLink() == null ? ""
				: dataItem.getShareLink());
		String backContent2 = "来自" + dataItem.getAuthor() + "-" + (dataItem.getShareLink() == null ? ""
				: dataItem.getShareLink());
		
		if (weibo.length() + backContent2.length() > TOWEIBO_DES_MAX_LENGTH)  //当微博总长度，超过140个字的时候处理
			weibo = weibo.substring(0, TOWEIBO_DES_MAX_LENGTH - backContent1.length()) + backContent1;
		else
			weibo += backContent2;
		// Over 60 characters, the text is cut to its first 60 and the suffix with six leading dots
		// is appended; e.g. a 75-character title plus description keeps 60 characters before that
		// suffix. At 60 or fewer the short suffix is appended whole.
		if (qq.length() > TOWEIBO_DES_CONTENT_MAX_LENGTH)   //当QQ总长度，超过60个字的时候处理
			qq = qq.substring(0, TOWEIBO_DES_CONTENT_MAX_LENGTH) + backContent1;
		else
			qq += backContent2;
		
		shareInfo.setImagePath(filePath);
		shareInfo.setMessage(qq);
		return shareInfo;
	}
	
	/**
	 * Deletes the item's favorite channel and news rows, drops it from the favorites list under
	 * key "0", then clears the favorite flags on the ChannelItem matching currSelectedDataItemID
	 * in the current fragment's channel list and refreshes.
	 */
	void removeFavorite(DataItem curOnclickdataItem){
		DBUtil.getInstance(mApplication).deleteFavoriteChannel(curOnclickdataItem.getUnique_id());
		DBUtil.getInstance(mApplication).deleteFavoriteNewsData(curOnclickdataItem.getUnique_id());
		// Breaking right after the removal keeps the cached size j valid; only the first match
		// goes.
		for(int i = 0,j = mApplication.localDatas.get("0").size();i < j;i++){
			if(mApplication.localDatas.get("0").get(i).id.equals(curOnclickdataItem.getUnique_id())){
				mApplication.localDatas.get("0").remove(i);
				break;
			}
		}	
		ChannelItem mFavoriteChannelItem = null;
		List<ChannelItem> localItems = mApplication.localDatas.get("" + curFragment.curOnclickdataItem.getChannelID());
		// With no channel list there is nothing to unflag, and refreshFavoriteState is not called.
		if(localItems == null || localItems.size() < 1){
			return;
		}
		for(ChannelItem mitem: localItems){
			if(mApplication.currSelectedDataItemID.equals(mitem.id)){
				mFavoriteChannelItem = mitem;
				break;
			}
		}
		if(mFavoriteChannelItem != null){
			mFavoriteChannelItem.favorite_flag = false;
			curFragment.curOnclickdataItem.setFavorite_flag(false);
			NDNetApplication.isCurrSelectedItemFavorite = false;
			refreshFavoriteState();
		}
	}
	
	/**
	 * A null shared item returns quietly; any exception is printed, not thrown.
	 */
	void removeFavorite(){
		try{
			DataItem curOnclickdataItem = getSharedData();
			if(curOnclickdataItem == null){
				return;
			}
			removeFavorite(curOnclickdataItem);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * On DataProcUtil's pool, a favorited item is removed; otherwise the ChannelItem with
	 * currSelectedDataItemID in the fragment's category list is flagged, marked in the fragment's
	 * dataList, appended to the "0" list and saved with its reading data.
	 */
	protected void toggleFavorite(){
		DataProcUtil.getInstance(mApplication).taskPools.submit(new Runnable() {
			
			@Override
			public void run() {
				if(curFragment.curOnclickdataItem.isFavorite_flag()){
					removeFavorite();//quit favorite
					toastFavoriteState("取消收藏成功");
					refreshFavoriteState();
					
				}else{
					try{
						//收藏的时候，把对应的ChannelItem加入收藏栏目下
						ChannelItem mFavoriteChannelItem = null;
						List<ChannelItem> localItems = mApplication.localDatas.get(curFragment.cateID);
						// These early returns still run the finally block, so the favorite state
						// is redrawn even when no item is found.
						if(localItems == null || localItems.size() < 1){
							return;
						}
						for(ChannelItem mitem: localItems){
							if(mApplication.currSelectedDataItemID.equals(mitem.id)){
								mFavoriteChannelItem = mitem;
								break;
							}
						}
						if(mFavoriteChannelItem == null){
							return;
						}
						mFavoriteChannelItem.favorite_flag = true;
						curFragment.curOnclickdataItem.setFavorite_flag(true);
						NDNetApplication.isCurrSelectedItemFavorite = true;
						for(DataItem item: curFragment.dataList){
							if(item.getUnique_id().equals(mFavoriteChannelItem.id)){
								item.setFavorite_flag(true);
								break;
							}
						}
						// The favorites list is made on first use; the put stores it under "0",
						// the same key as favoriteCateID.
						List<ChannelItem> mItem = mApplication.localDatas.get("0");
						if(mItem == null){
							mItem = new ArrayList<ChannelItem>();
						}
						
						mItem.add(mFavoriteChannelItem);
						mApplication.localDatas.put("0", mItem);
						DBUtil.getInstance(mApplication).saveFavoriteChannel(mFavoriteChannelItem);
						// Saves the NewsDataInfo cached in readingDatas for the selected id.
						DBUtil.getInstance(mApplication).saveNewsDataInfo(mApplication.readingDatas.get(mApplication.currSelectedDataItemID));
						toastFavoriteState("文章收藏成功");
						
						MobclickAgent.onEvent(BaseActivity.this, "FAVORITE_ADD_COUNT", "成功收藏:" + mFavoriteChannelItem.channel + ";title:" + mFavoriteChannelItem.title);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						refreshFavoriteState();
					}
				}

				refreshFavoriteState();
				
			}
		});
	}
	
	public abstract void refreshFavoriteState();
	

	/**
	 * The item the share text and removeFavorite() act on; removeFavorite() returns on null.
	 */
	public abstract DataItem getSharedData();
	
	public abstract void toastFavoriteState(String data);
	
	protected void dismissSettings(){
		if(settingDialog != null){
			settingDialog.dismiss();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}
	
	/**
	 * The receiver was unregistered at the pause before; it is nulled so that nothing uses it
	 * again.
	 */
	@Override
	protected void onDestroy() {
		MobclickAgent.onPause(this);
		networkConnectionDetect = null;
		super.onDestroy();
		// The silent install starts after the activity's own teardown.
		FlagUpdateManager.getInstance().startSilentInstall(this);
	}

	/**
	 * Registered on every resume and unregistered on every pause, for WiFi scan results and WiFi
	 * state changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter mFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		this.registerReceiver(networkConnectionDetect, mFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(networkConnectionDetect);
	}
	
	protected void toggleTypeFacePopupWindow(View view){
		
	}
	
	/**
	 * Sets the application-wide network flag: true when WiFi or mobile is CONNECTED, false with a
	 * toast when either is DISCONNECTED; states such as CONNECTING leave it as it was. Mobile info
	 * can be null, so it is checked before use.
	 */
	private BroadcastReceiver networkConnectionDetect = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   
			State wifiState = mWiFiNetworkInfo.getState();  
			
			State mobileState = null;
			if(mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){
				mobileState =  mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			}
			
			if(State.CONNECTED == wifiState ||(mobileState != null && State.CONNECTED == mobileState)){
				NDNetApplication.setNetWorkState(true);
			}else if(State.DISCONNECTED == wifiState || State.DISCONNECTED == mobileState){
				NDNetApplication.setNetWorkState(false);
				Toast.makeText(BaseActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}     
		}
	};
	
	/**
	 * Passes the app id string resource and the running version name to the update check, then
	 * asks the manager for its download and update dialogs.
	 */
	private void checkUpgradeApk(){
		FlagUpdateManager flagUpdateManager = FlagUpdateManager.getInstance();
		flagUpdateManager.checkUpdatePackage(this, getResources().getString(R.string.service_app_id), SystemUtil.getAppVersionName(this));
		flagUpdateManager.showDownloadDialog(this);
		flagUpdateManager.showUpdateDialog(this);
	}
}
