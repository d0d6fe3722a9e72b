/*
 * Keeps three indicator dots in step with the pager by moving the selected state from the
 * activity's current dot to the dot for the new page.
 */
package com.drasafen.doctor;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class LeadPageChangeListener implements ViewPager.OnPageChangeListener {

	final LeadActivity activity;
	final ImageView dot0;
	final ImageView dot1;
	final ImageView dot2;

	LeadPageChangeListener(LeadActivity activity, ImageView dot0,
			ImageView dot1, ImageView dot2) {
		this.activity = activity;
		this.dot0 = dot0;
		this.dot1 = dot1;
		this.dot2 = dot2;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Positions outside 0 to 2 change nothing, and selectedDot must already be set because
		// each case clears it first; only page 2 records currentIndex.
		switch (position) {
		case 0:
			activity.selectedDot.setSelected(false);
			dot0.setSelected(true);
			activity.selectedDot = dot0;
			break;
		case 1:
			activity.selectedDot.setSelected(false);
			dot1.setSelected(true);
			activity.selectedDot = dot1;
			break;
		case 2:
			activity.selectedDot.setSelected(false);
			dot2.setSelected(true);
			activity.selectedDot = dot2;
			activity.currentIndex = position;
			break;
		default:
			break;
		}

	}
}
