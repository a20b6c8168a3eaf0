/*
 * Connects the shared Share account flow to the Renren SDK through one app-wide instance.
 * Authorization either hands off to an external login activity or runs the SDK authorize flow.
 * That flow's listener, on a worker thread, swaps the access token for a session key and secret,
 * stores them, looks up the display name and then calls callBack on the main handler. Credentials
 * live in the inherited fields, are saved with an extra app-id key, and are copied into the SDK
 * preference file after login and before sharing. share posts a status or uploads a photo and
 * reports through mShareHandle.
 */
package com.solderel.android.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.NDConfigure;
import com.velririx.android.util.SystemUtil;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.Util;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.photos.PhotoHelper;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.status.StatusHelper;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class RenRenShare extends Share {
	/**
	 * Name of the private preference file whose session entries are written after login and before
	 * each share, and blanked by logout.
	 */
	public static final String RENREN_SDK_CONFIG = "renren_sdk_config";
	public static final String RENREN_SDK_CONFIG_PROP_SESSION_KEY = "renren_sdk_config_prop_session_key";
	public static final String RENREN_SDK_CONFIG_PROP_SESSION_SECRET = "renren_sdk_config_prop_session_secret";
	/**
	 * The value stored under this key is an absolute time in milliseconds, now plus 30 * 60 * 1000
	 * = 1,800,000 ms, not a count of seconds.
	 */
	public static final String RENREN_SDK_CONFIG_PROP_EXPIRE_SECONDS = "renren_sdk_config_prop_expire_secends";
	public static final String RENREN_SDK_CONFIG_PROP_SESSION_CREATE_TIME = "renren_sdk_config_prop_session_create_time";
	private static final String SESSION_KEY_URL = "https://graph.renren.com/renren_api/session_key";
	private static RenRenShare instance;
	/**
	 * Read once at class load from NDConfigure properties. They are copied into appId, consumerkey
	 * and consumersecret only on the SDK authorize path of authorDispatch.
	 */
	private static final String RENREN_CONSUMERKEY = NDConfigure.getProperties().getProperty("RENREN_CONSUMERKEY");
	private static final String RENREN_CONSUMERSECRET = NDConfigure.getProperties().getProperty("RENREN_CONSUMERSECRET");
	private static final String RENREN_APPID = NDConfigure.getProperties().getProperty("RENREN_APPID");
	/**
	 * Saved under "Ren_APP_ID" by putSharedPreferences and blanked by reset.
	 */
	String appId;
	/**
	 * Message codes sent to mHandler: complete when the SDK returns a response, error on
	 * RenrenException, fault on any other Throwable.
	 */
	private static final int DATA_COMPLETE = 0xffff;
	private static final int DATA_ERROR = 0xfffe;
	private static final int DATA_FAULT = 0xfffd;
	/**
	 * Receives the outcome of renren.authorize started in authorDispatch.
	 */
	RenrenAuthListener listener = new RenrenAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			// The session exchange and user lookup are blocking network calls, so they run on a
			// new thread and only the UI work is posted back.
			new Thread() {
				public void run() {
					try {
						// On success this fills token, tokensecret and username (the numeric user
						// id). On any failure those fields keep their old values.
						exchangeSessionKey((String) values.get("access_token"));
						SharedPreferences.Editor editor = mContext.getSharedPreferences(RenRenShare.RENREN_SDK_CONFIG, Context.MODE_PRIVATE).edit();
						editor.putString(RenRenShare.RENREN_SDK_CONFIG_PROP_SESSION_KEY, token);
						editor.putString(RenRenShare.RENREN_SDK_CONFIG_PROP_SESSION_SECRET, tokensecret);
						// Expiry is stored as the current time plus 1,800,000 ms, 30 minutes
						// ahead, next to the creation time.
						editor.putLong(RenRenShare.RENREN_SDK_CONFIG_PROP_EXPIRE_SECONDS, System.currentTimeMillis() + 30 * 60 * 1000);
						editor.putLong(RenRenShare.RENREN_SDK_CONFIG_PROP_SESSION_CREATE_TIME, System.currentTimeMillis());
						editor.commit();
						
						// Replaces the user id in username with the first returned display name.
						// An empty list leaves the id in place, and any Throwable here is only
						// printed.
						Renren mRenren = new Renren(consumerkey, consumersecret, appId, mContext);
						UsersGetInfoResponseBean userBean = mRenren.getUsersInfo(new UsersGetInfoRequestParam(new String[] { mRenren.getCurrentUid() + "" }));
						ArrayList<UserInfo> list = userBean.getUsersInfo();
						if (list.size() > 0) {
							username = list.get(0).getName();
							Log.e(getClass().getName(), "userInfo:" + username);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// Always posted, even after a failure. isAuthorized then reloads preferences
					// if token is empty, so the tip reflects whatever token ends up stored.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack(null);
							if (isAuthorized()) {
								showTip("授权成功！");
							} else {
								showTip("授权失败！");
							}
						}
					});
				}
			}.start();
		}
		
		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					NDToast.makeText(mContext, "授权失败！", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		@Override
		public void onCancelLogin() {
		}
		
		@Override
		public void onCancelAuth(Bundle values) {
		}
	};
	
	/**
	 * Lazy singleton guarded by LOCK, so concurrent first calls still create one instance.
	 */
	public static RenRenShare getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new RenRenShare();
			}
			return instance;
		}
	}

	private static final Object LOCK = new Object();

	private RenRenShare() {
		// Turns each inherited WEIBO_ field into a preference key, e.g. WEIBO_TOKEN becomes
		// "RENREN_WEIBO_TOKEN".
		initSharedPreferencesKey("RENREN");
		shareName="人人网";
	}

	/**
	 * POSTs the OAuth access token to SESSION_KEY_URL and parses the JSON reply into token,
	 * tokensecret and username. Returns without a request when the token is null or empty.
	 */
	private void exchangeSessionKey(String accessToken) {
		if (accessToken == null || accessToken.length() < 1) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("oauth_token", accessToken);
		String response = Util.openUrl(SESSION_KEY_URL, "POST", params);
		try {
			JSONObject obj = new JSONObject(response);
			// optString with a null default gives null when the reply has no "error" key. An error
			// reply throws RenrenError, which the catch below only prints, leaving the fields
			// untouched.
			String error = obj.optString("error", null);
			if (error != null) {
				throw new RenrenError(obj.toString());
			} else {
				token = obj.getJSONObject("renren_token").getString("session_key");
				tokensecret = obj.getJSONObject("renren_token").getString("session_secret");
				// The numeric user id is stored as text, e.g. 42 becomes "42". The listener may
				// later overwrite it with a display name.
				username = obj.getJSONObject("user").getLong("id") + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void callBack(String url) {
		putSharedPreferences();
		if (mListener != null) {
			mListener.setName(username);
		}
		if (isAuthorized()) {
			if (share) {
				if (mShareHandle != null) {
					mShareHandle.shareDispatch();
				}
			} else {
				if (mSettingHandle != null) {
					mSettingHandle.authorDispatch();
				}
			}
			if (mListener != null) {
				mListener.setOn();
			}
		}
	}

	@Override
	protected void authorDispatch(WebView webView) {
		try {
			String packageName = "com.velririx.flag.launcher";
			if (SystemUtil.isPackageInstall(mContext, packageName)) {
				Intent intent = new Intent();
				intent.setClassName("com.velririx.flag.launcher", "com.velririx.flag.account.AccountLoginActivity");
				Bundle bundle = new Bundle();
				bundle.putString("LOGIN_TYPE_BUNDLE_KEY", "LOGIN_RENREN");
				intent.putExtras(bundle);
				((Activity) mContext).startActivityForResult(intent, Share.SHARE_REQUEST_CODE);
			} else {
				appId = RENREN_APPID;
				consumerkey = RENREN_CONSUMERKEY;
				consumersecret = RENREN_CONSUMERSECRET;
				// Cookies are cleared first so the SDK login page does not reuse an earlier web
				// session.
				Util.clearCookies(mContext);
				Renren renren = new Renren(consumerkey, consumersecret, appId, mContext);
				renren.authorize((Activity) mContext, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		try {
			Renren mRenren = new Renren(consumerkey, consumersecret, appId, mContext);
			mRenren.logout(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = mContext.getSharedPreferences(RENREN_SDK_CONFIG, Context.MODE_PRIVATE).edit();
		editor.putString(RENREN_SDK_CONFIG_PROP_SESSION_KEY, "");
		editor.putString(RENREN_SDK_CONFIG_PROP_SESSION_SECRET, "");
		editor.putLong(RENREN_SDK_CONFIG_PROP_EXPIRE_SECONDS, 0);
		editor.putLong(RENREN_SDK_CONFIG_PROP_SESSION_CREATE_TIME, 0);
		editor.commit();
		// super.logout calls reset, which this class overrides to also blank appId.
		super.logout();
	}
	
	@Override
	public void reset() {
		appId = "";
		super.reset();
	}

	@Override
	public void putSharedPreferences() {
		sp.put("Ren_APP_ID", appId);
		super.putSharedPreferences();
	}
	
	@Override
	public void loadSharedPreferences() {
		appId = sp.getString("Ren_APP_ID");
		super.loadSharedPreferences();
	}

	@Override
	public boolean share(final EditText editText, final File imageFile, final ShareListener shareListener) {
		// The base share returns true whenever shareListener is non-null, so the direct Renren
		// path runs only for a null listener.
		if (super.share(editText, imageFile, shareListener)) {
			return true;
		}
		boolean success = false;
		try {
			// Copies the current token and secret into the SDK preference file, with a fresh
			// 30-minute expiry, before the client is built.
			SharedPreferences.Editor editor = mContext.getSharedPreferences(RENREN_SDK_CONFIG, Context.MODE_PRIVATE).edit();
			editor.putString(RENREN_SDK_CONFIG_PROP_SESSION_KEY, token);
			editor.putString(RENREN_SDK_CONFIG_PROP_SESSION_SECRET, tokensecret);
			editor.putLong(RENREN_SDK_CONFIG_PROP_EXPIRE_SECONDS, System.currentTimeMillis() + 30 * 60 * 1000);
			editor.putLong(RENREN_SDK_CONFIG_PROP_SESSION_CREATE_TIME, System.currentTimeMillis());
			editor.commit();
			
			Renren mRenren = new Renren(consumerkey, consumersecret, appId, mContext);
			// A missing or nonexistent image falls back to a text-only status update. A null
			// editText throws, and the catch below turns it into a failure.
			if (imageFile != null && imageFile.exists()) {
				success = publishRenrenPictureStatus(mRenren, editText.getText().toString(), imageFile);
			} else {
				success = publishRenrenStatus(mRenren, editText.getText().toString());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The result is reported on handler's thread, so ShareHandle callbacks run there rather
		// than on the calling thread.
		if (success) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mShareHandle != null) {
						mShareHandle.shareFinish(RenRenShare.this, true);
					}
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.e(getClass().getName(), "分享失败！");
					if (mShareHandle != null) {
						mShareHandle.shareFinish(RenRenShare.this, false);
					}
				}
			});
		}
		return success;
	}

	/**
	 * Uploads imageFile with the text as caption and returns true only when the SDK returns a
	 * non-null response. It also sends the matching DATA_ code to mHandler.
	 */
	public boolean publishRenrenPictureStatus(Renren mRenren, final String caption, final File imageFile) {
		boolean published = false;
		try {
			PhotoHelper photoHelper = new PhotoHelper(mRenren);
			PhotoUploadRequestParam photoRequest = new PhotoUploadRequestParam();
			// An empty caption is left unset rather than sent as an empty string.
			if (!"".equals(caption)) {
				photoRequest.setCaption(caption);
			}
			photoRequest.setFile(imageFile);
			try {
				PhotoUploadResponseBean photoResponse = photoHelper.uploadPhoto(photoRequest);
				if (photoResponse != null) {
					mHandler.sendEmptyMessage(DATA_COMPLETE);
					Util.logger("sucess uploading photo! \n" + photoResponse);
					published = true;
				}
			} catch (RenrenException e) {
				Util.logger("exception in uploading photo: " + e.getMessage());
				Message msg = new Message();
				msg.what = DATA_ERROR;
				mHandler.sendMessage(msg);
				Util.logger("exception in uploading photo: " + (new RenrenError(e.getErrorCode(), e.getMessage(), e.getOrgResponse())).getMessage());
			} catch (Throwable t) {
				mHandler.sendEmptyMessage(DATA_FAULT);
				t.printStackTrace();
				Util.logger("fault in uploading photo: " + t.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getName(), "error renren:" + e.getMessage());
		}
		return published;
	}

	/**
	 * Publishes sendMsg as a status update. It returns true only for a non-null response and
	 * signals mHandler the same way as the photo upload.
	 */
	public boolean publishRenrenStatus(Renren mRenren, String sendMsg) {
		boolean published = false;
		try {
			StatusHelper helper = new StatusHelper(mRenren);
			StatusSetRequestParam param = new StatusSetRequestParam(sendMsg);
			StatusSetResponseBean statusResponse = null;
			try {
				statusResponse = helper.publish(param);
				if (statusResponse != null) {
					mHandler.sendEmptyMessage(DATA_COMPLETE);
					Util.logger("sucess uploading photo! \n" + statusResponse);
					published = true;
				}
			} catch (RenrenException rre) {
				Util.logger(rre.getMessage());
				Message msg = new Message();
				msg.what = DATA_ERROR;
				mHandler.sendMessage(msg);
			} catch (Throwable t) {
				Util.logger(t.getMessage());
				mHandler.sendEmptyMessage(DATA_FAULT);
				Util.logger("fault in uploading photo: " + t.getMessage());
			}
		} catch (Throwable e) {
			String errorMsg = e.getMessage();
			Log.e(getClass().getName(), "error renren:" + errorMsg);
		}
		return published;
	}

	/**
	 * Drops every message while no ShareHandle is attached.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mShareHandle == null) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};

	protected void showTip(String message) {
		NDToast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	public String getAppId() {
		return appId;
	}
}
