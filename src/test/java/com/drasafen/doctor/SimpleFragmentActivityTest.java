/*
 * Builds each activity with Robolectric and checks the title bar wiring they share. The custom
 * action bar view holds the title, the right title starts empty, and a click on the back button
 * finishes the screen.
 */
package com.drasafen.doctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SimpleFragmentActivityTest extends AppTest {

	@Test
	public void opensWithTheCustomBarAndBackCloses() {
		SimpleFragmentActivity screen = Robolectric.buildActivity(SimpleFragmentActivity.class).setup().get();
		assertSame(screen.titleView, screen.getActionBar().getCustomView().findViewById(R.id.tv_title));
		assertEquals(screen.getTitle().toString(), screen.titleView.getText().toString());
		assertEquals("", screen.rightTitleView.getText().toString());
		screen.backButton.performClick();
		assertTrue(screen.isFinishing());
		// Back does more than finish: the pending transition it leaves must use in_from_right as
		// its enter animation.
		assertEquals(R.anim.in_from_right, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
	}

	/** BaseActivity's back button closes the screen through FinishClickListener. */
	@Test
	public void finishClickListenerClosesTheScreen() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		screen.backButton.performClick();
		assertTrue(screen.isFinishing());
	}
}
