/*
 * Creates a full-width dialog pinned to the bottom of the screen, with the delete-group layout and
 * a custom window animation, and hands its title, divider and two text-view buttons to callers
 * through static fields. Callers call create, then use those fields to set text and listeners
 * before showing the dialog; every create call replaces the fields with the new dialog's views.
 */
package com.drasafen.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.drasafen.doctor.R;

public class DeleteGroupDialog extends Dialog {
	public static TextView titleText;
	public static View dividerView;
	public static TextView confirmButton;
	public static TextView cancelButton;
	private static DeleteGroupDialog instance = null;
	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public DeleteGroupDialog(Context context, int theme) {
		super(context, theme);
	}

	public static DeleteGroupDialog create(Context context) {
		instance = new DeleteGroupDialog(context, R.style.CustomAlterDialog);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.alter_dialog_delete_group, null);
		instance.setContentView(dialogView);
		// Gravity and size go through the window's attributes, so the dialog spans the screen
		// width and takes only the height its content needs.
		Window window = instance.getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.getAttributes().width = LayoutParams.FILL_PARENT;
		window.getAttributes().height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的样式
		window.setWindowAnimations(R.style.dialogWindowAnim);
		dividerView = instance.findViewById(R.id.line1);
		titleText = (TextView) instance.findViewById(R.id.tv_alter_title);
		confirmButton = (TextView) instance
				.findViewById(R.id.tv_confirm_delete_group);
		cancelButton = (TextView) instance
				.findViewById(R.id.tv_cancel_delete_patient);
		return instance;
	}
}
