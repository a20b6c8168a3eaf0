/*
 * Settings-screen callbacks: Share calls authorDispatch after login and showSettingDialog before
 * web login.
 */
package com.solderel.android.weibo;

public interface SettingHandle {
	public void authorDispatch();

	public void cancelSettingDialog(boolean auth);

	public void showSettingDialog();
}
