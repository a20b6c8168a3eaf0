/*
 * Stand-in for RenRen's Connect SDK: StatusSetResponseBean (see Renren).
 */
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {

	private final String id;

	StatusSetResponseBean(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "status " + id;
	}
}
