/*
 * Builds a title-less dialog whose only content is a padded text view inside a scroll view, so
 * long text scrolls and the dialog does not grow past the screen.
 */
package com.velririx.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the about text; a tap outside closes it.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		TextView text = new TextView(context);
		text.setPadding(24, 24, 24, 24);
		text.setText(message);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		setContentView(scroll);
	}

	/**
	 * Fits the dialog to the screen again after a rotation.
	 */
	public void onConfigurationChanged() {
		// The dialog never calls this itself; its owner does, to reset full width and content
		// height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
