package com.drasafen.doctor.data;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * Starts the push service.
 */
public class PushHelper {

	public static void init(Context context) {
		PushManager.getInstance().initialize(context);
	}
}
