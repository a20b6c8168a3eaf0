/*
 * Holds the text and image path of one share as a plain mutable bean; nothing checks the values,
 * so an unset field stays null.
 */
package com.solderel.android.weibo;

/**
 * What is shared: the text and the path of a local image ("" for none).
 */
public class ShareInfo {

	private String message;
	private String imagePath;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
