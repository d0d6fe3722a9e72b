/*
 * Drives LeadActivity's three-page guide, with lead() building a fresh screen for each test. The
 * first test walks the pager and checks two things on every page: only the dot for the current
 * page is selected, and the enter button shows only on the last page. Both tests then click enter
 * and read which activity was started. Whether signIn() from AppTest made a session first decides
 * between SignIn and MainActivity.
 */
package com.drasafen.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.drasafen.doctor.login.SignIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the guide pages, their dots, and where the enter button leads. */
public class StartTest extends AppTest {

	private LeadActivity lead() {
		return Robolectric.buildActivity(LeadActivity.class).setup().get();
	}

	@Test
	public void guidePagesDotsAndEnterWithoutSession() {
		LeadActivity activity = lead();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_lead_image);
		assertEquals(3, pager.getAdapter().getCount());
		ImageView page = (ImageView) pager.getChildAt(0);
		// The first page must hold a decoded bitmap, not merely some drawable.
		assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
		View[] dots = { activity.findViewById(R.id.iv_point_0), activity.findViewById(R.id.iv_point_1),
				activity.findViewById(R.id.iv_point_2) };
		View enter = activity.findViewById(R.id.btn_in_app);
		assertTrue(dots[0].isSelected());
		assertEquals(View.GONE, enter.getVisibility());

		// The order 1, 2, 0, 2 moves forward, jumps back to the start and then to the end, so the
		// button must both appear and hide again.
		for (int i : new int[] { 1, 2, 0, 2 }) {
			pager.setCurrentItem(i);
			for (int d = 0; d < 3; d++) {
				assertEquals("page " + i + " dot " + d, d == i, dots[d].isSelected());
			}
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, enter.getVisibility());
		}
		enter.performClick();
		Intent next = started(activity);
		assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterWithSessionOpensMain() {
		signIn();
		LeadActivity activity = lead();
		((ViewPager) activity.findViewById(R.id.vp_lead_image)).setCurrentItem(2);
		activity.findViewById(R.id.btn_in_app).performClick();
		assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
	}
}
