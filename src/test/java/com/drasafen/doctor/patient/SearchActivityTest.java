/*
 * Checks SearchActivity, opened from the patient tab's search bar. Typing filters its five
 * patients, an empty query restores them all, and tapping a result starts PatientInfo with the
 * patient's fields and finishes the search.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {

	/** Types the query and waits (up to 5 s) for the filter thread's result to be shown. */
	static ListView search(Activity activity, String query, int expected) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.popup_window_lv);
		((SearchView) activity.findViewById(R.id.filter_search_view)).setQuery(query, false);
		// The loop polls every 10 ms, running idle() each time, until the count matches or 5000 ms
		// pass. The assert after the loop then fails with the actual count.
		for (long end = System.currentTimeMillis() + 5000; list.getAdapter().getCount() != expected
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
		}
		assertEquals(expected, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void typingFiltersAndResultOpensPatient() throws Exception {
		signIn();
		Activity main = FgPatientTest.patientTab(context);
		main.findViewById(R.id.rl_search_layout).performClick();
		Intent intent = started(main);
		Activity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.popup_window_lv);
		assertEquals(5, list.getAdapter().getCount());

		search(activity, "王", 1);
		// Clearing the query brings back all five, and typing again filters anew.
		search(activity, "", 5);
		list = search(activity, "王", 1);
		// The row shows sex and age with a space between them.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_sex_and_age);
		assertEquals("男 62岁", row.getText().toString());
		list.performItemClick(null, 0, 0);
		Intent info = started(activity);
		// Every extra is a string, age and group_id included, and the search screen finishes
		// itself.
		assertEquals(PatientInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("王强", info.getStringExtra("name"));
		assertEquals("男", info.getStringExtra("sex"));
		assertEquals("62", info.getStringExtra("age"));
		assertEquals("高血压", info.getStringExtra("group_name"));
		assertEquals("2", info.getStringExtra("group_id"));
		assertTrue(activity.isFinishing());
	}
}
