/*
 * Puts a DeleteListView with three 100-pixel rows into a bare activity and drives it with
 * synthetic touch streams. A leftward fling on a row adds a delete button as that row's second
 * child, and its click reports the row index and removes it. A rightward fling or a vertical drag
 * takes the button away. swipe() sends a down, three evenly spaced moves 10 ms apart and an up 40
 * ms after the down.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DeleteListViewTest extends AppTest {

	@Test
	public void leftFlingAddsTheButtonOnTheRowItsClickDeletesAndARightFlingRemovesIt() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final DeleteListView list = new DeleteListView(host, null);
		list.setAdapter(new ArrayAdapter<String>(host, 0, new String[]{"赵敏", "李娜", "王强"}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RelativeLayout row = new RelativeLayout(getContext());
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
				TextView name = new TextView(getContext());
				name.setText(getItem(position));
				row.addView(name);
				return row;
			}
		});
		final List<Integer> deleted = new ArrayList<Integer>();
		list.setOnDeleteListener(new DeleteListView.DeleteListener() {
			public void onDelete(int index) {
				deleted.add(index);
			}
		});
		host.setContentView(list);
		idle();
		// Rows are 100 px tall, so y=150 falls in the second row, index 1, and y=350 lies below
		// all three rows.
		ViewGroup row = (ViewGroup) list.getChildAt(1);

		fling(list, 150, 250, 50);
		assertEquals(2, row.getChildCount());
		View button = row.getChildAt(1);
		assertEquals(host.getString(R.string.delete), ((TextView) button).getText().toString());
		// The first row keeps its single child, so the button goes only on the flung row.
		assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());
		// A second left fling while the button shows adds no second button.
		fling(list, 250, 250, 50);
		assertEquals(2, row.getChildCount());
		button.performClick();
		assertEquals(1, deleted.size());
		assertEquals(1, deleted.get(0).intValue());
		assertEquals(1, row.getChildCount());

		fling(list, 150, 250, 50);
		assertEquals(2, row.getChildCount());
		fling(list, 150, 50, 250);
		assertEquals(1, row.getChildCount());
		assertEquals(1, deleted.size());

		// a fling below the last row adds nothing; a vertical scroll takes a showing button away
		fling(list, 350, 250, 50);
		assertFalse(list.isDeleting);
		fling(list, 150, 250, 50);
		assertEquals(2, row.getChildCount());
		// x stays 150 while y goes from 50 to 250, a purely vertical drag of 200 px.
		swipe(list, 150, 50, 150, 250);
		assertEquals(1, row.getChildCount());
		assertFalse(list.isDeleting);
	}

	/** A quick horizontal swipe at height y from x0 to x1. */
	private static void fling(View list, float y, float x0, float x1) {
		swipe(list, x0, y, x1, y);
	}

	private static void swipe(View list, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 3; i++) {
			// Move i sits i quarters of the way from start to end, and the up event lands on the
			// end point.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
