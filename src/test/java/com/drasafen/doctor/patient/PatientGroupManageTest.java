/*
 * Walks the group manager that opens from the patient tab's title-bar button. The ungrouped row
 * has no delete icon, a new name is added at the end, and a duplicate is refused. A delete asks
 * first: cancel keeps the group on the server, and confirm removes it.
 */
package com.drasafen.doctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.view.DeleteGroupDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PatientGroupManageTest extends AppTest {

	@Test
	public void addDeleteAndDuplicate() {
		signIn();
		Activity main = FgPatientTest.patientTab(context);
		main.getActionBar().getCustomView().findViewById(R.id.tv_title_right).performClick();
		Intent intent = started(main);
		assertEquals(PatientGroupManage.class.getName(), intent.getComponent().getClassName());
		PatientGroupManage manage = Robolectric.buildActivity(PatientGroupManage.class, intent).setup().get();
		assertEquals("未分组|高血压|糖尿病|", PatientGroupChangeTest.names(manage));
		ListView list = PatientGroupChangeTest.groupList(manage);
		// Row 0 is the ungrouped entry and shows no delete icon, while row 1, the first real
		// group, shows one.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_delete).getVisibility());

		PatientGroupChangeTest.addGroup(manage, R.id.rl_group_add, "心脏病");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("未分组|高血压|糖尿病|心脏病|", PatientGroupChangeTest.names(manage));
		PatientGroupChangeTest.addGroup(manage, R.id.rl_group_add, "糖尿病");
		assertEquals("已存在该分组", ShadowToast.getTextOfLatestToast());

		// Cancel must hide the dialog and leave patient 1003 in that group on the server.
		list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		DeleteGroupDialog.cancelButton.performClick();
		assertFalse(DeleteGroupDialog.confirmButton.isShown());
		assertEquals("高血压", PatientGroupChangeTest.groupOf("1003"));
		// The second tap must show the confirm button again. After confirm and idle(), the group
		// is gone from the list.
		list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		assertTrue(DeleteGroupDialog.confirmButton.isShown());
		DeleteGroupDialog.confirmButton.performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(DeleteGroupDialog.confirmButton.isShown());
		assertEquals("未分组|糖尿病|心脏病|", PatientGroupChangeTest.names(manage));
		// the group's patients go to 未分组
		assertEquals("未分组", PatientGroupChangeTest.groupOf("1003"));
	}
}
