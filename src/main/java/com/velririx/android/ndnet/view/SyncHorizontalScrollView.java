/*
 * Tracks the sideways scroll offset against the width of the content view it is given, toggling
 * each arrow on every scroll change.
 */
package com.velririx.android.ndnet.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The channel tab strip. It scrolls its content sideways and shows the left and right arrows
 * (when given) only while there is more of the strip on that side.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView leftArrow;
	private ImageView rightArrow;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(View content, ImageView leftArrow, ImageView rightArrow, Activity activity) {
		this.content = content;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Before setSomeParam gives the content, scrolling changes no arrow.
		if (content == null) {
			return;
		}
		if (leftArrow != null) {
			// Arrows change only when the scroll moves; before the first scroll they keep whatever
			// visibility the layout gave them.
			leftArrow.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		}
		if (rightArrow != null) {
			// With a 300-wide strip over 500 of content: at l = 150, 450 < 500 keeps the right
			// arrow; at l = 200 the end is reached and it goes.
			rightArrow.setVisibility(l + getWidth() < content.getWidth() ? View.VISIBLE : View.GONE);
		}
	}
}
