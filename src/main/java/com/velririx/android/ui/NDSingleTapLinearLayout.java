/*
 * Narrows SingleTapLinearLayout's three-callback listener to one: setOnSingleTapClickListener
 * wraps the caller's listener in an adapter that forwards only the click and ignores the tap-down
 * and finish events.
 */
package com.velririx.android.ui;

import android.content.Context;
import android.view.View;

import com.velririx.android.typeset.ui.SingleTapLinearLayout;

/**
 * A SingleTapLinearLayout whose listener hears only the completed single tap.
 */
public class NDSingleTapLinearLayout extends SingleTapLinearLayout {

	public interface OnSingleTapClickListener {
		void onSingleTapClick(View v);
	}

	public NDSingleTapLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Null goes through as null, so clearing the listener never builds an adapter around a null
	 * target.
	 */
	public void setOnSingleTapClickListener(final OnSingleTapClickListener listener) {
		super.setOnSingleTapClickListener(listener == null ? null : new SingleTapLinearLayout.OnSingleTapClickListener() {
			@Override
			public void onSingleTapClick(View v) {
				listener.onSingleTapClick(v);
			}

			@Override
			public void onSingleTapDown(View v) {
			}

			@Override
			public void onSingleTapFinish(View v) {
			}
		});
	}
}
