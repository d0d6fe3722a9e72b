package com.drasafen.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code uses R.java's numbers: every R field whose name the built resources hold must have the
 * number the resources give it (res/values/public.xml pins them).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyBuiltResourceHasTheNumberOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				// Only int fields are single ids; int[] fields, such as styleable arrays, are
				// skipped.
				if (field.getType() != int.class) {
					continue;
				}
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.drasafen.doctor");
				// getIdentifier gives 0 for a name the built resources don't hold, so such a field
				// is skipped rather than failed.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
					checked++;
				}
			}
		}
		// Without this, a wrong package name would make every lookup 0 and the test would pass
		// with nothing checked.
		assertTrue("no resource was checked", checked > 0);
	}
}
