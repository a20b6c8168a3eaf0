/*
 * Stand-in for Sina Weibo's Android SDK: com.weibo.net.WeiboParameters (see Weibo).
 */
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	int size() {
		return keys.size();
	}

	String getKey(int index) {
		return keys.get(index);
	}

	String getValue(int index) {
		return values.get(index);
	}

	String getValue(String key) {
		int index = keys.indexOf(key);
		return index < 0 ? null : values.get(index);
	}
}
