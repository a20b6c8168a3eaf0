/*
 * A checked exception with a fixed message, so callers must catch or declare it.
 */
package com.velririx.android.util;

/**
 * Thrown when a manager is used before it was given its context.
 */
public class UninitException extends Exception {

	private static final long serialVersionUID = 1L;

	public UninitException() {
		super("not initialized");
	}
}
