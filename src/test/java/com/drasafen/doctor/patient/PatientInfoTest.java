/*
 * Covers PatientInfo for two patients: the detail fields and the bar that shows or hides extra
 * details. It also covers two routes into PatientGroupChange whose result is handed back, the
 * contact button that opens the chat, the case-history row, and the title-bar delete with its
 * confirm dialog.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.view.LoadingDialog2;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PatientInfoTest extends AppTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsToggleChangeGroupContactAndCase() {
		signIn();
		PatientInfo info = Robolectric.buildActivity(PatientInfo.class, FgPatientTest.openPatient(context, "李娜"))
				.setup().get();
		// Name, sex, age, phone, id number and group are joined with '|' so one assert compares
		// them all.
		assertEquals("李娜|女|45岁|13900000001|110101197901011244|高血压",
				String.join("|", text(info, R.id.tv_patientname), text(info, R.id.tv_patientsex),
						text(info, R.id.tv_patientage), text(info, R.id.tv_patientphone),
						text(info, R.id.tv_paitentid), text(info, R.id.tv_group_name)));
		View infoLayout = info.findViewById(R.id.ll_info_layout);
		CheckBox check = (CheckBox) info.findViewById(R.id.cb_show_info);
		// The details start hidden, and each tap on the bar flips the checkbox and the layout
		// together.
		assertEquals(View.GONE, infoLayout.getVisibility());
		info.findViewById(R.id.rl_patient_info_bar).performClick();
		assertTrue(check.isChecked());
		assertEquals(View.VISIBLE, infoLayout.getVisibility());
		info.findViewById(R.id.rl_patient_info_bar).performClick();
		assertFalse(check.isChecked());
		assertEquals(View.GONE, infoLayout.getVisibility());

		// change group from the arrow: the chosen group's name and id come back, so a second change
		// from the same screen moves the patient on
		changeGroup(info, R.id.iv_group_change, "糖尿病");
		assertEquals("糖尿病", text(info, R.id.tv_group_name));
		assertEquals("糖尿病", PatientGroupChangeTest.groupOf("1002"));
		// The second change goes through the group name row instead of the arrow.
		changeGroup(info, R.id.rl_group_name, "未分组");
		assertEquals("未分组", PatientGroupChangeTest.groupOf("1002"));

		// contact: the chat with the patient (PatientInfo's target is the patient id) opens and
		// reads its unread messages
		RongIM.getInstance().deliverMessage("1002");
		int unread = RongIM.getInstance().getTotalUnreadCount();
		View contact = info.findViewById(R.id.tv_contact_patient);
		assertEquals(View.VISIBLE, contact.getVisibility());
		contact.performClick();
		// Opening the chat must read exactly the one message just delivered.
		assertEquals(unread - 1, RongIM.getInstance().getTotalUnreadCount());

		// The case row starts MedicalCaseHistory, which shows its title and an editable case
		// field.
		info.findViewById(R.id.rl_patientinfo).performClick();
		Intent caseIntent = started(info);
		assertEquals(MedicalCaseHistory.class.getName(), caseIntent.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(MedicalCaseHistory.class, caseIntent).setup().get();
		assertEquals("病历", text(history, R.id.tv_title));
		assertTrue(history.findViewById(R.id.et_medical_case).isShown());
	}

	/** Taps the control, picks the group in PatientGroupChange and hands its result back. */
	private static void changeGroup(PatientInfo info, int control, String group) {
		info.findViewById(control).performClick();
		Intent change = started(info);
		assertEquals(PatientGroupChange.class.getName(), change.getComponent().getClassName());
		PatientGroupChange changer = Robolectric.buildActivity(PatientGroupChange.class, change).setup().get();
		PatientGroupChangeTest.tapGroup(changer, group);
		assertTrue(changer.isFinishing());
		// Without this hand-back, PatientInfo never sees the chosen group. The changer's result
		// code and intent reach its onActivityResult.
		shadowOf(info).receiveResult(change, shadowOf(changer).getResultCode(), shadowOf(changer).getResultIntent());
	}

	@Test
	public void deleteAsksThenDeletesOnServer() {
		signIn();
		PatientInfo info = Robolectric.buildActivity(PatientInfo.class, FgPatientTest.openPatient(context, "王强"))
				.setup().get();
		// This patient shows no contact button.
		assertEquals(View.GONE, info.findViewById(R.id.tv_contact_patient).getVisibility());
		TextView delete = (TextView) info.getActionBar().getCustomView().findViewById(R.id.tv_title_right);
		assertEquals("删除", delete.getText().toString());
		// The first tap shows the confirm dialog and cancel hides it. Only the second, confirmed
		// tap deletes: it toasts, finishes, and leaves patient 1003 in no group on the server.
		delete.performClick();
		assertTrue(LoadingDialog2.confirmButton.isShown());
		LoadingDialog2.cancelButton.performClick();
		assertFalse(LoadingDialog2.confirmButton.isShown());
		delete.performClick();
		LoadingDialog2.confirmButton.performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertEquals("", PatientGroupChangeTest.groupOf("1003"));
	}
}
