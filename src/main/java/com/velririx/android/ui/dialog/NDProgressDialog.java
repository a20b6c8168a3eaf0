/*
 * Makes a ProgressDialog indeterminate at construction, so it spins without a percentage;
 * setDisabledCanceled switches Back and outside-tap cancelling together.
 */
package com.velririx.android.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The library's spinning progress dialog with a message.
 */
public class NDProgressDialog extends ProgressDialog {

	public NDProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}

	/**
	 * True keeps Back and outside taps from cancelling the dialog.
	 */
	public void setDisabledCanceled(boolean disabled) {
		setCancelable(!disabled);
		setCanceledOnTouchOutside(!disabled);
	}
}
