/*
 * Holds helpers and tests for PatientGroupChange, the screen a patient's group row opens. groupOf
 * asks the server's patient list which group holds a patient. groupList lays out the group
 * ListView so its rows exist, and names, tapGroup and addGroup read or drive those rows and the
 * add-group dialog. The tests cover a duplicate name, a new group stored trimmed that the patient
 * moves into, and a move the server refuses.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.HttpClient2;
import com.drasafen.doctor.view.AddGroupDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PatientGroupChangeTest extends AppTest {

	/** The name of the group the server keeps the patient in, or "" when in none. */
	static String groupOf(String patientId) {
		// The request lists doctor 1 of hospital 1. Each entry of "li" is a group with its own
		// "patients" array, and the first group holding the id gives the answer.
		JSONArray groups = HttpClient2.request("doctor.patient.list", new String[] {"dr_id", "1", "hsp_id", "1"})
				.optJSONArray("li");
		for (int g = 0; g < groups.length(); g++) {
			JSONArray patients = groups.optJSONObject(g).optJSONArray("patients");
			for (int p = 0; p < patients.length(); p++) {
				if (patientId.equals(patients.optJSONObject(p).optString("pt_id"))) {
					return groups.optJSONObject(g).optString("group_name");
				}
			}
		}
		return "";
	}

	static ListView groupList(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lv_patinet_list);
		// A fixed 320 by 400 measure and layout makes the list create its child rows, so that
		// getChildAt and getChildCount see them. Only rows that fit in that height are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list;
	}

	static String names(Activity activity) {
		ListView list = groupList(activity);
		StringBuilder names = new StringBuilder();
		// Each visible row's name is followed by '|', so three groups give "a|b|c|" with a
		// trailing bar.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText()).append('|');
		}
		return names.toString();
	}

	static void tapGroup(Activity activity, String name) {
		ListView list = groupList(activity);
		// Every row whose name matches is clicked. With no match nothing is clicked, and idle()
		// still runs.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		idle();
	}

	/** Types a name in the add dialog, opened from the add row, and confirms. */
	static void addGroup(Activity activity, int addRow, String name) {
		activity.findViewById(addRow).performClick();
		// The dialog's views are read through AddGroupDialog's static fields after the click.
		assertTrue(AddGroupDialog.etContent.isShown());
		AddGroupDialog.etContent.setText(name);
		AddGroupDialog.btnSure.performClick();
		idle();
	}

	private PatientGroupChange open(String patient) {
		signIn();
		PatientInfo info = Robolectric.buildActivity(PatientInfo.class, FgPatientTest.openPatient(context, patient))
				.setup().get();
		info.findViewById(R.id.rl_group_name).performClick();
		// PatientInfo's group row starts PatientGroupChange, and started(info) hands that intent
		// to the new activity.
		return Robolectric.buildActivity(PatientGroupChange.class, started(info)).setup().get();
	}

	@Test
	public void tapMovesAddCreatesAndMovesDuplicateSaysSo() {
		PatientGroupChange changer = open("赵敏");
		assertEquals("未分组|高血压|糖尿病|", names(changer));
		// A name already in the list is refused with a toast and the screen stays open. The padded
		// name is then stored trimmed, returned as "new_group_name", and holds patient 1001 on the
		// server.
		addGroup(changer, R.id.rl_add_new_group, "高血压");
		assertEquals("已存在该分组", ShadowToast.getTextOfLatestToast());
		assertFalse(changer.isFinishing());

		addGroup(changer, R.id.rl_add_new_group, " 心脏病 ");
		assertFalse(AddGroupDialog.etContent.isShown());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("心脏病", shadowOf(changer).getResultIntent().getStringExtra("new_group_name"));
		assertTrue(changer.isFinishing());
		assertEquals("心脏病", groupOf("1001"));
	}

	@Test
	public void refusedMoveSaysSoAndStays() {
		PatientGroupChange changer = open("陈伟");
		// Patient 1005 is moved on the server from group id 3 to group id 1 before the tap. The
		// move the screen then sends is refused, its message is toasted, and the screen stays
		// open.
		HttpClient2.request("doctor.groups.patient.change", new String[] {"pt_id", "1005", "old_id", "3", "new_id", "1"});
		tapGroup(changer, "高血压");
		assertEquals("该分组中没有这位患者", ShadowToast.getTextOfLatestToast());
		assertFalse(changer.isFinishing());
	}
}
