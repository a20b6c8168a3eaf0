/*
 * Stand-in for RenRen's Connect SDK: PhotoUploadRequestParam (see Renren).
 */
package com.renren.api.connect.android.photos;

import java.io.File;

public class PhotoUploadRequestParam {

	String caption;
	File file;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
