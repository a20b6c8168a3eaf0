/*
 * A TextView that shows a "current / total" page counter, centered horizontally at the top.
 */
package com.velririx.android.typeset.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClippedTextView extends TextView {
	
	private int mCurrentIndex;
	private int mCountSize;
	
	public ClippedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClippedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Gravity is reapplied on each measure, so gravity set from layout XML is overridden.
		this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	}
	
	public int getmCountSize() {
		return mCountSize;
	}

	public void setmCountSize(int mCountSize) {
		// The text is rebuilt only when the value changes; with index 3, setting the count to 10
		// shows "3 / 10". Both fields start at 0, so setting 0 first leaves the text unchanged.
		if(this.mCountSize != mCountSize){
			this.mCountSize = mCountSize;
			
			this.setText(mCurrentIndex + " / " + mCountSize);
			this.postInvalidate();
		}
	}

	public int getmCurrentIndex() {
		return mCurrentIndex;
	}

	public void setmCurrentIndex(int mCurrentIndex) {
		if(this.mCurrentIndex != mCurrentIndex){
			this.mCurrentIndex = mCurrentIndex;
			this.setText(mCurrentIndex + " / " + mCountSize);
			this.postInvalidate();
		}
	}
}
