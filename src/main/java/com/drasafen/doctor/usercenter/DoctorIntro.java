/*
 * Read-only screen showing the signed-in doctor's title, specialty and introduction, taken from
 * the user info held by UserSession rather than from a request.
 */
package com.drasafen.doctor.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;

import org.json.JSONObject;

public class DoctorIntro extends BaseActivity {

	private TextView titleView;
	private TextView skillView;
	private TextView introView;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_dr_title);
		skillView = (TextView) findViewById(R.id.tv_dr_skill);
		introView = (TextView) findViewById(R.id.tv_dr_intro);
	}

	/**
	 * optString yields an empty string for a missing key, so an absent field leaves its view
	 * blank; initViews must run first so the views exist.
	 */
	private void loadDoctorInfo() {
		JSONObject info = UserSession.getUserInfo(DoctorIntro.this);
		titleView.setText(info.optString("dr_title"));
		skillView.setText(info.optString("dr_skill"));
		introView.setText(info.optString("dr_intro"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorinfo);
		titleText.setText(R.string.doctor_info);
		initViews();
		loadDoctorInfo();
	}
}
