/*
 * Authorizes a Tencent Weibo account through OAuth 1.0 and posts a status or a status with a
 * picture. getUrl requests a request token and builds the authorize address; callBack then, on a
 * background thread, takes oauth_verifier from the redirect, exchanges it for the access token and
 * secret, fetches the nickname and posts super.callBack to handler. oauth and oauthClient are
 * shared between those two calls, so getUrl must run first. share and getOAuth refill oauth from
 * token and tokensecret, and setWifiAndIp stores the device's Wi-Fi address in
 * Configuration.wifiIp for the API calls.
 */
package com.solderel.android.weibo;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.NDConfigure;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.api.User_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 腾讯微博授权
 *
 */
public class TencentWeibo extends Share {
	private static TencentWeibo instance;
	private  static final Object LOCK = new Object();
	/**
	 * Created in getUrl and used again by callBack for the access-token exchange.
	 */
	private OAuthClient oauthClient;
	/**
	 * Holds the request token, then the access token in place; logout clears it and share or
	 * getOAuth recreate it.
	 */
	private OAuth oauth;
	private static final String TENCENT_CONSUMERKEY = NDConfigure.getProperties().getProperty("TENCENT_CONSUMERKEY");
    private static final String TENCENT_CONSUMERSECRET = NDConfigure.getProperties().getProperty("TENCENT_CONSUMERSECRET");

	public static TencentWeibo getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new TencentWeibo();
			}
			return instance;
		}
	}

	private TencentWeibo() {
		CALLBACK_URL = "weibo4android://CallbackActivity";
		initSharedPreferencesKey("TENCENT");
		
		shareName="腾讯微博";
	}

	@Override
	protected String getUrl() {
		// If the request fails, authUrl keeps its previous value and that is returned.
		try {
			consumerkey = TENCENT_CONSUMERKEY;
			consumersecret = TENCENT_CONSUMERSECRET;
			oauth = new OAuth(consumerkey, consumersecret, CALLBACK_URL);
			oauthClient = new OAuthClient();
			oauthClient.requestToken(oauth);
			authUrl = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
					+ oauth.getOauth_token();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authUrl;
	}

	@Override
	protected void callBack(final String url) {
		
		// The token exchange and user lookup run on a background thread. super.callBack is posted
		// back through handler once the exchange has succeeded and the lookup been attempted.
		new Thread() {
			@Override
			public void run() {
				Uri uri = Uri.parse(url);
				// accessToken trades the request token in oauth for the access token, writing the
				// result back into the same object.
				oauth.setOauth_verifier(uri.getQueryParameter("oauth_verifier"));
				try {
					oauthClient.accessToken(oauth);
				} catch (Exception e) {
					// On failure a toast is shown and the thread returns, so super.callBack is
					// never run.
					handler.post(new Runnable() {
						@Override
						public void run() {
							NDToast.makeText(mContext, "授权失败！", Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
					return;
				}
				
				token = oauth.getOauth_token();
				tokensecret = oauth.getOauth_token_secret();
				 User_API user_API = new User_API();
				 String userString;
				try {
					userString = user_API.info(oauth, "json");
					JSONObject json = new JSONObject(userString);   
					// A failed lookup leaves username unchanged but still goes on to
					// super.callBack.
					username = (String) json.getJSONObject("data").get("nick");  
				} catch (Exception e) {
					e.printStackTrace();
				}  
				

				handler.post(new Runnable() {
					@Override
					public void run() {
						TencentWeibo.super.callBack(url);
					}
				});
			}
		}.start();
	}

	@Override
	public boolean share(final EditText editText,final File imageFile,final ShareListener shareListener) {
		boolean succeed = false;
		if (super.share(editText, imageFile, shareListener)) {
			succeed = true;
		} else {
			try {
				// oauth is null after logout or when getUrl has not run in this process.
				if (oauth == null) {
					oauth = new OAuth(consumerkey, consumersecret, CALLBACK_URL);
				}
				setWifiAndIp(mContext);
				oauth.setOauth_consumer_key(consumerkey);
				oauth.setOauth_consumer_secret(consumersecret);
				oauth.setOauth_token(token);
				oauth.setOauth_token_secret(tokensecret);
				T_API t_API = new T_API();
				// A missing or absent file gives a text-only post.
				if(imageFile == null || !imageFile.exists()){
					t_API.add(oauth, "json", editText.getText().toString(), Configuration.wifiIp);
				}else{
					t_API.add_pic(oauth, "json", editText.getText().toString(), Configuration.wifiIp,imageFile.getAbsolutePath());
				}
				// Success means the API calls returned without throwing; the response body is not
				// examined.
				succeed = true;
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

			if (succeed) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mShareHandle != null) {
							mShareHandle.shareFinish(TencentWeibo.this, true);
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.e(getClass().getName(), "分享失败！");
						if (mShareHandle != null) {
							mShareHandle.shareFinish(TencentWeibo.this, false);
						}
					}
				});
			}
		}
		return succeed;
	}

	static void setWifiAndIp(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		Configuration.wifiIp = Utils.intToIp(ipAddress);
	}
	
	@Override
	public void logout() {
		// Cleared so the next share or getOAuth builds it afresh.
		oauth = null;
		super.logout();
	}
	
	public OAuth getOAuth() {
		// Returns null when not authorized; otherwise refills the shared oauth exactly as share
		// does.
		if (!isAuthorized()) {
            return null;
        }
		if (oauth == null) {
			oauth = new OAuth(consumerkey, consumersecret, CALLBACK_URL);
		}
		setWifiAndIp(mContext);
		oauth.setOauth_consumer_key(consumerkey);
		oauth.setOauth_consumer_secret(consumersecret);
		oauth.setOauth_token(token);
		oauth.setOauth_token_secret(tokensecret);
		return oauth;
	}

}
