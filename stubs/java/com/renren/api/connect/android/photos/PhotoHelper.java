/*
 * Stand-in for RenRen's Connect SDK: PhotoHelper (see Renren).
 */
package com.renren.api.connect.android.photos;

import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenException;

public class PhotoHelper {

	private final Renren renren;

	public PhotoHelper(Renren renren) {
		this.renren = renren;
	}

	public PhotoUploadResponseBean uploadPhoto(PhotoUploadRequestParam param) throws RenrenException {
		return new PhotoUploadResponseBean(renren.takePost(param.caption, param.file));
	}
}
