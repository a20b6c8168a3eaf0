/*
 * Callbacks for scrolling past the left or right end.
 */
package com.velririx.android.typeset.content;

public interface OutOfRangeListener {
	public void outOfLeftRange();
	public void outOfRightRange();
}
