/*
 * Opens the URL with 15s connect and 30s read timeouts and copies its body into the file, blocking
 * until done.
 */
package com.velririx.android.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import com.velririx.android.util.FileUtil;

/**
 * Blocking copies of a URL's body into a file.
 */
public class FileIOUtils {

	public static void copyURLToFile(URL source, File destination) throws IOException {
		URLConnection connection = source.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// Exceptions propagate to the caller, and the stream is closed even when the copy fails.
		InputStream in = connection.getInputStream();
		try {
			FileUtil.copyStream(in, destination);
		} finally {
			in.close();
		}
	}
}
