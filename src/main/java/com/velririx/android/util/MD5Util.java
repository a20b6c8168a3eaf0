/*
 * Both entry points feed a fresh MD5 MessageDigest and format its 16-byte result through toHex as
 * a 32-character lower-case string.
 */
package com.velririx.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, of a text (cache file names) and of a file (ZipUtil's comparison).
 */
public class MD5Util {

	public static String getStringMD5(String str) {
		MessageDigest digest = newDigest();
		try {
			// Every Java platform must support UTF-8, so the checked exception is rethrown
			// unchecked and not declared.
			digest.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return toHex(digest.digest());
	}

	/**
	 * The file's digest, or "" when it can't be read.
	 */
	public static String getFileMD5String(File file) {
		MessageDigest digest = newDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}
		} catch (IOException e) {
			return "";
		} finally {
			FileUtil.close(in);
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			// Every Java platform must provide MD5, so this checked exception is also rethrown
			// unchecked.
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff makes the byte unsigned, so -1 prints as ff and not ffffffff; %02x
			// pads 10 to 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
