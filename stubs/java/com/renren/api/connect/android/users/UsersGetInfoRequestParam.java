/*
 * Stand-in for RenRen's Connect SDK: UsersGetInfoRequestParam (see Renren).
 */
package com.renren.api.connect.android.users;

public class UsersGetInfoRequestParam {

	private final String[] uids;

	public UsersGetInfoRequestParam(String[] uids) {
		this.uids = uids;
	}

	public String[] getUids() {
		return uids;
	}
}
