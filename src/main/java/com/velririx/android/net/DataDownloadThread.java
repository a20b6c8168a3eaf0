/*
 * run sends one GET to url, asking with Range for the rest of the file when pos is above 0. On 206
 * it appends from pos, on 200 it rewrites the file from the start, and on 416 it reports the file
 * as already complete. It reports STATUS_START first, then progress as percentages while writing,
 * then an end status: COMPLETE, FINISH, STOP or ERROR.
 */
package com.velririx.android.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.velririx.android.util.FileUtil;

/**
 * Downloads one URL to a local file, resuming at a byte offset with an HTTP range request.
 */
public class DataDownloadThread extends DataTransfer {

	private final String localPath;
	/**
	 * Bytes already in the file; advanced as each block is written.
	 */
	private long pos;

	public DataDownloadThread(int threadId, String url, int threadCount, String localPath, long pos) {
		super(url);
		this.localPath = localPath;
		this.pos = pos;
	}

	@Override
	public void run() {
		notifyStatus(STATUS_START);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// The ndinfo header is sent only when a value was set.
			if (ndinfoValue != null) {
				connection.setRequestProperty("ndinfo", ndinfoValue);
			}
			if (pos > 0) {
				connection.setRequestProperty("Range", "bytes=" + pos + "-");
			}
			int code = connection.getResponseCode();
			// 416 is taken to mean nothing is left past pos, so the file counts as whole.
			if (code == 416) {
				notifyStatus(STATUS_COMPLETE);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				notifyStatus(STATUS_ERROR);
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// 200 means the host sent the whole body despite the range, so writing starts
				// again at 0 and overwrites.
				pos = 0;
			}
			// Resuming at 1000 with 4000 left gives 5000; after 500 more bytes progress is 1500 *
			// 100 / 5000 = 30. An unknown length (-1) makes total pos - 1, so from 0 no progress
			// is reported.
			long total = pos + connection.getContentLength();
			File file = new File(localPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = connection.getInputStream();
				// Appends only when resuming.
				out = new FileOutputStream(file, pos > 0);
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 at the end of the body, ending the loop.
				while ((count = in.read(buffer)) > 0) {
					// The stop flag is checked only after a read returns, so a stalled read delays
					// the stop up to the read timeout; the bytes written so far stay in the file.
					if (stopped) {
						notifyStatus(STATUS_STOP);
						return;
					}
					out.write(buffer, 0, count);
					pos += count;
					if (total > 0) {
						notifyProgress(pos * 100f / total);
					}
				}
			} finally {
				FileUtil.close(out);
				FileUtil.close(in);
			}
			notifyStatus(STATUS_FINISH);
		} catch (Exception e) {
			e.printStackTrace();
			notifyStatus(STATUS_ERROR);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
