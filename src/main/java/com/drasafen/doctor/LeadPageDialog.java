/*
 * Builds a full-screen dialog that shows one lead image and exposes the image view through a
 * static field, which each createDialog call overwrites with the newest dialog's view.
 */
package com.drasafen.doctor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

public class LeadPageDialog extends Dialog {
	

	public static ImageView leadImage = null;

	private static LeadPageDialog instance = null;
	private Context context = null;

	public LeadPageDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LeadPageDialog createDialog(Context context) {
		
		instance = new LeadPageDialog(context, R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.lead_page, null);
		instance.setContentView(view);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		// Makes the window fill the screen in both directions instead of taking the theme's size.
		instance.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		leadImage = (ImageView) instance.findViewById(R.id.iv_lead);
		return instance;
	}


}
