/*
 * Classifies each char of the text once, in the constructor, into one of five counters; a null
 * text leaves all zero. Counting is per UTF-16 char, so a character outside the Basic Multilingual
 * Plane adds two to otherCount, and only ASCII digits and letters count apart: full-width digits
 * fall in other.
 */
package com.velririx.android.typeset.dynamic;

/**
 * Counts a text's characters by class, for estimating how much room it takes: spaces, digits and
 * Latin letters (half-width), line breaks, and all others (full-width: ideographs, punctuation).
 */
public class JudgeElement {

	private int spaceCount;
	private int numberCount;
	private int charCount;
	private int breaklineCount;
	private int otherCount;

	public JudgeElement(String text) {
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				breaklineCount++;
			} else if (c == ' ' || c == '\t' || c == '\r') {
				spaceCount++;
			} else if (c >= '0' && c <= '9') {
				numberCount++;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				charCount++;
			} else {
				otherCount++;
			}
		}
	}

	public int getSpaceCount() {
		return spaceCount;
	}

	public int getNumberCount() {
		return numberCount;
	}

	public int getCharCount() {
		return charCount;
	}

	public int getBreaklineCount() {
		return breaklineCount;
	}

	public int getOtherCount() {
		return otherCount;
	}
}
