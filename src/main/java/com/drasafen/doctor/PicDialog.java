/*
 * Builds a bottom-anchored, full-width picker dialog with two options and exposes their text views
 * through static fields, so callers can attach their own click handlers. Each createDialog call
 * reassigns these fields to the newest dialog's views.
 */
package com.drasafen.doctor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class PicDialog extends Dialog {
	

	public static TextView takePicView = null;
	public static TextView takeFileView = null;

	private static PicDialog instance = null;
	private Context context = null;

	public PicDialog(Context context, int theme) {
		super(context, theme);
	}

	public static PicDialog createDialog(Context context) {
		
		instance = new PicDialog(context, R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.alterdialog_pic, null);
		instance.setContentView(view);
		// The height wraps the layout, so the panel takes only the space its two options need
		// while spanning the full width.
		instance.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		instance.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		instance.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		
		
		takePicView = (TextView) instance.findViewById(R.id.tv_take_pic);
		takeFileView = (TextView) instance.findViewById(R.id.tv_take_file);
		return instance;
	}

	
}
