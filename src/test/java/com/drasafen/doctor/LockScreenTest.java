/*
 * Exercises the pattern lock of LockScreenMainActivity through touch input. draw turns cell
 * numbers into one drag across LockPatternView; the lock button records the drawn pattern and the
 * unlock button compares against it. Outcomes are read from the latest toast, from isFinishing,
 * and from getPattern after saved state is restored into a new activity.
 */
package com.drasafen.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The pattern lock: set, unlock, wrong and short patterns, and the pattern across a restart. */
public class LockScreenTest extends AppTest {

	/** Drags a finger over the cells (0..8, row by row) of the screen's pattern view. */
	static void draw(LockScreenMainActivity activity, int... cells) {
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
		float w = view.getWidth() / 3f;
		float h = view.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		// Sends cells.length + 1 events: DOWN on the first cell, MOVE on each later cell, and UP
		// on the last cell again. For 0, 1, 2 that is DOWN 0, MOVE 1, MOVE 2, UP 2. An empty cells
		// array throws.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Aims at the cell centre, using column cell % 3 and row cell / 3, so cell 5 lands at
			// x = 2.5w, y = 1.5h. Event times step by 10 ms.
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static LockScreenMainActivity screen() {
		return Robolectric.buildActivity(LockScreenMainActivity.class).setup().get();
	}

	@Test
	public void setPatternThenUnlockWithIt() {
		LockScreenMainActivity activity = screen();
		draw(activity, 0, 1, 2, 5, 8);
		activity.findViewById(R.id.lock).performClick();
		assertEquals("手势密码已保存", ShadowToast.getTextOfLatestToast());
		// A new activity accepts the same pattern, so the recorded pattern outlives the first
		// instance.
		activity = screen();
		draw(activity, 0, 1, 2, 5, 8);
		activity.findViewById(R.id.unlock).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongOrShortPatternGetsItsMessage() {
		LockScreenMainActivity activity = screen();
		draw(activity, 0, 1, 2);
		activity.findViewById(R.id.lock).performClick();
		assertEquals(activity.getString(R.string.lockpattern_recording_incorrect_too_short),
				ShadowToast.getTextOfLatestToast());
		draw(activity, 6, 3, 0, 1);
		activity.findViewById(R.id.lock).performClick();
		// This differs from the recorded 6, 3, 0, 1 only in its last cell, which is enough for
		// unlock to refuse it.
		draw(activity, 6, 3, 0, 4);
		activity.findViewById(R.id.unlock).performClick();
		assertEquals(activity.getString(R.string.lockpattern_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void patternSurvivesStateSaveAndRestore() {
		ActivityController<LockScreenMainActivity> controller = Robolectric.buildActivity(LockScreenMainActivity.class).setup();
		draw(controller.get(), 4, 0, 1, 2);
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// Through a parcel, so the view's SavedState is rebuilt by its creator.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		// The test's class loader lets the parcel find the app's classes when the bundle is read
		// back.
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();
		LockScreenMainActivity again = Robolectric.buildActivity(LockScreenMainActivity.class).setup(restored).get();
		LockPatternView view = (LockPatternView) again.findViewById(R.id.lock_pattern);
		assertEquals(Arrays.asList(4, 0, 1, 2), view.getPattern());
	}
}
