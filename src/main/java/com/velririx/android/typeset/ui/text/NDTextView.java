/*
 * makeNewLayout measures the view at an exact width and unspecified height so TextView builds its
 * full layout. When that layout is taller than wantHeight, it counts the whole lines whose bottoms
 * fit, keeps the text up to the end of the last of them, trimmed of trailing line breaks, as the
 * view's text, and stores the rest for the next page. It measures again after setText so getLayout
 * matches the kept text. getLeftTextSource and getEndPosition describe only the last call; each
 * call resets them.
 */
package com.velririx.android.typeset.ui.text;

import android.content.Context;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView that can lay its text out at a given width and cut it to the lines that fit a given
 * height: it then keeps the lines that fit and hands back the text left over.
 */
public class NDTextView extends TextView {

	/**
	 * A shared empty Metrics callers can pass for the boring arguments, which makeNewLayout does
	 * not read.
	 */
	public static final BoringLayout.Metrics UNKNOWN_BORING = new BoringLayout.Metrics();

	/**
	 * Null when the whole text fit.
	 */
	private CharSequence leftTextSource;
	/**
	 * The full text length when nothing was cut.
	 */
	private int endPosition;

	public NDTextView(Context context) {
		super(context);
	}

	public NDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lays the text out at wantWidth. With a positive wantHeight, the text is cut after the last
	 * line that ends within it, and the rest is kept as getLeftTextSource(). The TextView lays the
	 * text out with its own settings, so the boring metrics, hint width, ellipsis width and
	 * bringIntoView, which mirror TextView's own makeNewLayout, are not used.
	 */
	public void makeNewLayout(int wantWidth, int hintWidth, int wantHeight, BoringLayout.Metrics boring,
			BoringLayout.Metrics hintBoring, int ellipsisWidth, boolean bringIntoView) {
		CharSequence text = getText();
		leftTextSource = null;
		endPosition = text.length();
		// Params are set only when the view has none; existing ones are kept.
		if (getLayoutParams() == null) {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The cut is made on the TextView's own layout, so the kept lines are measured as they are drawn.
		measureAt(wantWidth);
		Layout layout = getLayout();
		// A wantHeight of 0 or less, or a layout that fits, leaves the text whole.
		if (wantHeight > 0 && layout.getHeight() > wantHeight) {
			int lines = 0;
			while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= wantHeight) {
				lines++;
			}
			// When even the first line does not fit, lineEnd is 0: nothing is kept and the whole
			// text is left over.
			int lineEnd = lines == 0 ? 0 : layout.getLineEnd(lines - 1);
			// The leftover starts at lineEnd, so the line breaks trimmed below are in neither
			// part; for "ab\ncd" cut after the first line, lineEnd is 3, endPosition 2 and the
			// leftover "cd".
			leftTextSource = new SpannableStringBuilder(text, lineEnd, text.length());
			// A line break that ends the kept lines would open one more, empty line.
			endPosition = lineEnd;
			while (endPosition > 0 && text.charAt(endPosition - 1) == '\n') {
				endPosition--;
			}
			// From here getText returns only the kept part, while endPosition counts in the text
			// before it.
			setText(new SpannableStringBuilder(text, 0, endPosition));
			measureAt(wantWidth);
		}
	}

	private void measureAt(int width) {
		// Compound padding is added so wantWidth is the width of the text itself; a negative width
		// becomes 0, and the unspecified height lets the layout take every line.
		measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0) + getCompoundPaddingLeft() + getCompoundPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * The text that did not fit the last makeNewLayout's height, or null.
	 */
	public CharSequence getLeftTextSource() {
		return leftTextSource;
	}

	/**
	 * Where the kept text ends in the text given before the last makeNewLayout.
	 */
	public int getEndPosition() {
		return endPosition;
	}
}
