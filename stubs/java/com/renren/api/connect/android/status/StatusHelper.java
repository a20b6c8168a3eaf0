/*
 * Stand-in for RenRen's Connect SDK: StatusHelper (see Renren).
 */
package com.renren.api.connect.android.status;

import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenException;

public class StatusHelper {

	private final Renren renren;

	public StatusHelper(Renren renren) {
		this.renren = renren;
	}

	public StatusSetResponseBean publish(StatusSetRequestParam param) throws RenrenException {
		return new StatusSetResponseBean(renren.takePost(param.status, null));
	}
}
