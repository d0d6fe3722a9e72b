/*
 * Click handler that closes the given activity when the view it is attached to is clicked.
 */
package com.drasafen.doctor;

import android.view.View;

class FinishClickListener implements View.OnClickListener{

	final BaseActivity activity;
	FinishClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		activity.finish();
	}
	
}
