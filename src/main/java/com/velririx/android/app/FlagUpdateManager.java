/*
 * Runs one shared update flow. check starts a worker thread on which fetch loads the service's
 * properties answer into newVersion, downloadUrl and note, then posts back to the main thread,
 * where only the unsilent path shows the offer dialog or a toast. Accepting the offer calls
 * startDownload, whose listener mirrors progress into the progress dialog and the caller's
 * TransferListener, and on the end sets downloaded and tells Response. startSilentInstall does
 * nothing until downloaded is true. The flags download, downloaded, offered and installStart keep
 * each step from running twice.
 */
package com.velririx.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velririx.android.net.DataTransfer;
import com.velririx.android.net.DownloadManager;
import com.velririx.android.net.Event;
import com.velririx.android.net.TransferListener;
import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.AppUtil;
import com.velririx.android.util.FileUtil;
import com.velririx.android.utils.Constants;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * The app's own update check. It asks the update service whether a version newer than the
 * running one exists (the answer: version, url and note, as properties), offers it, downloads it
 * with its progress shown once the user accepts, and installs the download with AppUtil when the
 * app exits.
 */
public class FlagUpdateManager {

	/**
	 * Told on the main thread how an unsilent check or its download ended: error with the same
	 * message that is toasted, or downloadSuccess once the file is whole.
	 */
	public interface Response {
		void error(String msg);

		void downloadSuccess();
	}

	static final String UPDATE_URL = "http://api.news.example/Api/update.php";

	private static FlagUpdateManager instance;
	/**
	 * Bound to the main looper, so work from the check's worker thread and the download listener
	 * touches dialogs, toasts and Response only on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean lastCheckStatus;
	private volatile boolean download;
	private volatile boolean downloaded;
	/**
	 * Holds the result of silentInstallApk, so a false result lets a later call try again.
	 */
	private volatile boolean installStart;
	/**
	 * True once the offer dialog is shown; only an unsilent check that finds a newer version
	 * clears it.
	 */
	private boolean offered;
	private String newVersion;
	private String downloadUrl;
	private String note;
	/**
	 * The last percentage reported, so a progress dialog opened mid-download starts at it.
	 */
	private float progress;
	private ProgressDialog progressDialog;
	private TransferListener transferListener;
	private Response response;

	public static synchronized FlagUpdateManager getInstance() {
		if (instance == null) {
			instance = new FlagUpdateManager();
		}
		return instance;
	}

	/** Whether the last check found a newer version. */
	public boolean getLastCheckStatus() {
		return lastCheckStatus;
	}

	public boolean isDownload() {
		return download;
	}

	public boolean isInstallStart() {
		return installStart;
	}

	/**
	 * Checks in the background and only records the answer (getLastCheckStatus).
	 */
	public void checkUpdatePackage(Context context, String appId, String version) {
		// Shows nothing and leaves in place any listener and response an earlier unsilent call
		// set.
		check(context, appId, version, false);
	}

	/**
	 * Checks in the background, then offers a newer version in the update dialog, or tells the
	 * user there is none; the listener hears the download's progress and the response its end.
	 */
	public void checkUpdatePackageUnSilent(Context context, String appId, String version,
			TransferListener listener, Response response) {
		this.transferListener = listener;
		this.response = response;
		check(context, appId, version, true);
	}

	private void check(final Context context, final String appId, final String version, final boolean unSilent) {
		new Thread() {
			@Override
			public void run() {
				final boolean answered = fetch(appId, version);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A silent check has already stored its answer in fetch, so nothing is
						// shown.
						if (!unSilent) {
							return;
						}
						if (!answered) {
							NDToast.makeTextShowFail(context, "检查更新失败", Toast.LENGTH_SHORT);
							if (response != null) {
								response.error("检查更新失败");
							}
						} else if (lastCheckStatus) {
							// Cleared so every unsilent check that finds a version can offer it
							// again, even after the user declined it once.
							offered = false;
							showUpdateDialog(context);
						} else {
							NDToast.makeTextShow(context, "已是最新版本", Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}.start();
	}

	private boolean fetch(String appId, String version) {
		InputStream in = null;
		// appId and version are URL-encoded into the query; any exception, from the network or
		// from parsing, returns false and check reports a failed check.
		try {
			in = new URL(UPDATE_URL + "?appid=" + URLEncoder.encode(appId, "UTF-8")
					+ "&version=" + URLEncoder.encode(version, "UTF-8")).openStream();
			Properties answer = new Properties();
			answer.load(new InputStreamReader(in, "UTF-8"));
			// A missing version or note becomes "", but url has no default, so an answer without
			// it leaves downloadUrl null.
			newVersion = answer.getProperty("version", "");
			downloadUrl = answer.getProperty("url");
			note = answer.getProperty("note", "");
			// Newer only when the answer has a url and AppUtil.canBeUpdate accepts newVersion over
			// the running version; an answer without a url gives false whatever its version.
			lastCheckStatus = downloadUrl != null && AppUtil.canBeUpdate(newVersion, version);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.close(in);
		}
	}

	/**
	 * Offers the newer version the last check found, once; accepting starts its download.
	 */
	public void showUpdateDialog(final Context context) {
		// Returns without a dialog when nothing newer was found, a download is running or done, or
		// the offer was already shown since the last unsilent check.
		if (!lastCheckStatus || download || downloaded || offered) {
			return;
		}
		offered = true;
		new AlertDialog.Builder(context).setTitle("发现新版本 " + newVersion).setMessage(note)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(context);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Shows the running download's progress.
	 */
	public void showDownloadDialog(Context context) {
		// Only while a download runs, and never over one already showing; a dismissed dialog is
		// replaced by a new one.
		if (!download || (progressDialog != null && progressDialog.isShowing())) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载 " + newVersion);
		progressDialog.setMax(100);
		// The cast truncates, so a stored 42.7 shows as 42.
		progressDialog.setProgress((int) progress);
		progressDialog.show();
	}

	private String apkPath() {
		// startDownload and startSilentInstall each rebuild this from newVersion, so they name the
		// same file only while no later check has changed newVersion.
		return Constants.FILE_PATH_DOWNLOAD + "update-" + newVersion + ".apk";
	}

	private void startDownload(final Context context) {
		try {
			// Set before showDownloadDialog, which returns at once unless download is true.
			download = true;
			progress = 0;
			// Removes any file left at this path before the task writes to it.
			new File(apkPath()).delete();
			showDownloadDialog(context);
			DownloadManager.createDownloadTask(context, downloadUrl, apkPath(), new TransferListener() {
				@Override
				public void handleProgress(final String url, final float value) {
					// Stored for a later showDownloadDialog; the dialog update is posted to the
					// main thread, while the caller's listener gets the value directly on the
					// reporting thread.
					progress = value;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.setProgress((int) value);
							}
						}
					});
					if (transferListener != null) {
						transferListener.handleProgress(url, value);
					}
				}

				@Override
				public void handleEvent(final Event event) {
					// START is not an end; every other status ends the download.
					if (event.getTransferStatus() == DataTransfer.STATUS_START) {
						return;
					}
					download = false;
					// STOP and ERROR both count as failure; since offered stays true, the offer
					// comes back only after another unsilent check.
					downloaded = event.getTransferStatus() == DataTransfer.STATUS_FINISH
							|| event.getTransferStatus() == DataTransfer.STATUS_COMPLETE;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							if (transferListener != null) {
								transferListener.handleEvent(event);
							}
							if (downloaded) {
								NDToast.makeTextShow(context, "下载完成，退出后安装", Toast.LENGTH_SHORT);
								if (response != null) {
									response.downloadSuccess();
								}
							} else {
								NDToast.makeTextShowFail(context, "下载失败", Toast.LENGTH_SHORT);
								if (response != null) {
									response.error("下载失败");
								}
							}
						}
					});
				}
			});
		} catch (Exception e) {
			// Creating the task threw, so download is cleared and no longer blocks
			// showUpdateDialog.
			download = false;
			e.printStackTrace();
		}
	}

	/**
	 * Installs a finished download, once.
	 */
	public void startSilentInstall(Context context) {
		// Acts only after a successful download and until one install call has returned true.
		if (downloaded && !installStart) {
			installStart = AppUtil.silentInstallApk(context, apkPath(), false);
		}
	}
}
