/*
 * Drives two patient screens under Robolectric. PatientAdd's expandable group list has patient
 * rows that each toggle their own checkbox, and its title-bar confirm toasts success and finishes.
 * MedicalRecord's report list starts ReportSurvey from every row, and the rows of ReportSurvey are
 * then matched against PatientDataSource's lab results. Row reading comes from FgPatientTest, and
 * the started intent is read through started() from AppTest.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.PatientDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PatientAddTest extends AppTest {

	@Test
	public void sampleGroupsWithoutCurrentCheckboxesToggleConfirmCloses() {
		Activity add = Robolectric.buildActivity(PatientAdd.class, new Intent().putExtra("id", 1)).setup().get();
		ExpandableListView list = (ExpandableListView) add.findViewById(R.id.elv_patient);
		// Only group 0 is expanded, so its three patients sit between it and the two collapsed
		// groups. The list is fetched again through FgPatientTest.list after each change, so every
		// check reads the rows as they stand.
		list.expandGroup(0);
		list = FgPatientTest.list(add);
		assertEquals("未分组 |张伟|刘芳|赵强|经常联系 |不经常联系 |", FgPatientTest.rows(list));
		// Position 2 is the second patient, because position 0 is the group row. One tap checks it
		// and leaves position 1 unchecked, and a second tap clears it again.
		list.performItemClick(list.getChildAt(2), 2, 0);
		list = FgPatientTest.list(add);
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.rb_choice)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.rb_choice)).isChecked());
		list.performItemClick(list.getChildAt(2), 2, 0);
		list = FgPatientTest.list(add);
		assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.rb_choice)).isChecked());

		// Confirming with no row left checked still toasts success and finishes the screen.
		add.getActionBar().getCustomView().findViewById(R.id.tv_title_right).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
	}

	@Test
	public void medicalRecordsOpenLabReport() {
		Activity record = Robolectric.buildActivity(MedicalRecord.class).setup().get();
		ListView list = (ListView) record.findViewById(R.id.lv_report);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("X光检验", list.getAdapter().getItem(2));
		for (int i = 0; i < 3; i++) {
			// A null view is enough for the click, and each of the three rows must start
			// ReportSurvey.
			list.performItemClick(null, i, 0);
			Intent intent = started(record);
			assertEquals(ReportSurvey.class.getName(), intent.getComponent().getClassName());
		}
		Activity report = Robolectric.buildActivity(ReportSurvey.class).setup().get();
		ListView rows = (ListView) report.findViewById(R.id.lv_survey);
		JSONArray results = PatientDataSource.getLabResults();
		// a header, one row per lab result, a footer
		assertEquals(results.length() + 2, rows.getAdapter().getCount());
		// Adapter position 1 is the first lab row after the header, so it pairs with result index
		// 0. The reference column joins value and unit with no separator.
		View row = rows.getAdapter().getView(1, null, rows);
		JSONObject first = results.optJSONObject(0);
		assertEquals(first.optString("lab_name"), ((TextView) row.findViewById(R.id.tv_project_name)).getText().toString());
		assertEquals(first.optString("lab_rvalue") + first.optString("lab_unit"),
				((TextView) row.findViewById(R.id.tv_ref_interval)).getText().toString());
	}
}
