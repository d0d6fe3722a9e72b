/*
 * Tests MainActivity's follow-up tab and the ServiceDetail screen against the seeded follow-ups
 * 501 to 503 of doctor 1. The list pairs a waiting tab and an all tab with pull to refresh, and a
 * row tap starts ServiceDetail with the row's fields as extras. ServiceDetail shows a header row
 * and its records and calls the patient after a confirm dialog. It books a later slot through the
 * timer dialog, which bookLater drives, and a booking adds a record on the server and in the list.
 */
package com.drasafen.doctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.MainActivity;
import com.drasafen.doctor.PullGesture;
import com.drasafen.doctor.R;
import com.drasafen.doctor.TimerDialog;
import com.drasafen.doctor.net.HttpClient2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class FollowupTest extends AppTest {

	/** The seed's three follow-ups of doctor 1: 501 and 502 waiting (f_2), 503 booked. */
	@Test
	public void listOpensOnWaitingTabSwitchesRefreshesAndOpensDetail() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_service).performClick();
		idle();
		// fragment() finds FgService, whose view holds the pull list and the two tabs: right for
		// waiting, left for all.
		View screen = fragment(main, FgService.class).getView();
		PullToRefreshListView list = screen.findViewById(R.id.lv_followup);
		TextView waiting = screen.findViewById(R.id.tv_right), all = screen.findViewById(R.id.tv_left);
		assertEquals("待随访", waiting.getText().toString());
		assertTrue(waiting.isSelected());
		// names() reads only data rows, so these are the two waiting follow-ups, 501 and 502.
		assertEquals("[李娜, 刘芳]", names(list));

		all.performClick();
		idle();
		assertTrue(all.isSelected() && !waiting.isSelected());
		// The all tab adds the booked follow-up 503 as the third row.
		assertEquals("[李娜, 刘芳, 王强]", names(list));
		waiting.performClick();
		// a tap before the new reply opens the row on screen
		assertEquals("王强", openRow(main, list, 3).getStringExtra("pt_name"));
		idle();
		// After idle(), the waiting tab shows two rows again.
		assertEquals("[李娜, 刘芳]", names(list));

		// 501 gets booked on the server; a pull reloads the waiting tab without it
		Intent first = openRow(main, list, 1);
		ServiceDetail detail = Robolectric.buildActivity(ServiceDetail.class, first).setup().get();
		idle();
		bookLater(detail, 2, true);
		idle();
		PullGesture.pull(list);
		idle();
		assertEquals("[刘芳]", names(list));
		// The pull must also end its refreshing state.
		assertFalse(list.isRefreshing());

		Intent intent = openRow(main, list, 1);
		// With 501 gone, position 1 is 502. Its row passes id, patient name, phone, type code,
		// doctor id and address as string extras.
		assertEquals(ServiceDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("502", intent.getStringExtra("followupid"));
		assertEquals("刘芳", intent.getStringExtra("pt_name"));
		assertEquals("13900000003", intent.getStringExtra("pt_phone"));
		assertEquals("202", intent.getStringExtra("followup_code"));
		assertEquals("1", intent.getStringExtra("dr_id"));
		assertEquals("北京市朝阳区望京街道8号", intent.getStringExtra("followup_address"));
	}

	/** Follow-up 503 (phone service for 王强) has two seed records, stored newest first. */
	@Test
	public void detailShowsHeaderSortedRecordsCallsAndBooksLater() {
		signIn();
		ServiceDetail detail = Robolectric.buildActivity(ServiceDetail.class, extras503()).setup().get();
		idle();
		ListView records = detail.findViewById(R.id.lv_followup_record_list);
		Adapter adapter = records.getAdapter();
		// Adapter position 0 is the header row built from the intent's extras, and its type text
		// follows followup_code 201.
		View header = adapter.getView(0, null, records);
		assertEquals("王强", text(header, R.id.tv_request_name));
		assertEquals("13900000002", text(header, R.id.tv_request_phone));
		assertEquals("电话随访", text(header, R.id.tv_followup_type));
		// The header is followed by two records, shown with the earlier slot first.
		assertEquals(3, adapter.getCount());
		assertTrue(text(adapter.getView(1, null, records), R.id.tv_followup_time).contains("2024/2/20:09:00-11:00"));
		assertTrue(text(adapter.getView(2, null, records), R.id.tv_followup_time).contains("2024/2/22:13:00-15:00"));

		// Calling now first shows a confirm dialog naming the phone. Commit closes it and starts
		// ACTION_DIAL with a tel: URI, which opens the dialer rather than placing the call.
		detail.findViewById(R.id.tv_request_now).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertTrue(text(confirm.findViewById(android.R.id.content), R.id.tv_dialog_content).contains("13900000002"));
		confirm.findViewById(R.id.alert_button_commit).performClick();
		assertFalse(confirm.isShowing());
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		// a past date is refused
		detail.findViewById(R.id.tv_request_later).performClick();
		// Months are zero-based in updateDate, so the 0 given below is January.
		Dialog timer = ShadowDialog.getLatestDialog();
		((DatePicker) timer.findViewById(R.id.dp_picker)).updateDate(2020, 0, 1);
		timer.findViewById(R.id.iv_timer_commit).performClick();
		assertEquals("亲，您选的时间已经过去了，\n请重新选择！", ShadowToast.getTextOfLatestToast());

		// Booking three days ahead in the afternoon appends a fourth row. The row writes the date
		// as year/month/day without zero padding, followed by ":13:00-15:00", while the confirm
		// text writes the same date with '-'. Month 3, day 5 gives "3/5" in the row and "3-5" in
		// the confirm.
		String slot = bookLater(detail, 3, true);
		idle();
		assertEquals(4, adapter.getCount());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		String shown = day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
		assertTrue(text(adapter.getView(3, null, records), R.id.tv_followup_time).contains(shown + ":13:00-15:00"));
		assertTrue(slot.contains(shown.replace('/', '-')));
		// The server's record list for 503 now ends with the new booking, which carries patient id
		// 1003.
		JSONArray stored = HttpClient2.request("followup.record.doctor.query",
				new String[] {"followupid", "503", "dr_id", "1"}).optJSONArray("li");
		assertEquals("1003", stored.optJSONObject(stored.length() - 1).optString("pt_id"));
	}

	/** 502 is a medicine follow-up for 刘芳; tomorrow morning is taken; am is chosen back after pm. */
	@Test
	public void medicineFollowupTakesTomorrowMorning() throws Exception {
		signIn();
		// Reuses 503's extras but overrides the id, the type code (to 202) and the comment, which
		// the header shows in its other-request field.
		Intent intent = extras503().putExtra("followupid", "502").putExtra("followup_code", "202")
				.putExtra("followup_comment", "二甲双胍续药");
		ActivityController<ServiceDetail> controller = Robolectric.buildActivity(ServiceDetail.class, intent).setup();
		ServiceDetail detail = controller.get();
		idle();
		ListView records = detail.findViewById(R.id.lv_followup_record_list);
		View header = records.getAdapter().getView(0, null, records);
		assertEquals("用药随访", text(header, R.id.tv_followup_type));
		assertEquals("二甲双胍续药", text(header, R.id.tv_request_other));
		// A count of 1 means only the header, so 502 has no records yet.
		assertEquals(1, records.getAdapter().getCount());
		// a reply with no record list yet leaves the header alone
		detail.handleResponse(new JSONObject().put("type", "followup.record.doctor.query").put("data", new JSONObject()));
		assertEquals(1, records.getAdapter().getCount());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Builds tomorrow as year-month-day without zero padding, the format the confirm text
		// uses.
		String date = tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH);
		// pm is pressed and then am, so the morning slot 09:00-11:00 is the one confirmed.
		assertEquals("是否确定在\n" + date + " 09:00-11:00将药品送到患者手中？", bookLater(detail, 1, false));
		idle();
		assertEquals(2, records.getAdapter().getCount());
		// The new record row writes the same date with '/' and a colon before the slot.
		assertEquals("您的服务已接收，我们将会在\n" + date.replace('-', '/') + ":09:00-11:00\n将药品送到患者手中！",
				text(records.getAdapter().getView(1, null, records), R.id.tv_followup_time));
		// the picker's static views let the closed screen go
		controller.destroy();
		assertNull(TimerDialog.datePicker);
	}

	@Test
	public void failuresShowTheMessageAndKeepTheLists() {
		// Both screens open while the server runs and then it stops, so only the pull and the
		// booking fail.
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_service).performClick();
		idle();
		PullToRefreshListView list = fragment(main, FgService.class).getView().findViewById(R.id.lv_followup);
		ServiceDetail detail = Robolectric.buildActivity(ServiceDetail.class, extras503()).setup().get();
		idle();
		server.stop();
		PullGesture.pull(list);
		idle();
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isRefreshing());
		assertEquals("[李娜, 刘芳]", names(list));

		// Clearing toasts keeps the earlier failure toast from satisfying the next check.
		ShadowToast.reset();
		bookLater(detail, 1, true);
		idle();
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		ListView records = detail.findViewById(R.id.lv_followup_record_list);
		// The list still holds the header and the two seeded records.
		assertEquals(3, records.getAdapter().getCount());
	}

	/**
	 * Picks a day some days ahead through the timer dialog, then pm (and am back unless pm), and
	 * confirms; returns the confirm text.
	 */
	private static String bookLater(ServiceDetail detail, int daysAhead, boolean pm) {
		// Both dialogs are read through ShadowDialog.getLatestDialog. The timer must therefore be
		// the latest dialog when it is picked up, and the confirm the latest after the timer
		// commits.
		detail.findViewById(R.id.tv_request_later).performClick();
		Dialog timer = ShadowDialog.getLatestDialog();
		assertTrue(timer.isShowing());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysAhead);
		((DatePicker) timer.findViewById(R.id.dp_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// pm is always pressed first, so am is chosen only by pressing it afterwards.
		timer.findViewById(R.id.timer_button_pm).performClick();
		if (!pm) {
			timer.findViewById(R.id.timer_button_am).performClick();
		}
		timer.findViewById(R.id.iv_timer_commit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// The confirm text is read before commit closes the dialog.
		String text = text(confirm.findViewById(android.R.id.content), R.id.tv_dialog_content);
		confirm.findViewById(R.id.alert_button_commit).performClick();
		return text;
	}

	/**
	 * Builds the extras for follow-up 503 as the list passes them: doctor 1, hospital 1, patient
	 * 1003, type code 201 and an empty comment.
	 */
	private static Intent extras503() {
		Intent intent = new Intent();
		intent.putExtra("followupid", "503");
		intent.putExtra("dr_id", "1");
		intent.putExtra("hsp_id", "1");
		intent.putExtra("pt_id", "1003");
		intent.putExtra("pt_name", "王强");
		intent.putExtra("pt_sex", "男");
		intent.putExtra("pt_age", "62");
		intent.putExtra("pt_phone", "13900000002");
		intent.putExtra("pt_identitynumber", "110101196205203017");
		intent.putExtra("followup_phone", "13900000002");
		intent.putExtra("followup_code", "201");
		intent.putExtra("followup_comment", "");
		intent.putExtra("followup_address", "北京市西城区金融街3号");
		return intent;
	}

	/**
	 * Clicks with a null view and returns the next activity main started. Robolectric returns null
	 * when none was started.
	 */
	private static Intent openRow(MainActivity main, PullToRefreshListView list, int position) {
		ListView rows = list.getRefreshableView();
		rows.performItemClick(null, position, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Skips the header and footer views. It puts ", " before every name but the first, because
	 * until then the builder holds only "[".
	 */
	static String names(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		StringBuilder names = new StringBuilder("[");
		Adapter adapter = rows.getAdapter();
		for (int i = rows.getHeaderViewsCount(); i < adapter.getCount() - rows.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, rows);
			names.append(names.length() > 1 ? ", " : "").append(text(row, R.id.tv_username));
		}
		return names.append("]").toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first attached fragment of the given type, or fails the test with an
	 * AssertionError.
	 */
	static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
