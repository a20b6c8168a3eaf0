/*
 * Adds nothing to Button; its one constructor passes context and attributes to the parent.
 */
package com.velririx.android.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's button.
 */
public class ND_button extends Button {

	public ND_button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
