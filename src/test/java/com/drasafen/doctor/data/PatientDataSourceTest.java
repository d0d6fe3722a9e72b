/*
 * Checks the fixed data that PatientDataSource supplies. ReportSurvey's list must show one row per
 * lab result, and the patient record groups and lab results must have the expected counts, fields
 * and sample values.
 */
package com.drasafen.doctor.data;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.patient.ReportSurvey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PatientDataSourceTest extends AppTest {

	/** The lab report screen lists the source's lab results, one row each. */
	@Test
	public void reportSurveyListsTheLabResults() {
		ReportSurvey screen = Robolectric.buildActivity(ReportSurvey.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_survey);
		// The adapter count includes header and footer views, which are taken off before comparing
		// with the five lab results.
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_project_name);
		assertEquals("血小板分布情况", name.getText().toString());
	}

	@Test
	public void patientRecordsComeInFourGroupsOfThreeAndLabResultsHaveValueAndRange() throws Exception {
		List groups = PatientDataSource.getPatientRecordGroups();
		assertEquals(4, groups.size());
		for (Object group : groups) {
			assertEquals(3, ((JSONArray) group).length());
			for (int i = 0; i < 3; i++) {
				JSONObject record = ((JSONArray) group).getJSONObject(i);
				// Every record in every group must carry all seven patient keys; the key is the
				// failure message.
				for (String key : new String[]{"pt_name", "pt_age", "pt_sex", "pt_id", "pt_number", "pt_phone", "pt_MedicalHistory"}) {
					assertTrue(key, record.has(key));
				}
			}
		}
		assertEquals("张伟", ((JSONArray) groups.get(0)).getJSONObject(0).getString("pt_name"));
		assertEquals("罗敏", ((JSONArray) groups.get(3)).getJSONObject(2).getString("pt_name"));

		JSONArray labs = PatientDataSource.getLabResults();
		assertEquals(5, labs.length());
		// The second lab result holds the value 0.01 and the range 0.02-0.05, both kept as
		// strings.
		assertEquals("0.01", labs.getJSONObject(1).getString("lab_value"));
		assertEquals("0.02-0.05", labs.getJSONObject(1).getString("lab_rvalue"));
	}
}
