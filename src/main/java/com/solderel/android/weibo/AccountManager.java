/*
 * Copies stored account credentials from a shared content provider into a set of Share objects,
 * and can then start one share's authorization flow. One lazily created instance is set up through
 * init or setShares. syncAccount queries the SYSTEM_ACCOUNT table and reads its first row. With an
 * empty table it resets every share; otherwise it overwrites each share's token, secrets, keys and
 * user name from provider-specific columns, saves the share to shared preferences and refreshes
 * its listener. logout runs an update against the same table, and syncAccount(String) runs a full
 * sync and then dispatches on one share chosen by its array position.
 */
package com.solderel.android.weibo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velririx.android.util.UninitException;

@SuppressWarnings("rawtypes")
public class AccountManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process; every access
	 * goes through LOCK.
	 */
	private static AccountManager instance = null;
	private static final Object LOCK = new Object();
	private final String AUTHORITY = "com.velririx.flag.cp_accounts";
	private final String TABLE_NAME = "SYSTEM_ACCOUNT";
	/**
	 * Both mContext and mShares must be set before syncAccount, or it throws UninitException;
	 * logout uses only mContext.
	 */
	private Context mContext;
	private Share[] mShares;

	private AccountManager() {
	}

	/**
	 * 初始化（适合于配置文件加载获取配置信息的检测SHARE）
	 * 
	 * @param context
	 * @param shares
	 */
	public void init(Context context, Share[] shares) {
		mContext = context;
		mShares = shares;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置检测SHARE
	 * 
	 * @param shares
	 */
	public void setShares(Share[] shares) {
		mShares = shares;
	}

	/**
	 * The null check and the creation both happen inside the LOCK block, so concurrent first calls
	 * still create a single object.
	 */
	public static AccountManager getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new AccountManager();
			}
			return instance;
		}
	}

	/**
	 * 同步账户
	 * 
	 * @throws UninitException
	 */
	public void syncAccount() throws UninitException {
		// This check runs before the try block, so it is the only failure reported to callers;
		// later errors are printed and swallowed.
		if (null == mContext || null == mShares) {
			throw new UninitException();
		}
		try {
			final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
			Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				try {
					// Only the first row is ever read; on an empty cursor count is 0, so no column
					// read happens.
					cursor.moveToFirst();
					int count = cursor.getCount();
					for(int i = 0; i < mShares.length; i++){
						// With no rows, every share is reset, and none is saved and no listener is
						// refreshed.
						if(count==0){ // 没有任何认证账户
							mShares[i].reset();
						} else {
							if(mShares[i] instanceof SinaWeiBoAuthor){ // 新浪
								SinaWeiBoAuthor authorInfo = (SinaWeiBoAuthor)mShares[i];
								authorInfo.token = ifEmptySetValue(cursor, "SINA_WEIBO_OAUTHTOKEN", authorInfo.token);
								authorInfo.tokensecret = ifEmptySetValue(cursor, "SINA_WEIBO_OAUTHTOKENSECRET", authorInfo.tokensecret);
								authorInfo.consumerkey = ifEmptySetValue(cursor, "SINA_WEIBO_APIKEY", authorInfo.consumerkey);
								authorInfo.consumersecret = ifEmptySetValue(cursor, "SINA_WEIBO_SECURITYKEY", authorInfo.consumersecret);
								authorInfo.username = ifEmptySetValue(cursor, "SINA_WEIBO_ACCOUNT", authorInfo.username);
							} else if(mShares[i] instanceof TencentWeibo){ // 腾讯
								TencentWeibo authorInfo = (TencentWeibo)mShares[i];
								authorInfo.token = ifEmptySetValue(cursor, "TENCENT_WEIBO_OAUTHTOKEN", authorInfo.token);
								authorInfo.tokensecret = ifEmptySetValue(cursor, "TENCENT_WEIBO_OAUTHTOKENSECRET", authorInfo.tokensecret);
								authorInfo.consumerkey = ifEmptySetValue(cursor, "TENCENT_WEIBO_APIKEY", authorInfo.consumerkey);
								authorInfo.consumersecret = ifEmptySetValue(cursor, "TENCENT_WEIBO_SECURITYKEY", authorInfo.consumersecret);
								authorInfo.username = ifEmptySetValue(cursor, "TENCENT_WEIBO_ACCOUNT", authorInfo.username);
							} else if(mShares[i] instanceof RenRenShare){ // 人人
								RenRenShare authorInfo = (RenRenShare)mShares[i];
								authorInfo.token = ifEmptySetValue(cursor, "RENREN_SESSIONKEY", authorInfo.token);
								authorInfo.tokensecret = ifEmptySetValue(cursor, "RENREN_SESSIONSECRET", authorInfo.tokensecret);
								authorInfo.consumerkey = ifEmptySetValue(cursor, "RENREN_APIKEY", authorInfo.consumerkey);
								authorInfo.consumersecret = ifEmptySetValue(cursor, "RENREN_SECRET", authorInfo.consumersecret);
								authorInfo.username = ifEmptySetValue(cursor, "RENREN_ACCOUNT", authorInfo.username);
								authorInfo.appId = ifEmptySetValue(cursor, "RENREN_APPID", authorInfo.appId);
							}
							// Runs for every share with data, including a share of none of the
							// three types above, which is saved unchanged.
							mShares[i].putSharedPreferences();
							if(null != mShares[i].mListener){
								// setDefault gets the authorized state computed after the new
								// values are in place.
								mShares[i].mListener.setDefault(mShares[i].isAuthorized()); // 检测是否授权
								mShares[i].setDefaultText();
							}
						}
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			// An error on one share ends the loop, so the shares after it are not processed; the
			// error is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 读取指定列的值，为空时返回空字符串
	 */
	private String ifEmptySetValue(Cursor cursor, String columnName, String target){
		// A null or empty column value becomes "", so a blank column sets the field to an empty
		// string.
		String value = cursor.getString(cursor.getColumnIndex(columnName));
		if (TextUtils.isEmpty(value)){
			Log.e(this.getClass().getName(), "ifEmptySetValue");
		}
		if(TextUtils.isEmpty(value)){
			value = "";
		}
		return value;
	}
	
	/**
	 * 注销账户
	 * @param share
	 */
	public void logout(Share share) {
		try {
			Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
			ContentResolver resolver = mContext.getContentResolver();
			if(null != resolver){
				// For a share of none of the three types, ACCOUNT stays null and the update runs
				// with a null selection.
				String ACCOUNT = null;
				if(share instanceof SinaWeiBoAuthor){ 
					ACCOUNT = "SINA_WEIBO_ACCOUNT";
				} else if(share instanceof TencentWeibo){
					ACCOUNT = "TENCENT_WEIBO_ACCOUNT";
				} else if(share instanceof RenRenShare){
					ACCOUNT = "RENREN_ACCOUNT";
				}
				// The account column name is passed as the where clause with empty values; the
				// provider decides how to apply it.
				int count = resolver.update(CONTENT_URI, new ContentValues(), ACCOUNT, null);
				if (count > 0) {
					System.out.println("注销[" + ACCOUNT + "]账号成功...");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步账户
	 * 
	 * @param accountType
	 */
	public void syncAccount(String accountType) throws UninitException {
		// Errors inside the sync other than missing initialization are swallowed, so the dispatch
		// below still runs.
		this.syncAccount();
		// Shares are chosen by position: index 0 for Sina, 1 for Tencent and 2 for RenRen. The
		// array given to init or setShares must follow this order and hold at least three entries
		// for a RenRen login; any other accountType only syncs.
		if("LOGIN_SINA_WEIBO".equals(accountType)){
			mShares[0].authorShareDispatch(null);
		} else if("LOGIN_TENCENT_WEIBO".equals(accountType)){
			mShares[1].authorShareDispatch(null);
		} else if ("LOGIN_RENREN".equals(accountType)) {
			// 人人网
			mShares[2].authorShareDispatch(null);
		}
	}
}
