/*
 * Maps the touch point to a text offset through the layout and passes the event to
 * LinkMovementMethod only when a ClickableSpan covers that offset. One lazily made instance is
 * shared by every text.
 */
package com.velririx.android.typeset.ui.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens the links of a text on a tap, and leaves every touch that misses a link to the views
 * around it, so a page can still be swiped over its text.
 */
public class NDLinkMovementMethod extends LinkMovementMethod {

	private static NDLinkMovementMethod instance;

	public static NDLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new NDLinkMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			// With no layout yet there is no text to hit, so the touch is not handled.
			return false;
		}
		// Makes the point relative to the text: padding taken off, scroll added.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		// getOffsetForHorizontal gives the nearest offset on the line, so a touch past a line's
		// end maps to its end.
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		// super runs only over a link; returning false lets the event go on to the TextView's
		// other handling and its parents.
		return links.length > 0 && super.onTouchEvent(widget, buffer, event);
	}
}
