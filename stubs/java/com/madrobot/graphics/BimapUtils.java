/*
 * Stand-in for the MadRobot library's com.madrobot.graphics.BimapUtils, which no registry serves:
 * the one member the app calls, scaling for real.
 */
package com.madrobot.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BimapUtils {

	/**
	 * A copy of the bitmap scaled, keeping its aspect, to the largest size that fits within
	 * width x height.
	 */
	public static Bitmap scaleToMinFit(Bitmap bitmap, int width, int height, Bitmap.Config config) {
		float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createBitmap(w, h, config);
		new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
