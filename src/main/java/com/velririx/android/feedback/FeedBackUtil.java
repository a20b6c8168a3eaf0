/*
 * sendMsg builds one UTF-8 form body from the given app and device values plus Build.MODEL and the
 * OS release, posts it to FEEDBACK_URL and reports only whether the host answered 200. Any
 * exception, including a network error, gives false.
 */
package com.velririx.android.feedback;

import android.content.Context;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a feedback message with the device's data to the news host.
 */
public class FeedBackUtil {

	static final String FEEDBACK_URL = "http://api.news.example/Api/feedback.php";

	/**
	 * Posts the message as a form; true when the host answered 200.
	 */
	public static boolean sendMsg(Context context, String appName, String macAddress, String deviceId,
			String versionName, String msg) {
		HttpURLConnection connection = null;
		try {
			// encode turns a null value into an empty field, so a null macAddress is sent as
			// "mac=".
			String form = "app=" + encode(appName) + "&package=" + encode(context.getPackageName())
					+ "&version=" + encode(versionName) + "&mac=" + encode(macAddress)
					+ "&imei=" + encode(deviceId) + "&model=" + encode(Build.MODEL)
					+ "&os=" + encode(Build.VERSION.RELEASE) + "&msg=" + encode(msg);
			connection = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
			// The call blocks for up to these timeouts, so it must run off Android's main thread;
			// a stalled host ends in false.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				// The body is written and closed before getResponseCode, which completes the
				// request and waits for the answer.
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Any other code, a redirect included, gives false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
