/*
 * Authorizes a Sina Weibo account through the OAuth 2.0 implicit flow and posts a status, with or
 * without a picture, through it. getUrl builds the authorize address from the app key and redirect
 * address. callBack takes access_token and expires_in from the redirect into token and
 * tokensecret, then looks up the screen name on a background thread. share rebuilds the Weibo
 * session from those fields and reports the outcome to mShareHandle through handler. A static
 * table loaded from a bundled text file maps error codes to Chinese messages.
 */
package com.solderel.android.weibo;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.NDConfigure;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weibo4j.Account;
import weibo4j.Users;
import weibo4j.model.User;
import weibo4j.org.json.JSONObject;

/**
 * 新浪微博授权
 *
 */
public class SinaWeiBoAuthor extends Share {

	/**
	 * Single shared instance, created lazily by getInstance under LOCK.
	 */
	private static SinaWeiBoAuthor instance;
	public static String UPLOAD = "https://upload.api.weibo.com/2/";
	private  static final Object LOCK = new Object();
	/**
	 * Filled once by the static block below and searched through ErrorCode.equals, which compares
	 * codeNo only.
	 */
	private static final List<ErrorCode> ERROR_CODES = new ArrayList<ErrorCode>();
	
	/**
	 * Read once at class load; getUrl copies them into consumerkey and consumersecret, which share
	 * later relies on.
	 */
	private static final String SINA_CONSUMERKEY = NDConfigure.getProperties().getProperty("SINA_CONSUMERKEY");
    private static final String SINA_CONSUMERSECRET = NDConfigure.getProperties().getProperty("SINA_CONSUMERSECRET");
    
    static{
    	try{
    		// Each line is split on a literal '|' (escaped because split takes a regex) into code,
    		// English message and Chinese message. The catch is outside the loop, so a line with
    		// fewer than three fields stops the load there and keeps the entries read before it.
    		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(SinaWeiBoAuthor.class.getResourceAsStream("/assets/sina_error_code.txt")));
    		String line = null;
    		while((line = bufferedReader.readLine())!=null){
    			String[] errors = line.split("\\|");
    			ERROR_CODES.add(new ErrorCode(errors[0],errors[1],errors[2]));
    		}
    		bufferedReader.close();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
	
   public static SinaWeiBoAuthor getInstance() {
		// Locking makes concurrent first calls share one instance.
		synchronized (LOCK) {
			if(instance == null){
				instance = new SinaWeiBoAuthor();
			} 
			return instance;
		}
	}
   
   public static String getErrorMessageByCodeNo(String codeNo){
	   // Builds a probe ErrorCode holding only codeNo, and indexOf matches it by codeNo. A code
	   // missing from the table gives index -1, so get throws; share calls this inside its own
	   // try, so no toast is shown then.
	   return ERROR_CODES.get(ERROR_CODES.indexOf(new ErrorCode(codeNo,"",""))).codeMessageZH_CN;
   }
   
   private SinaWeiBoAuthor(){
	   CALLBACK_URL= "http://callback.example/support/callback/SinaWeiboCallback.jsp";
	   initSharedPreferencesKey("SINA");
	   shareName="新浪微博";
   }

	@Override
	protected String getUrl() {
		consumerkey = SINA_CONSUMERKEY;
		consumersecret = SINA_CONSUMERSECRET;
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(consumerkey, consumersecret);
		// Oauth2.0
		// 隐式授权认证方式
		Utility.setAuthorization(new Oauth2AccessTokenHeader());

		WeiboParameters parameters = new WeiboParameters();
		String[] settings = {};
		if (settings.length > 0) {
			String scope = TextUtils.join(",", settings);
			parameters.add("scope", scope);
		}
		parameters.add("client_id", consumerkey);
		parameters.add("response_type", "token");
		parameters.add("redirect_uri", CALLBACK_URL);
		parameters.add("display", "mobile");
		// A still-valid session passes its current token along with the request.
		if (weibo.isSessionValid()) {
			parameters.add("access_token", weibo.getAccessToken().getToken());
		}
		// The address is kept in authUrl as well as returned.
		authUrl = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
		return authUrl;
	}

	@Override
	protected void callBack(String url) {
		System.out.println("getTokenAndSecret()");
		String tmp = url;
		// A redirect that starts with CALLBACK_URL plus '#' carries its parameters in the
		// fragment; any other is read from the query after '?'. Example:
		// "…#access_token=abc&expires_in=3600&uid=42" yields access_token=abc, expires_in=3600,
		// uid=42.
		if (tmp.startsWith(CALLBACK_URL + "#")) {
			tmp = tmp.substring(tmp.indexOf('#') + 1);
		} else {
			tmp = tmp.substring(tmp.indexOf('?') + 1);
		}
		String[] arr = tmp.split("&");
		HashMap<String,String> params = new HashMap<String,String>();
		for (String str : arr) {
			String[] data = str.split("=");
			params.put(data[0], data[1]);
		}
		
		token = params.get("access_token");
		// tokensecret holds the expiry value here, which share hands to AccessToken.setExpiresIn.
		tokensecret = params.get("expires_in");
		String remindIn = params.get("remind_in");
		String uid = params.get("uid");
		// The network lookups run off the caller's thread; super.callBack below runs without
		// waiting. A non-blank name is saved under WEIBO_USERNAME and passed to mListener on the
		// handler thread; any failure is only printed.
		new Thread() {
        	
            @Override
            public void run() {
                try {
                		weibo4j.Weibo weibo = new weibo4j.Weibo();
                        weibo.setToken(token);
                        Account account = new Account();
                        JSONObject jsonObject = account.getUid();
                        Users users = new Users();
                        User user = users.showUserById(jsonObject.getString("uid"));
                        username = user.getScreenName();
                       
                        if(!TextUtils.isEmpty(username.trim())){
                        	sp.put(WEIBO_USERNAME, username);
                        	handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.setName(username);
                                    }
                                }
                            });
                        }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
		
		Log.e("新浪", "mExpiresIn-->"
				+ tokensecret + ",mRemindIn-->" + remindIn + ",mUid-->" + uid);
	
		
		
		super.callBack(url);
	}

	@Override
	public boolean share(final EditText editText,final File imageFile,final ShareListener shareListener) {
		boolean succeed = false;
		// When super.share returns true, this method neither uploads nor calls shareFinish.
		if(super.share(editText, imageFile, shareListener)){
			succeed = true;
		}else{
			try {
				Weibo weibo =  Weibo.getInstance();
				weibo.setupConsumerConfig(consumerkey,consumersecret);
				// Session is rebuilt from the fields set in getUrl and callBack, with the expiry
				// value in tokensecret.
				AccessToken accessToken = new AccessToken(token,consumersecret);
				accessToken.setExpiresIn(tokensecret);
				weibo.setAccessToken(accessToken);
				Utility.setAuthorization(new Oauth2AccessTokenHeader());
				// Empty lon and lat are left out by upload; a null imageFile gives a text-only
				// post.
				String resultString = upload(weibo, Weibo.getAppKey(), imageFile==null?null:imageFile.getAbsolutePath(), editText.getText().toString(), "", "");
	            
				Log.e(getClass().getName(), "resultString:"+resultString);
				JSONObject jsonResult = new JSONObject(resultString);
				// Success means the response carries no true "error" flag. If parsing throws,
				// succeed stays false.
				succeed = !jsonResult.optBoolean("error");
				
			} catch(Throwable ex) {
				try {
					if(ex instanceof WeiboException){
						final int statusCode = ((WeiboException)ex).getStatusCode(); 
						
						// The status code is turned into a string so it can match codeNo entries
						// from the table.
						final String codeMessage = getErrorMessageByCodeNo(statusCode+"");
						handler.post(new Runnable() {
							@Override
							public void run() {
								NDToast.makeTextShowFail(mContext, codeMessage+"！",
										Toast.LENGTH_LONG);
							}
						});
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				
				ex.printStackTrace();
			}
			
			// The outcome reaches mShareHandle later, on the handler thread, while succeed is
			// returned at once.
			if(succeed){
				handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	if(mShareHandle!=null){
		            		mShareHandle.shareFinish(SinaWeiBoAuthor.this,true);
		            	}
		            }
		        });
			}else{
				handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	Log.e(getClass().getName(), "分享失败！");
		            	if(mShareHandle!=null){
		            		mShareHandle.shareFinish(SinaWeiBoAuthor.this,false);
		            	}
		            }
		        });
			}
		}
		return succeed;
	}
 
	private String upload(Weibo weibo, String source, String file, String status,
            String lon, String lat) throws WeiboException {
	    WeiboParameters bundle = new WeiboParameters();
	    bundle.add("source", source);
	    String url = Weibo.SERVER + "statuses/update.json";
	    // The picture and the upload endpoint are used only when the path names an existing file;
	    // otherwise the text-only update endpoint is used.
	    if (file != null && new File(file).exists()) {
	        bundle.add("pic", file);
	        url = Weibo.SERVER + "statuses/upload.json"; 
	    }
	    bundle.add("status", status);
	    if (!TextUtils.isEmpty(lon)) {
	        bundle.add("lon", lon);
	    }
	    if (!TextUtils.isEmpty(lat)) {
	        bundle.add("lat", lat);
	    }
	    // Sent with the access token share placed on weibo just before.
	    return weibo.request(mContext, url, bundle, "POST", weibo.getAccessToken());
	}
	
	/**
	 * 微博使用的异常码
	 *
	 */
	public static class ErrorCode{
		String codeNo;
		String codeMessageEN;
		String codeMessageZH_CN;
		
		public ErrorCode(String codeNo,String codeMessageEN,String codeMessageZH_CN){
			this.codeNo = codeNo;
			this.codeMessageEN = codeMessageEN;
			this.codeMessageZH_CN = codeMessageZH_CN;
		}

	
		@Override
		public boolean equals(Object o) {
			// Equality rests on codeNo alone; when the other's codeNo is null, only the same
			// object counts as equal.
			boolean isEqual =(this==o);
			if(!isEqual && o!=null && o instanceof ErrorCode){
				ErrorCode errorObject = (ErrorCode)o;
				if(errorObject.codeNo!=null){
					isEqual = errorObject.codeNo.equals(this.codeNo);
				}
			}
			return isEqual;
		}
		
	}
}
