package com.drasafen.doctor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger pulling a pull-to-refresh list down from its top and letting go. */
public final class PullGesture {

	private PullGesture() {
	}

	/** Lays out the screen holding the view at 480x800, then pulls the view down by 600 px. */
	public static void pull(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Every event carries this one down time, so they form a single gesture; each still gets
		// its own event time.
		long t = SystemClock.uptimeMillis();
		send(view, t, MotionEvent.ACTION_DOWN, 10);
		// Moves go to 40, 70, and so on up to 610 in 30 px steps, so the finger travels 600 px
		// from the down at 10.
		for (int y = 40; y <= 610; y += 30) {
			send(view, t, MotionEvent.ACTION_MOVE, y);
		}
		send(view, t, MotionEvent.ACTION_UP, 610);
	}

	private static void send(View view, long t, int action, float y) {
		MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled only after dispatch has returned.
		event.recycle();
	}
}
