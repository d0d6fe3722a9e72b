/*
 * Creates a centred alert dialog with a title, a message and two text-view buttons, and stores
 * those views in static fields that callers fill in and wire up after create returns.
 * setContentText writes into whichever dialog was created last, since each create call overwrites
 * the shared fields.
 */
package com.drasafen.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drasafen.doctor.R;

public class AlterDialog extends Dialog {
	public static TextView tvTitle;
	public static TextView tvContent;
	public static TextView tvCancel;
	public static TextView tvSure;
	private static AlterDialog instance = null;
	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public AlterDialog(Context context, int theme) {
		super(context, theme);
	}

	public static AlterDialog create(Context context) {
		instance = new AlterDialog(context, R.style.CustomAlterDialog);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.alter_dialog, null);
		instance.setContentView(dialogView);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		tvTitle = (TextView) instance.findViewById(R.id.tv_dialog_title);
		tvContent = (TextView) instance.findViewById(R.id.tv_dialog_content);
		tvCancel = (TextView) instance.findViewById(R.id.alert_button_cancel);
		tvSure = (TextView) instance.findViewById(R.id.alert_button_commit);
		return instance;
	}
	
	/**
	 * Throws a NullPointerException if create has not run yet, because tvContent is only assigned
	 * there.
	 */
	public static void setContentText(String content) {
		tvContent.setText(content);
	}

}
