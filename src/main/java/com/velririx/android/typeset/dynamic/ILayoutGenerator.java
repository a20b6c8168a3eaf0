/*
 * Contract for tree nodes: build a view sized from the parent params, and drop cached views.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ILayoutGenerator {

	View generateView(Context _context,ViewGroup.LayoutParams parentLayoutParams);

	void releaseViewCache();

}
