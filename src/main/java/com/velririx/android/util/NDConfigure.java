/*
 * Loads one shared Properties from a classpath resource on first use, under the class lock so that
 * concurrent callers load it once; getProperty reads through it with a fallback.
 */
package com.velririx.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The library's settings, read once from assets/ndconfigure.properties, which ships with the app.
 */
public class NDConfigure {

	private static Properties properties;

	public static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			InputStream in = NDConfigure.class.getResourceAsStream("/assets/ndconfigure.properties");
			try {
				// A missing resource or read error leaves the object empty but cached, so it is
				// never retried.
				if (in != null) {
					properties.load(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtil.close(in);
			}
		}
		return properties;
	}

	public static String getProperty(String key, String defaultValue) {
		return getProperties().getProperty(key, defaultValue);
	}
}
