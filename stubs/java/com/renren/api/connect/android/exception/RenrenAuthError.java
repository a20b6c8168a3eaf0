/*
 * Stand-in for RenRen's Connect SDK: RenrenAuthError (see Renren).
 */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
