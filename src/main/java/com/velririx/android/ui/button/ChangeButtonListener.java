/*
 * Lets code outside the view set a switch's label and on/off state through one narrow type.
 */
package com.velririx.android.ui.button;

/**
 * What an account tells its settings switch: the signed-in name and the on/off state.
 */
public interface ChangeButtonListener {

	void setName(String name);

	void setOn();

	void setOff();

	void setDefault(boolean on);
}
