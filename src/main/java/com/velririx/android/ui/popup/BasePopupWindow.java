/*
 * Wraps PopupWindow with focus on and a fully transparent background, so outside taps and Back
 * dismiss it without a visible frame.
 */
package com.velririx.android.ui.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The library's popup: focusable, so Back closes it, and closed by a tap outside its content.
 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
