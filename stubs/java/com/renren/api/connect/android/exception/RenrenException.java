/*
 * Stand-in for RenRen's Connect SDK: RenrenException (see Renren).
 */
package com.renren.api.connect.android.exception;

public class RenrenException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int errorCode;
	private final String orgResponse;

	public RenrenException(int errorCode, String message, String orgResponse) {
		super(message);
		this.errorCode = errorCode;
		this.orgResponse = orgResponse;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getOrgResponse() {
		return orgResponse;
	}
}
