/*
 * Stand-in for RenRen's Connect SDK: UserInfo (see Renren).
 */
package com.renren.api.connect.android.users;

public class UserInfo {

	private final String name;

	public UserInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
