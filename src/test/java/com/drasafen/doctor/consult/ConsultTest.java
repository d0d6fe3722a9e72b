/*
 * Signs in the seed doctor, opens the consult tab of MainActivity and finds the FgConsult fragment
 * among the attached fragments. Each list row is read as name, sex-and-age and a new-message mark.
 * A message delivered through the RongIM instance for patient 1003 must mark that row. Tapping the
 * row must clear the mark and lower the total unread count by exactly one.
 */
package com.drasafen.doctor.consult;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.MainActivity;
import com.drasafen.doctor.R;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConsultTest extends AppTest {

	/** The seed doctor's IM patients: 李娜 (1002), 王强 (1003), 刘芳 (1004). */
	@Test
	public void listsImPatientsMarksSenderAndTapOpensChatClearingMark() {
		signIn();
		RongIM.getInstance().startPrivateChat(context, "1003", "王强"); // no unread left by other tests
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_consult).performClick();
		idle();
		FgConsult consult = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof FgConsult) {
				consult = (FgConsult) f;
			}
		}
		ListView list = consult.getView().findViewById(R.id.lv_patinet_list);
		assertEquals("李娜 女 45岁|- 王强 男 62岁|- 刘芳 女 58岁|-", rows(list));

		RongIM.getInstance().deliverMessage("1003");
		idle();
		assertEquals("李娜 女 45岁|- 王强 男 62岁|new 刘芳 女 58岁|-", rows(list));
		int unread = RongIM.getInstance().getTotalUnreadCount();

		// Position 1 is 王强, the row the delivered message marked.
		list.performItemClick(null, 1, 1);
		assertEquals("李娜 女 45岁|- 王强 男 62岁|- 刘芳 女 58岁|-", rows(list));
		assertEquals(unread - 1, RongIM.getInstance().getTotalUnreadCount());
	}

	/**
	 * Rows are built straight from the adapter rather than read from laid-out children, so every
	 * item counts whatever the list's height; items are joined by spaces and end in |new or |- for
	 * the mark.
	 */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(i > 0 ? " " : "")
					.append(((TextView) row.findViewById(R.id.tv_username)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_sex_and_age)).getText())
					.append(row.findViewById(R.id.iv_new_message).getVisibility() == View.VISIBLE ? "|new" : "|-");
		}
		return out.toString();
	}
}
