/*
 * User-center tab fragment that shows the doctor's name and photo and sends taps to settings, the
 * profile, notifications, evaluations, the doctor introduction or logout. The name and id come
 * from UserSession when the view is created, and the photo is reloaded with that id on each
 * resume. One listener handles every click by view id.
 */
package com.drasafen.doctor.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.BaseFragment;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.login.SignIn;

public class FgUsercenter extends BaseFragment implements View.OnClickListener {

	private ImageView titleRightView;

	
	protected ImageView avatarView;
	private TextView nameView;
	/**
	 * Empty until loadDoctorName fills it from the stored user info.
	 */
	private String doctorName = "";
	/**
	 * Set in onCreateView, before onResume needs it to load the photo.
	 */
	private String doctorId;
	private TextView notifyView;
	private TextView evaluationView;
	private TextView logoutButton;
	private TextView doctorInstructView;

	private void initViews(View root) {
		nameView = (TextView) root.findViewById(R.id.tv_dr_name);
		logoutButton = (TextView) root.findViewById(R.id.btn_logout);
		evaluationView = (TextView) root.findViewById(R.id.tv_evaluation);
		doctorInstructView = (TextView) root.findViewById(R.id.tv_docotr_instruct);
		notifyView = (TextView)root.findViewById(R.id.tv_notify);
		avatarView = (ImageView) root.findViewById(R.id.civ_dr_photo);
		// Looked up in the host activity's layout, not the fragment's, so this button belongs to
		// the activity's title bar.
		titleRightView = (ImageView) getActivity().findViewById(R.id.iv_title_right);
	}
	
	private void loadDoctorName() {
		doctorName = UserSession.getUserInfo(getActivity()).optString("dr_name");
		nameView.setText(doctorName);
	}
	
	private void bindListeners() {
		titleRightView.setOnClickListener(this);
		notifyView.setOnClickListener(this);
		doctorInstructView.setOnClickListener(this);
		evaluationView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the logout and default branches use this.
		Intent intent = null;
		switch(v.getId()) {
		case R.id.iv_title_right:
			startActivity(new Intent(getActivity(), Setting.class));
			break;
		case R.id.civ_dr_photo:
			startActivity(new Intent(getActivity(), UserInfoManage.class));
			break;
		case R.id.tv_notify:
			startActivity(new Intent(getActivity(), NotifyActivity.class));
			break;
		case R.id.tv_evaluation:
			startActivity(new Intent(getActivity(), EvaluateManager.class));
			break;
		case R.id.btn_logout:
			// The session is cleared before the sign-in screen starts, and the host activity is
			// finished, so back does not return to it.
			UserSession.logout(getActivity());
			intent = new Intent(getActivity(), SignIn.class);
			getActivity().finish();
			startActivity(intent);
			break;
		default:
			// Among the bound views, only the doctor-introduction view reaches this branch.
			intent = new Intent(getActivity(), DoctorIntro.class);
			startActivity(intent);
			break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.usercenter, null);
		doctorId = UserSession.getUserInfo(getActivity()).optString("dr_id");
		initViews(contentView);
		loadDoctorName();
		bindListeners();
		return contentView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume, so the photo follows changes made while another screen was
		// open; doctorId and the default drawable are passed on to AppUtils.
		AppUtils.loadImage(avatarView, doctorId, R.drawable.ic_user_photo, 1);
	}
	
}
