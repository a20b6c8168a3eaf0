/*
 * Stand-in for RenRen's Connect SDK: PhotoUploadResponseBean (see Renren).
 */
package com.renren.api.connect.android.photos;

public class PhotoUploadResponseBean {

	private final String id;

	PhotoUploadResponseBean(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "photo " + id;
	}
}
