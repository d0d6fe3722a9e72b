/*
 * Reloads the list on pull-to-refresh by starting a new PatientListTask for the fragment, with its
 * doctorId and hospitalId as the two arguments.
 */
package com.drasafen.doctor.patient;

import com.drasafen.doctor.request.PatientListTask;
import com.drasafen.doctor.view.RefreshableView;

class RefreshListener implements RefreshableView.OnRefreshListener {
	final FgPatient fragment;

	RefreshListener(FgPatient fgPatient) {
		fragment = fgPatient;
	}

	@Override
	public void onRefresh() {
		new PatientListTask(this.fragment).execute(new String[] {
				this.fragment.doctorId, this.fragment.hospitalId });
	}
}
