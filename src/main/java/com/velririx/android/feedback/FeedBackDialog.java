/*
 * Shows a titleless dialog where the user types a feedback message, then sends it on a background
 * task through FeedBackUtil.sendMsg, together with the app name, the app version name, the Wi-Fi
 * MAC address and the telephony device ID. The constructor reads these device details once. A send
 * needs non-empty trimmed text and an available network. The task shows a progress dialog while
 * sending and then a toast with the result. Both close paths go through cancel, which hides the
 * soft keyboard first.
 */
package com.velririx.android.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.velririx.android.R;
import com.velririx.android.ui.button.ND_button;
import com.velririx.android.ui.progress.ProgressDlgManager;
import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.NetUtil;

/**
 * 反馈弹出框类
 */
public class FeedBackDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private ND_button send_btn;
	private ImageView exit_btn;
	private EditText feedback_msg;

	private String mAppName;

	/**
	 * Stay empty when a lookup fails; the MAC also stays empty when Wi-Fi reports none.
	 */
	private String appVersionCode = "";
	private String deviceID = "";
	private String deviceMacAddress = "";

	public FeedBackDialog(Context context, String appName) {

		super(context);
		this.context = context;
		this.mAppName = appName;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.feedback_dialog_layout);
		send_btn = (ND_button) findViewById(R.id.send_feedback);
		exit_btn = (ImageView) findViewById(R.id.exit_feedback);
		feedback_msg = (EditText) findViewById(R.id.msg_feedback);
		send_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		try {
			// Holds the package's versionName, not its numeric version code.
			appVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info.getMacAddress() != null) {
			// Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			deviceMacAddress = info.getMacAddress().replaceAll(":", "").trim();
		}
		Log.e("Mac Address ==>>", "mac address ==>>" + deviceMacAddress);
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceID = telephonyManager.getDeviceId();
		Log.e("Device imei ID ==>>", "ID ==>>" + deviceID);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.send_feedback == id) {
			// Trimmed first, so a message of only spaces counts as empty and is not sent.
			String msg = feedback_msg.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				NDToast.makeText(context, "发送内容不能为空！", 3000)
						.show();
			} else {
				if (NetUtil.isNetworkAvailable(context)) {
					new AsyncSendFeedBack().execute(msg);
					// The dialog closes right after the task starts; the task keeps running and
					// reports through a toast.
					cancel();
				} else {
					NDToast.makeText(context, "网络不可用", 3000)
							.show();
				}
			}
		} else if (R.id.exit_feedback == id) {
			cancel();
		}
	}

	private InputMethodManager imm;

	@Override
	public void cancel() {
		hiddenSoftInput();
		super.cancel();
	}

	/**
	 * Hides the keyboard for the focused view; if nothing has focus, the resulting exception is
	 * swallowed, so hiding is best effort.
	 */
	protected void hiddenSoftInput() {
		try {
			if (imm == null) {
				imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
			}
			if (imm != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread around doInBackground on a worker
	 * thread; the progress dialog is shown before sending and dismissed before the result toast.
	 */
	class AsyncSendFeedBack extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			ProgressDlgManager.getInstance().showProcessDialog("数据发送中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String msg = params[0];
			Log.e("send feedback msg =>>", "feedback msg==>>" + msg);
			Log.e("device mac address ==>>", "mac == >>" + deviceMacAddress);
			Log.e("device imei id ==>>", "imei == >>" + deviceID);
			Log.e("app version code  ==>>", "version == >>" + appVersionCode);
			// Sends the message with the details gathered in the constructor; the boolean returned
			// picks the success or failure toast.
			return FeedBackUtil.sendMsg(getContext(), mAppName, deviceMacAddress,
					deviceID, appVersionCode, msg);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ProgressDlgManager.getInstance().dismiss();
			if (result) {
				NDToast.makeText(context, "发送成功！", 3000).show();
			} else {
				NDToast.makeText(context, "发送失败！", 3000).show();
			}
		}
	}
}
