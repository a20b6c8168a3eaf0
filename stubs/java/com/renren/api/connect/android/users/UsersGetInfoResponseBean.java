/*
 * Stand-in for RenRen's Connect SDK: UsersGetInfoResponseBean (see Renren).
 */
package com.renren.api.connect.android.users;

import java.util.ArrayList;

public class UsersGetInfoResponseBean {

	private final ArrayList<UserInfo> usersInfo;

	public UsersGetInfoResponseBean(ArrayList<UserInfo> usersInfo) {
		this.usersInfo = usersInfo;
	}

	public ArrayList<UserInfo> getUsersInfo() {
		return usersInfo;
	}
}
