/*
 * Builds a centred, wrap-content dialog from the add-group layout and exposes its name field and
 * its confirm and cancel buttons through static fields. Callers call create first, then read those
 * fields to attach listeners and fetch the typed name. Each create call replaces the static
 * fields, so they always point to the views of the newest dialog.
 */
package com.drasafen.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.drasafen.doctor.R;

public class AddGroupDialog extends Dialog {
	public static EditText etContent;
	public static Button btnCancel;
	public static Button btnSure;
	private static AddGroupDialog instance = null;
	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public AddGroupDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Must run before any of the static view fields are used, because they stay null until it
	 * assigns them.
	 */
	public static AddGroupDialog create(Context context) {
		instance = new AddGroupDialog(context, R.style.CustomAlterDialog);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.layout_add_group, null);
		instance.setContentView(dialogView);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		instance.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
		instance.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		btnSure = (Button) instance.findViewById(R.id.btn_confirm_add_group);
		btnCancel = (Button) instance.findViewById(R.id.btn_cancle_add_group);
		etContent = (EditText) instance
				.findViewById(R.id.et_group_name);
		return instance;
	}

}
