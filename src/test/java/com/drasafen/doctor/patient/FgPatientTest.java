/*
 * Opens MainActivity on its patient tab with the version check put off, then lays the expandable
 * patient list out at 320×400 so its rows exist. Visible rows are read as text. The helpers are
 * static and package-visible; openPatient expands every group and taps a named patient. The tests
 * cover the grouped listing and pull-to-refresh, swipe-delete with its confirm dialog, the order
 * FgPatient gives received groups, and the message on a failed reload.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.MainActivity;
import com.drasafen.doctor.PullGesture;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.Constants;
import com.drasafen.doctor.net.HttpClient2;
import com.drasafen.doctor.view.LoadingDialog2;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FgPatientTest extends AppTest {

	/** MainActivity, whose first tab is the patient list, with the version check put off. */
	static Activity patientTab(android.content.Context context) {
		// These preferences are written before the activity is built, so they are already in place
		// when it starts.
		context.getSharedPreferences("is_do_update", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean("update_later", true)
				.putLong("update_later_click_time", System.currentTimeMillis()).commit();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static ExpandableListView list(Activity activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_patient);
		// Measuring and laying out at an exact 320×400 makes the list create the child views that
		// rows() and the row lookups read.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list;
	}

	/** Each visible row as "name count" for groups and "name" for patients. */
	static String rows(ExpandableListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView group = (TextView) row.findViewById(R.id.tv_group);
			// A row with a tv_group view is a group header, shown with its member count; any other
			// row is a patient, shown by tv_username.
			text.append(group != null
					? group.getText() + " " + ((TextView) row.findViewById(R.id.tv_group_member_number)).getText()
					: ((TextView) row.findViewById(R.id.tv_username)).getText()).append('|');
		}
		return text.toString();
	}

	/** Expands every group of the list and taps the patient with this name; returns what opened. */
	static Intent openPatient(android.content.Context context, String name) {
		Activity activity = patientTab(context);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_patient);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			list.expandGroup(g);
		}
		// Laying the list out again after expanding makes the patient rows exist as children.
		list = list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView user = (TextView) list.getChildAt(i).findViewById(R.id.tv_username);
			if (user != null && name.contentEquals(user.getText())) {
				// Every visible row whose name matches is clicked, not only the first.
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		return started(activity);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void listShowsGroupsRefreshesAndOpensPatient() throws Exception {
		signIn();
		Activity activity = patientTab(context);
		ExpandableListView list = list(activity);
		// The first group, 未分组, shows its one patient, while the other groups show only their
		// counts.
		assertEquals("未分组 1人|赵敏|高血压 2人|糖尿病 2人|", rows(list));

		// another device adds a group; a pull on the list reloads
		HttpClient2.request("doctor.groups.add", new String[] {"dr_id", "1", "group_name", "心脏病"});
		PullGesture.pull(list);
		idle();
		list = list(activity);
		assertEquals("未分组 1人|赵敏|高血压 2人|糖尿病 2人|心脏病 0人|", rows(list));

		// Row 1 is 赵敏, so her details, her group and the four current groups go into the intent.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = started(activity);
		assertEquals(PatientInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals("赵敏", intent.getStringExtra("name"));
		assertEquals("女", intent.getStringExtra("sex"));
		assertEquals("29", intent.getStringExtra("age"));
		assertEquals("1001", intent.getStringExtra("pt_id"));
		assertEquals("1", intent.getStringExtra("group_id"));
		assertEquals("未分组", intent.getStringExtra("group_name"));
		assertEquals(4, ((ArrayList<?>) intent.getSerializableExtra("groupInfos")).size());
	}

	@Test
	public void swipeDeleteConfirmDeletesAndReloads() {
		signIn();
		Activity activity = patientTab(context);
		ExpandableListView list = list(activity);
		View row = list.getChildAt(1);
		// The swipe runs along the vertical middle of row 1, from x=300 left to x=100.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		// The swiped row gains a second child, the menu, whose single child is the delete action.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertEquals(1, menu.getChildCount());

		menu.getChildAt(0).performClick();
		// Two seconds of looper time pass before the LoadingDialog2 confirm button is expected to
		// show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(LoadingDialog2.confirmButton.isShown());
		LoadingDialog2.confirmButton.performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(LoadingDialog2.confirmButton.isShown());
		// After the confirmed delete the list reloads: 未分组 drops to 0 and 赵敏's row is gone.
		assertEquals("未分组 0人|高血压 2人|糖尿病 2人|", rows(list(activity)));
	}

	@Test
	public void ungroupedFirstNoGroupDroppedAndFailedLoadSaysSo() throws Exception {
		signIn();
		Activity activity = patientTab(context);
		FgPatient fragment = (FgPatient) activity.getFragmentManager().findFragmentById(R.id.fragment);
		String a = "{group_id:'7',group_name:'甲',patients:[{pt_name:'孙一'}]}";
		String u = "{group_id:'1',group_name:'未分组',patients:[]}";
		String b = "{group_id:'8',group_name:'乙',patients:[]}";
		// The groups arrive as 甲, 未分组, 乙, but 未分组 is listed first and the other two keep their
		// order.
		fragment.onDataReceived(new JSONObject("{type:'doctor.patient.list',data:{li:[" + a + "," + u + "," + b + "]}}"));
		assertEquals("未分组 0人|甲 1人|乙 0人|", rows(list(activity)));
		// With no 未分组 in the data none is added, and the first group, now 甲, shows its patient 孙一.
		fragment.onDataReceived(new JSONObject("{type:'doctor.patient.list',data:{li:[" + a + "," + b + "]}}"));
		assertEquals("甲 1人|孙一|乙 0人|", rows(list(activity)));

		Constants.AppConfig.serverUrl = "http://127.0.0.1:1/api";
		PullGesture.pull(list(activity));
		idle();
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
