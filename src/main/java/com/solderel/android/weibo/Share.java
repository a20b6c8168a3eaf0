/*
 * Base class for a social sharing account. It keeps credentials in fields and persists them
 * through NDViewSPManager under keys that each subclass prefixes by reflection. Authorization goes
 * either to an external login activity or to an in-app WebView OAuth page, and loading a URL that
 * starts with CALLBACK_URL triggers callBack. After login the share flag decides between
 * ShareHandle.shareDispatch and SettingHandle.authorDispatch. setContext must run first with an
 * Activity, because it builds the dialog and handler the other methods post to.
 */
package com.solderel.android.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.velririx.android.preference.NDViewSPManager;
import com.velririx.android.ui.button.ChangeButtonListener;
import com.velririx.android.ui.progress.ProgressDlgManager;
import com.velririx.android.util.SystemUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Share {
	/**
	 * Request code 0xCA (202) used when starting the external login activity for a result.
	 */
	public final static int SHARE_REQUEST_CODE = 0xCA;
	protected ShareHandle mShareHandle;
	protected SettingHandle mSettingHandle;
	protected Context mContext;
	protected Handler handler;
	/**
	 * Set true by showShareUI and false by author. It decides whether a completed login continues
	 * to shareDispatch or to the settings handle.
	 */
	protected boolean share;
	protected String authUrl;
	/**
	 * URL prefix that shouldOverrideUrlLoading intercepts to end the web login.
	 */
	protected String CALLBACK_URL;
	
	protected ChangeButtonListener mListener;
	WebView oauthWebView;
	AuthorDialog mShareDialog;
	
	String username;
	/**
	 * The WEIBO_ fields hold preference keys, not values. They are filled by
	 * initSharedPreferencesKey.
	 */
	String WEIBO_USERNAME;

	String consumerkey;
	String WEIBO_CONSUMERKEY;
	
	String consumersecret;
	String WEIBO_CONSUMERSECRET;
	
	String tokensecret;
	String WEIBO_TOKENSECRET;
	
	String token;
	String WEIBO_TOKEN;
	
	public String shareName;

	protected NDViewSPManager sp = NDViewSPManager.getInstance();

	public void setShareHandle(ShareHandle shareHandle) {
		mShareHandle = shareHandle;
	}

	public void setListener(ChangeButtonListener listener) {
		mListener = listener;
	}

	public void setSettingHandle(SettingHandle settingHandle) {
		mSettingHandle = settingHandle;
	}

	/**
	 * Sets every non-static, non-final field whose name starts with "WEIBO", up the class chain,
	 * to prefix + "_" + its name. For example, prefix "RENREN" makes WEIBO_USERNAME hold
	 * "RENREN_WEIBO_USERNAME". Reflection errors are only printed, leaving the keys null.
	 */
	protected void initSharedPreferencesKey(String prefix) {
		try {
			List<Field> fields = new ArrayList<Field>();
			Share.getDeepField(fields, getClass());
			for (Field field : fields) {
				if (field.getName().startsWith("WEIBO")) {
					field.setAccessible(true);
					field.set(this, prefix + "_" + field.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears cookies and turns off saved passwords, form data and app cache so each login starts
	 * fresh. It then resolves the auth URL on a worker thread and hands it to handler message 1
	 * for loading.
	 */
	protected void initWeiboWebView(final WebView webView) {
		oauthWebView = webView;
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		oauthWebView.requestFocus();
		oauthWebView.clearFormData();
		oauthWebView.setSaveEnabled(false);
		oauthWebView.setVerticalScrollBarEnabled(false);
		oauthWebView.setHorizontalScrollBarEnabled(false);
		oauthWebView.getSettings().setJavaScriptEnabled(true);
		WebSettings webSettings = oauthWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(false);

		WebViewClient webViewListener = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading(" + url + ")");
				if (url.startsWith(CALLBACK_URL)) {
					callBack(url);
				}
				return url.startsWith(CALLBACK_URL);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("onPageStarted(" + url + ")");
				ProgressDlgManager.getInstance().showProcessDialog("加载中...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("onPageFinished(" + url + ")");
				ProgressDlgManager.getInstance().dismiss();

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				ProgressDlgManager.getInstance().dismiss();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				ProgressDlgManager.getInstance().dismiss();
				// the default implementation cancels the load
				super.onReceivedSslError(view, handler, error);
			}
		};
		oauthWebView.setWebViewClient(webViewListener);
		// getUrl may block, so it runs off the UI thread. authUrl is shared with handler message
		// 1, which reads it after this thread sets it.
		new Thread() {
			public void run() {
				authUrl = getUrl();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Ends the web login: closes the dialog, saves the credentials and updates the button. If a
	 * token is now present, it continues the pending share or settings step.
	 */
	protected void callBack(String url) {
		mShareDialog.cancel();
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

	/**
	 * Returns null here, which makes handler message 1 dismiss the progress dialog and cancel the
	 * login dialog.
	 */
	protected String getUrl() {
		return null;
	}

	/**
	 * Has a side effect: an empty token triggers a reload of all credentials from preferences
	 * before the check.
	 */
	public boolean isAuthorized() {
		if (TextUtils.isEmpty(token)) {
			loadSharedPreferences();
		}
		return !TextUtils.isEmpty(token);
	}

	/**
	 * Returns true only when already authorized, and then dispatches nothing. Otherwise it starts
	 * authorization and returns false even if that later succeeds.
	 */
	public boolean author(WebView webView) {
		boolean logined = false;
		share = false;
		if (isAuthorized()) {
			logined = true;
		} else {
			authorDispatch(webView);
		}
		return logined;
	}

	public void showShareUI(WebView webView) {
		share = true;
		authorShareDispatch(webView);
	}

	/**
	 * Skips login when a token exists and goes straight to the step chosen by the share flag.
	 */
	public void authorShareDispatch(WebView webView) {
		if (!isAuthorized()) {
			authorDispatch(webView);
		} else {
			if (share) {
				if (mShareHandle != null) {
					mShareHandle.shareDispatch();
				}
			} else {
				if (mSettingHandle != null) {
					mSettingHandle.authorDispatch();
				}
			}
		}
	}

	/**
	 * reset clears and saves the blank credentials before AccountManager is told of the logout.
	 */
	public void logout() {
		reset();
		AccountManager.getInstance().logout(this);
	}

	public void reset() {
		username = "";
		consumersecret = "";
		consumerkey = "";
		tokensecret = "";
		token = "";
		// Writes the blanked values, so a later isAuthorized reload finds no token.
		putSharedPreferences();
		if (mListener != null) {
			mListener.setOff();
			mListener.setName("");
		}
	}

	/**
	 * Writes each credential under the key built by initSharedPreferencesKey.
	 * loadSharedPreferences reads the same keys back.
	 */
	public void putSharedPreferences() {
		sp.put(WEIBO_TOKEN, token);
		sp.put(WEIBO_TOKENSECRET, tokensecret);
		sp.put(WEIBO_CONSUMERKEY, consumerkey);
		sp.put(WEIBO_CONSUMERSECRET, consumersecret);
		sp.put(WEIBO_USERNAME, username);
	}

	public void loadSharedPreferences() {
		token = sp.getString(WEIBO_TOKEN);
		tokensecret = sp.getString(WEIBO_TOKENSECRET);
		consumerkey = sp.getString(WEIBO_CONSUMERKEY);
		consumersecret = sp.getString(WEIBO_CONSUMERSECRET);
		username = sp.getString(WEIBO_USERNAME);
	}

	public interface ShareListener {
		public void shareSuccess();

		public void shareFailed();

		public boolean shareWebo(Share mShare);
	}

	/**
	 * Returns false only when shareListener is null. Otherwise it returns true whatever shareWebo
	 * reports, and the outcome goes to shareSuccess or shareFailed and to shareFinish posted on
	 * handler.
	 */
	public boolean share(final EditText editText, final File imageFile,
			final ShareListener shareListener) {
		if (shareListener == null) {
			return false;
		}
		boolean success = shareListener.shareWebo(this);
		if (success) {
			shareListener.shareSuccess();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mShareHandle != null) {
						mShareHandle.shareFinish(Share.this, true);
					}
				}
			});
		} else {
			shareListener.shareFailed();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.e(getClass().getName(), "分享失败！");
					if (mShareHandle != null) {
						mShareHandle.shareFinish(Share.this, false);
					}
				}
			});
		}
		return true;
	}

	public void setDefaultText() {
		if (mListener != null) {
			mListener.setName(username);
		}
	}

	/**
	 * Only SinaWeiBoAuthor and TencentWeibo get a login type in the bundle. Without the external
	 * package it shows the login dialog and uses the given WebView, or the dialog's WebView when
	 * none is given.
	 */
	protected void authorDispatch(WebView webView) {
		try {
			String packageName = "com.velririx.flag.launcher";
			if (SystemUtil.isPackageInstall(mContext, packageName)) {
				Intent intent = new Intent();
				intent.setClassName(packageName,
						"com.velririx.flag.account.AccountLoginActivity");
				Bundle bundle = new Bundle();// 微博登录
				if (this instanceof SinaWeiBoAuthor) {
					bundle.putString("LOGIN_TYPE_BUNDLE_KEY", "LOGIN_SINA_WEIBO");
				} else if (this instanceof TencentWeibo) {
					bundle.putString("LOGIN_TYPE_BUNDLE_KEY", "LOGIN_TENCENT_WEIBO");
				}
				intent.putExtras(bundle);
				((Activity) mContext).startActivityForResult(intent,
						Share.SHARE_REQUEST_CODE);
			} else {
				mShareDialog.show();
				if (mSettingHandle != null) {
					mSettingHandle.showSettingDialog();
				}
				ProgressDlgManager.getInstance().showProcessDialog("加载中...");
				initWeiboWebView(webView != null ? webView
						: mShareDialog.webView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects non-static, non-final fields of c and each superclass, stopping at
	 * java.lang.Object. Subclass fields come first.
	 */
	public static void getDeepField(List<Field> allFields, Class<?> c) {
		if (!c.getName().equals("java.lang.Object")) {
			Field[] field = c.getDeclaredFields();
			for (int i = 0; i < field.length; i++) {
				int modifiers = field[i].getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					allFields.add(field[i]);
				}
			}
			getDeepField(allFields, c.getSuperclass());
		}
	}

	@SuppressLint("HandlerLeak")
	public void setContext(Context context) {
		mContext = context;
		if(TextUtils.isEmpty(token)){
			loadSharedPreferences();
		}
		if (context instanceof Activity) {
			mShareDialog = new AuthorDialog(context, this);
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Message 1 comes from initWeiboWebView once authUrl is set. An empty URL
					// closes the progress and login dialogs instead of loading.
					case 1: {
						Log.e(getClass().getName(), "authUrl:" + authUrl);
						if(TextUtils.isEmpty(authUrl)){
							ProgressDlgManager.getInstance().dismiss();
							mShareDialog.cancel();
							return;
						}
						oauthWebView.loadUrl(authUrl);
						break;
					}
					default: {
						break;
					}
					}
				}
			};
		}
	}

	public String getConsumerkey() {
		return consumerkey;
	}

	public String getConsumersecret() {
		return consumersecret;
	}

	public String getTokensecret() {
		return tokensecret;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public Handler getHandler() {
		return handler;
	}
}
