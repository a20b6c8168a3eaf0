/*
 * Builds a horizontal row of a stretching name label and a switch image, and keeps one on/off flag
 * that every path sets through show. show also picks the switch drawable and shows or hides an
 * optional direction image. Taps go through onClick, which calls the Change after flipping the
 * flag; the setters from code never call it.
 */
package com.velririx.android.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velririx.android.R;

/**
 * A switch with a name beside it. A tap flips it and calls its Change; setting it from code
 * (setOn, setOff, setDefault) only shows the state.
 */
public class ChangeButton extends LinearLayout implements ChangeButtonListener, View.OnClickListener {

	public interface Change {
		void doChangeOn();

		void doChangeOff();
	}

	private final TextView nameView;
	private final ImageView switchView;
	private ImageView directionImage;
	private Change change;
	private boolean on;

	public ChangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		nameView = new TextView(context);
		// Width 0 with weight 1 gives the name all the space the switch leaves.
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		switchView = new ImageView(context);
		addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
		// Starts off, so the switch has an image before any setter runs.
		show(false);
	}

	public void setDirectionImage(ImageView image) {
		directionImage = image;
		// Reapplies the current state so a newly given image is shown or hidden at once.
		show(on);
	}

	public void setDefault(boolean on, Change change) {
		this.change = change;
		show(on);
	}

	@Override
	public void setDefault(boolean on) {
		show(on);
	}

	@Override
	public void setOn() {
		show(true);
	}

	@Override
	public void setOff() {
		show(false);
	}

	@Override
	public void setName(String name) {
		nameView.setText(name == null ? "" : name);
	}

	@Override
	public void onClick(View v) {
		// The flag flips first and the branch below reads the new value, so a tap from off calls
		// doChangeOn.
		show(!on);
		if (change != null) {
			if (on) {
				change.doChangeOn();
			} else {
				change.doChangeOff();
			}
		}
	}

	private void show(boolean on) {
		this.on = on;
		switchView.setImageResource(on ? R.drawable.setup_btn_toggle_click : R.drawable.setup_btn_toggle_normal);
		if (directionImage != null) {
			directionImage.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}
}
