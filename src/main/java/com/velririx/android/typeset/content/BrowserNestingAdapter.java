/*
 * Callbacks for nested browser views to decide touch interception and report left or right
 * overflow.
 */
package com.velririx.android.typeset.content;

public interface BrowserNestingAdapter {
	public boolean interceptTouch(int parent_position, int position, int flag);
	public void outOfLeftRange();
	public void outOfRightRange();
}
