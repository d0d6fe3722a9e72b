/*
 * Handles the RongIM connect result for MainActivity: an error becomes a toast, and on success the
 * activity becomes the message listener and the unread count sets its warning dot.
 */
package com.drasafen.doctor;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

class RongConnectCallback implements RongIMClient.ConnectCallback {
	
	final MainActivity activity;
	RongConnectCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
		
		activity.showToast(errorCode.getMessage());
	}

	@Override
	public void onSuccess(String userId) {
		
		RongIM.getInstance().setReceiveMessageListener(
				(RongIM.OnReceiveMessageListener) activity.context);
		int count = RongIM.getInstance().getTotalUnreadCount();
		activity.setWarnDotVisible(count > 0);
	}

}
