/*
 * Runs a step-through overlay on a dimmed, translucent full-screen dialog. images and rects are
 * parallel arrays read at one cursor, index. showImage sets the image and places it by margins
 * from the rect's left and top, and onClick advances the cursor or dismisses past the end. A
 * shared-preferences flag records that the guide was shown, so later onlyOnce calls return early.
 */
package com.velririx.android.ui.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The guide overlay: shows each image at the top-left corner of its rect, one after another; a
 * tap moves on, and the tap on the last closes it.
 */
public class SingleGuideView extends Dialog implements View.OnClickListener {

	private static final String PREFERENCES = "single_guide_view";
	private static final String KEY_SHOWN = "guide_shown";

	private final Integer[] images;
	private final Rect[] rects;
	private final ImageView imageView;
	private int index;

	public SingleGuideView(Context context, Integer[] images, Rect[] rects) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.images = images;
		this.rects = rects;
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x99000000);
		// The backdrop and the image both advance, so a tap anywhere moves on.
		root.setOnClickListener(this);
		imageView = new ImageView(context);
		imageView.setOnClickListener(this);
		root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * Shows the guide from its first image; with onlyOnce, only if it was never shown before.
	 */
	public void showAppGuideView(boolean onlyOnce) {
		SharedPreferences preferences = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (onlyOnce && preferences.getBoolean(KEY_SHOWN, false)) {
			return;
		}
		// The flag is written before showing, so a guide closed early still counts as shown.
		preferences.edit().putBoolean(KEY_SHOWN, true).commit();
		index = 0;
		showImage();
		show();
	}

	@Override
	public void onClick(View v) {
		index++;
		if (index < images.length) {
			showImage();
		} else {
			dismiss();
		}
	}

	private void showImage() {
		imageView.setImageResource(images[index]);
		// The cast holds because the image was added with FrameLayout params; a rect at (40, 120)
		// puts the image's top-left corner 40 px right and 120 px down.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		params.leftMargin = rects[index].left;
		params.topMargin = rects[index].top;
		imageView.setLayoutParams(params);
	}
}
