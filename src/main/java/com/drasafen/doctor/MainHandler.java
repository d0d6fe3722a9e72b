/*
 * Created while MainActivity is constructed, so it handles messages on the main thread; any
 * message dismisses the lead dialog and clears the field.
 */
package com.drasafen.doctor;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final MainActivity activity;
	MainHandler(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		
		if (activity.leadPageDialog != null) {
			activity.leadPageDialog.dismiss();
			activity.leadPageDialog = null;
		}
	}
}
