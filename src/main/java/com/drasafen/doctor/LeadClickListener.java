/*
 * On click, opens the main screen when saved login info can be restored and the sign-in screen
 * otherwise, then closes the lead screen.
 */
package com.drasafen.doctor;

import android.content.Intent;
import android.view.View;

import com.drasafen.doctor.login.SignIn;
import com.drasafen.doctor.net.UserSession;

class LeadClickListener implements View.OnClickListener{
	
	final LeadActivity activity;
	LeadClickListener(LeadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {

		Intent intent = new Intent();
		if (UserSession.restoreLoginInfo(activity.getApplicationContext())) {
			intent.setClass(activity.getApplicationContext(), MainActivity.class);
		} else {
			intent.setClass(activity.getApplicationContext(), SignIn.class);
		}

		activity.startActivity(intent);
		// Called right after startActivity so the scale animation applies to this transition;
		// finishing afterwards keeps back from returning here.
		activity.overridePendingTransition(R.anim.in_scale, R.anim.out_scale);
		activity.finish();
	}

}
