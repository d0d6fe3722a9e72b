/*
 * Drives GeTuiPushReceiver with broadcast intents that carry an integer "action" extra, and checks
 * that only action 10001 starts NotifyActivity. It then builds that activity from the started
 * intent and checks its two list rows.
 */
package com.drasafen.doctor.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

	@Test
	public void action10001OpensNotificationsWithTwoRows() {
		// Action 10002 is sent first, so the null check below shows that not every action opens a
		// screen.
		context.sendBroadcast(new Intent(context, GeTuiPushReceiver.class).putExtra("action", 10002));
		idle();
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		context.sendBroadcast(new Intent(context, GeTuiPushReceiver.class).putExtra("action", 10001));
		idle();
		Intent open = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());

		NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
		ListView list = notify.findViewById(R.id.lv_notify);
		// populateItems creates child views from the list's adapter, which gives getChildCount and
		// getChildAt rows to check.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_order).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_order).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_notify_push).getVisibility());
	}
}
