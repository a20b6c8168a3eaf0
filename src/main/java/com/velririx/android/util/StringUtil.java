/*
 * Null-tolerant text helpers: each maps null to a fixed answer (true, "", false or the default)
 * and does not throw. toInteger builds on toString, so surrounding spaces don't break parsing.
 */
package com.velririx.android.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * String and emptiness helpers shared by the app and its library.
 */
public class StringUtil {

	/**
	 * Null, blank text, an empty collection, map or array.
	 */
	public static boolean isNull(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof CharSequence) {
			// Whitespace-only text counts as empty: "  " gives true here, while isEmpty gives
			// false for it.
			return object.toString().trim().length() == 0;
		}
		if (object instanceof Collection) {
			return ((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map) {
			return ((Map<?, ?>) object).isEmpty();
		}
		// Reflection covers primitive arrays too, which an Object[] check would miss.
		if (object.getClass().isArray()) {
			return Array.getLength(object) == 0;
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The trimmed text, or "" for null.
	 */
	public static String toString(Object object) {
		return object == null ? "" : object.toString().trim();
	}

	public static String toUpperCase(String str) {
		return str == null ? "" : str.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * The number in the text, or defaultValue when it is not one.
	 */
	public static int toInteger(Object value, int defaultValue) {
		try {
			// Trims first: " 42 " gives 42, and "4.2" or null gives defaultValue.
			return Integer.parseInt(toString(value));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean startWithHTTPProtocol(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase(Locale.ENGLISH);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * True when the text holds no letter, digit or ideograph, only punctuation, symbols and spaces.
	 */
	public static boolean isConSpeCharacters(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			// isLetterOrDigit counts CJK ideographs as letters, so "?!" gives true and "a?" false;
			// empty text also gives true.
			if (Character.isLetterOrDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
