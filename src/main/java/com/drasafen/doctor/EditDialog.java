/*
 * Builds a centered edit dialog from a layout and exposes its title, text field and two button
 * views through static fields, so a caller creates it with createDialog and then fills in text and
 * listeners. Each createDialog call replaces the stored instance and all four static views, so
 * they always belong to the most recently created dialog.
 */
package com.drasafen.doctor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditDialog extends Dialog {

	public static TextView titleView = null;
	public static EditText editText = null;
	public static TextView cancelButton = null;
	public static TextView commitButton = null;

	private static EditDialog instance = null;
	private Context context = null;

	public EditDialog(Context context, int theme) {
		super(context, theme);
	}

	public static EditDialog createDialog(Context context) {
		
		instance = new EditDialog(context, R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_edit, null);
		instance.setContentView(view);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		titleView = (TextView) instance.findViewById(R.id.tv_dialog_title);
		editText = (EditText) instance.findViewById(R.id.tv_dialog_edit);
		cancelButton = (TextView) instance.findViewById(R.id.alert_button_cancel);
		commitButton = (TextView) instance.findViewById(R.id.alert_button_commit);
		return instance;
	}


}
