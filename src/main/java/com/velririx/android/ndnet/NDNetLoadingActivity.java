/*
 * Splash screen that shows a background matching the screen orientation and hands start-up data
 * work to DataProcUtil. On first launch, the boolean "APP_IS_NEW" in the private "Config"
 * preferences is absent and reads as true. That launch clears the flag and calls initNewData.
 * Every later launch goes through initData, which shows the installed version name and then calls
 * initDBData. jumpToMainActivity opens NDNetActivity and closes this screen.
 */
package com.velririx.android.ndnet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.velririx.android.ndnet.utils.DataProcUtil;
import com.solderel.android.ndnet.R;

/**
 * 启动画面
 *
 */
public class NDNetLoadingActivity extends Activity {

	private DisplayMetrics dm =null;
	private TextView appVersionTextView;
	private SharedPreferences mSharedPreferences;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		// Metrics are read here and on each configuration change; setBackground compares their width and height to pick the
		// landscape or portrait image.
		dm =new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		view = findViewById(R.id.ndbook_loading_layout);
		// The view and the metrics must both be set before this call, because setBackground reads
		// both.
		setBackground();
		
	    initView();  
	}
	
	
	
	/**
	 * 初始化准备处理的view
	 */
	private void initView(){
		appVersionTextView = (TextView) findViewById(R.id.ndbook_version_code);
		
		mSharedPreferences = getSharedPreferences("Config",MODE_PRIVATE);
		
		if(mSharedPreferences.getBoolean("APP_IS_NEW", true)){		//新安装应用（区分首次启动以及更新版本）
			
			// commit stores the cleared flag synchronously before new-data setup starts, so the
			// next launch takes the initData path.
			mSharedPreferences.edit().putBoolean("APP_IS_NEW", false).commit();		//清除标志位
			DataProcUtil.getInstance(this).initNewData(this);
		}else{
			
			initData();		//否则执行常规启动
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The same DisplayMetrics object is refilled rather than replaced, so setBackground sees
		// the rotated size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setBackground();
	}

	private void setBackground(){
		// Only a strictly wider screen counts as landscape; a square display gets the portrait
		// image.
		if(dm.widthPixels > dm.heightPixels){
			view.setBackgroundResource(R.drawable.ndnet_loading_l);
		}else
			view.setBackgroundResource(R.drawable.ndnet_loading_p);
	}

	/**
	 * 数据初始化
	 */
	public void initData() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersionTextView.setText(packageInfo.versionName);
		
		// Database initialisation runs after the version text is set.
		DataProcUtil.getInstance(this).initDBData(this);
	}
	
	
	public void jumpToMainActivity(){
		startActivity(new Intent(NDNetLoadingActivity.this,NDNetActivity.class));
		// finish removes the splash from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}

}
