/*
 * Robolectric tests for the text measuring that paging relies on. NDTextView.makeNewLayout, given
 * a height, keeps the lines that fit and returns the rest through getLeftTextSource. JudgeElement
 * counts character classes, and HTMLUtils estimates length and strips tags.
 */
package com.velririx.android.typeset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.BoringLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.velririx.android.typeset.dynamic.JudgeElement;
import com.velririx.android.typeset.ui.text.NDTextView;
import com.velririx.android.typeset.utils.HTMLUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextMeasureTest {

	@Test
	public void textViewKeepsTheLinesThatFitAndHandsBackTheRest() {
		NDTextView view = new NDTextView(RuntimeEnvironment.getApplication());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			text.append("line ").append(i).append('\n');
		}
		view.setText(text.toString());
		BoringLayout.Metrics boring = NDTextView.UNKNOWN_BORING;
		// A height of -1 lays out all 40 lines, so nothing is left over and getLeftTextSource is
		// null.
		view.makeNewLayout(400, 360, -1, boring, boring, 400, false);
		int allLines = view.getLayout().getLineCount();
		assertNull(view.getLeftTextSource());

		int lineHeight = view.getLayout().getLineBottom(0);
		view.makeNewLayout(400, 360, lineHeight * 3, boring, boring, 400, false);
		assertEquals(3, view.getLineCount());
		assertTrue(allLines > 3);
		assertEquals("line 0\nline 1\nline 2", view.getText().toString());
		// The rest starts right after the third newline, and the kept text drops that newline,
		// which is why its length equals getEndPosition.
		assertEquals(text.substring("line 0\nline 1\nline 2\n".length()), view.getLeftTextSource().toString());
		assertEquals(view.getText().length(), view.getEndPosition());
	}

	@Test
	public void countsCharacterClassesAsTheLengthEstimateUsesThem() {
		// In this sample, the space makes 1 and the digits 1 and 2 make 2. The letters a, b and Z
		// make 3, the newline is 1, and 中, 文 and the full-width comma are the 3 others.
		JudgeElement judge = new JudgeElement("ab 12中文，\nZ");
		assertEquals(1, judge.getSpaceCount());
		assertEquals(2, judge.getNumberCount());
		assertEquals(3, judge.getCharCount());
		assertEquals(1, judge.getBreaklineCount());
		assertEquals(3, judge.getOtherCount());

		// 5 half-width characters weigh 0.61 each and 3 full-width ones 1: (int) 6.05 = 6.
		assertEquals(6, HTMLUtils.calculateLength("ab 12中文，", 1));
		// Each paragraph tag adds a line; the result is never under one line.
		assertEquals(7, HTMLUtils.calculateLength("<p>ab 12中文，</p>", 1));
		assertEquals(10, HTMLUtils.calculateLength("ab 12中文，", 10));

		// Tags go together with their attributes, while #, % and both the full-width and
		// half-width question marks stay.
		assertEquals("第#1条，增幅50%？是?", HTMLUtils.wipeOffHTMLTag("<p class='a'>第#1条，增幅50%？是?</p>"));
	}
}
