/*
 * Robolectric test of ChangeButton. A tap toggles the button and calls the Change callback for its
 * new state, while setOn, setOff, setDefault and setName change it without calling back.
 */
package com.velririx.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.velririx.android.ui.button.ChangeButton;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeButtonTest {

	@Test
	public void aTapFiresTheChangeButSettingFromCodeDoesNot() {
		ChangeButton button = new ChangeButton(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		final List<String> calls = new ArrayList<String>();
		// Starting off, the first click turns the button on and calls doChangeOn; the second turns
		// it off and calls doChangeOff.
		button.setDefault(false, new ChangeButton.Change() {
			@Override
			public void doChangeOn() {
				calls.add("on");
			}

			@Override
			public void doChangeOff() {
				calls.add("off");
			}
		});
		button.performClick();
		button.performClick();
		assertEquals("[on, off]", calls.toString());

		// None of these four calls adds to the list, and the name ends up in the button's first
		// child, a TextView.
		button.setOn();
		button.setDefault(false);
		button.setOff();
		button.setName("小明");
		assertEquals("[on, off]", calls.toString());
		assertEquals("小明", ((TextView) button.getChildAt(0)).getText().toString());

		// A tap starts from the state that code set, so after setOn the click turns the button off
		// and calls doChangeOff.
		button.setOn();
		button.performClick();
		assertEquals("[on, off, off]", calls.toString());
	}
}
