/*
 * all walks the tree in pre-order, testing each view before its children; first returns the head
 * of that list, so it finds the first match in that order.
 */
package com.velririx.android;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Finds views in a view tree, depth first, as the tests look for what a screen shows. */
public class Views {

	public static List<View> all(View root, Predicate<View> test) {
		List<View> found = new ArrayList<View>();
		collect(root, test, found);
		return found;
	}

	/** The first view that passes, or null. */
	public static View first(View root, Predicate<View> test) {
		List<View> found = all(root, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The recursion descends every ViewGroup whether or not it matched, so nested matches are
	 * collected too; first still walks the whole tree.
	 */
	private static void collect(View view, Predicate<View> test, List<View> found) {
		if (test.test(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), test, found);
			}
		}
	}
}
