package com.drasafen.doctor.data;

import android.content.Context;
import android.widget.Toast;

/**
 * Values for the version query and the texts shown for result codes.
 */
public class ServerMessages {

	/** client_type of the version query */
	public static final String clientType = "android";
	/** type (which app) of the version query */
	public static final String appType = "doctor";

	/**
	 * Shows the text for a known result code, otherwise the text given.
	 */
	public static void showCodeMessage(Context context, String codeOrText) {
		String text = codeOrText;
		if ("-1".equals(codeOrText)) {
			text = "网络连接失败，请稍后重试";
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
