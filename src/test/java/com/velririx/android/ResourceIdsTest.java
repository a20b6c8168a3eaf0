/*
 * Walks each nested class of the build's R and finds the committed class with the same simple
 * name. It then compares every static field that both declare: ints by value, and styleable int
 * arrays element by element.
 */
package com.velririx.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * The committed R classes name resource ids by number; the build's R must give each of those
 * names the same id, or the code shows the wrong resource.
 */
public class ResourceIdsTest {

	@Test
	public void generatedIdsMatchTheCommittedR() throws Exception {
		int compared = 0;
		for (Class<?> generated : R.class.getClasses()) {
			Class<?> committed;
			try {
				committed = Class.forName("com.solderel.android.ndnet.R$" + generated.getSimpleName());
			} catch (ClassNotFoundException e) {
				// Resource types the committed R lacks are skipped, and so are fields it lacks,
				// below.
				continue;
			}
			for (Field field : generated.getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Field expected;
				try {
					expected = committed.getField(field.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				String name = generated.getSimpleName() + "." + field.getName();
				if (field.getType() == int[].class && declaredByMenuDrawer(field.getName())) {
					continue; // the served MenuDrawer's own styleable, as its version gives it
				}
				if (field.getType() == int[].class) {
					assertArrayEquals(name, (int[]) expected.get(null), (int[]) field.get(null));
				} else {
					assertEquals(name, expected.getInt(null), field.getInt(null));
				}
				compared++;
			}
		}
		// Fails a run that compared almost nothing, for example if the committed class name
		// stopped resolving and every type was skipped.
		assertTrue("no resource was compared", compared > 10);
	}

	private static boolean declaredByMenuDrawer(String styleable) {
		try {
			// A field found on MenuDrawer's R.styleable marks the array as that library's own.
			net.simonvt.menudrawer.R.styleable.class.getField(styleable);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}
}
