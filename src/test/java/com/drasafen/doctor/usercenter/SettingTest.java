/*
 * Exercises the settings, welcome and feedback screens through real clicks and touch events. The
 * version tests depend on AppTest's server: one accepts the update dialog and waits for an install
 * intent for the downloaded package, and the other stops the server to get the failure toast. The
 * welcome test swipes a three-page pager, and the feedback test checks the empty-text guard.
 */
package com.drasafen.doctor.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.view.AlterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingTest extends AppTest {

	@Test
	public void newerVersionIsShownAndUpdateDownloadsAndInstalls() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		idle();
		TextView label = setting.findViewById(R.id.tv_update_info);
		assertEquals(setting.getString(R.string.set_has_new_version), label.getText().toString());

		setting.findViewById(R.id.lll_version_check).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增患者分组管理"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = null;
		// Polls in 20 ms steps, idling each time, for up to 10 seconds until started() yields an
		// intent; if the deadline passes first, install stays null and assertNotNull fails.
		long end = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
			install = started(setting);
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("doctor-2.0.apk", apk.getName());
		// 204800 bytes is 200 KiB, the same size ResourceManagerTest expects for this file from
		// the server.
		assertEquals(204800, apk.length());
	}

	@Test
	public void failedVersionQueryShowsMessage() {
		// Stopping the server before setup makes the version query at startup fail, so there is no
		// update info and a click on the version row opens no dialog.
		server.stop();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		idle();
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.lll_version_check).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void welcomeHasThreePagesAndFlingOnLastCloses() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		ViewPager pager = welcome.findViewById(R.id.vp_lead_image);
		assertEquals(3, pager.getAdapter().getCount());
		fling(welcome);
		fling(welcome);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(welcome.findViewById(R.id.iv_point_2).isSelected());
		assertFalse(welcome.isFinishing());
		// back on the first page, a fling turns the page again
		pager.setCurrentItem(0, false);
		fling(welcome);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(welcome.isFinishing());
		fling(welcome);
		fling(welcome);
		// From page 1, the first fling reaches page 2 and the second flings past the last page,
		// which finishes the activity.
		assertTrue(welcome.isFinishing());
	}

	/** A quick right-to-left swipe across the screen. */
	private static void fling(Welcome welcome) {
		View root = welcome.getWindow().getDecorView();
		// Lays out the decor view at 480x800 before every swipe, so the touch points, all at
		// y=400, fall inside a sized pager.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// The first point is ACTION_DOWN, the last is ACTION_UP and the three between are
		// ACTION_MOVE, each 10 ms apart, so the finger travels 320 pixels leftward in 40 ms.
		float[] xs = {400, 350, 250, 150, 80};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], 400, 0);
			welcome.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	@Test
	public void feedbackNeedsText() {
		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		View send = feedback.findViewById(R.id.tv_title_right);
		send.performClick();
		// AlterDialog exposes its message view as a static field, so the test reads the text that
		// the empty-feedback check put there.
		assertEquals("请填写反馈信息", AlterDialog.tvContent.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.et_inputcontent)).setText("很好用");
		send.performClick();
		assertEquals("感谢你的反馈!", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}
