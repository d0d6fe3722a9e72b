/*
 * Broadcast receiver that opens the notification screen when the incoming extras carry action
 * 10001, and ignores every other action.
 */
package com.drasafen.doctor.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drasafen.doctor.MyApplication;

public class GeTuiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			Context ctx = MyApplication.getInstance().getApplicationContext();
			Intent newIntent = new Intent(ctx, NotifyActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context;
			// EXCLUDE_FROM_RECENTS keeps the opened task out of the recent-apps list.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(newIntent);
			break;

		default:
			break;
		}

	}

}
