/*
 * Stand-in for RenRen's Connect SDK: StatusSetRequestParam (see Renren).
 */
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {

	final String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}
}
