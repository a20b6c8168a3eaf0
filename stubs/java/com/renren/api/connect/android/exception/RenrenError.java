/*
 * Stand-in for RenRen's Connect SDK: RenrenError (see Renren).
 */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RenrenError(String message) {
		super(message);
	}

	public RenrenError(int errorCode, String message, String orgResponse) {
		super(errorCode + ": " + message);
	}
}
