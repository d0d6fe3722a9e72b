/*
 * Creates a full-width, bottom-aligned dialog with the delete-patient layout and a custom window
 * animation, and exposes its title, divider and confirm and cancel text views through static
 * fields. Callers call create and then use those fields; each new create call overwrites them, so
 * they refer to the latest dialog.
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

public class LoadingDialog2 extends Dialog {
	public static TextView titleText;
	public static View dividerView;
	public static TextView confirmButton;
	public static TextView cancelButton;
	private static LoadingDialog2 instance = null;
	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public LoadingDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog2 create(Context context) {
		instance = new LoadingDialog2(context, R.style.CustomAlterDialog);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.alter_dialog_delete_patient, null);
		instance.setContentView(dialogView);
		Window window = instance.getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.getAttributes().width = LayoutParams.FILL_PARENT;
		window.getAttributes().height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的样式
		window.setWindowAnimations(R.style.dialogWindowAnim);
		// findViewById searches the content set above, so these lookups must follow
		// setContentView; if the layout lacks an id, that field ends up null.
		dividerView = instance.findViewById(R.id.line1);
		titleText = (TextView) instance.findViewById(R.id.tv_alter_title);
		confirmButton = (TextView) instance
				.findViewById(R.id.tv_confirm_delete_patient);
		cancelButton = (TextView) instance
				.findViewById(R.id.tv_cancel_delete_patient);
		return instance;
	}
}
