/*
 * Copies files and streams in 8 KB chunks and closes streams quietly. copyFile opens the source
 * and hands it to copyStream, and each method closes only the stream it opened.
 */
package com.velririx.android.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Copies a file, making the target's folders and replacing a file already there; false when
	 * the copy failed.
	 */
	public static boolean copyFile(String sourcePath, String targetPath) {
		File target = new File(targetPath);
		if (target.getParentFile() != null) {
			// The mkdirs result is ignored; if the folders can't be made, opening the target
			// throws and copyFile returns false.
			target.getParentFile().mkdirs();
		}
		InputStream in = null;
		try {
			in = new FileInputStream(sourcePath);
			copyStream(in, target);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the rest of a stream into a file, replacing a file already there.
	 */
	public static void copyStream(InputStream in, File target) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 only at the end; a short count is written as it is, so the last
			// chunk is not padded.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			close(out);
		}
	}

	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
