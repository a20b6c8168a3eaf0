/*
 * Draws the default horizontal bar, then centres a percentage on it with a fixed black, 24-px,
 * anti-aliased paint.
 */
package com.velririx.android.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that writes its percentage over itself; a negative progress shows no
 * text.
 */
public class NDTextProgressBar extends ProgressBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NDTextProgressBar(Context context) {
		this(context, null);
	}

	public NDTextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Requiring max above zero keeps the division below from dividing by zero.
		if (getProgress() >= 0 && getMax() > 0) {
			// Integer division truncates: progress 37 of max 60 gives 3700 / 60 = 61%.
			String text = getProgress() * 100 / getMax() + "%";
			// ascent is negative, so a baseline at (height - ascent - descent) / 2 centres the
			// glyphs vertically.
			canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
