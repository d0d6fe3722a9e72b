/*
 * Filters the search screen's patients by name, ignoring case, for SearchActivity.PatientAdapter.
 * Android's Filter runs performFiltering off the UI thread, and it searches the adapter's snapshot
 * of the full list. publishResults then puts the matches into the adapter's data, stores them as
 * the activity's filteredList and sets its filtering flag before redrawing.
 */
package com.drasafen.doctor.patient;

import android.widget.Filter;

import com.drasafen.doctor.bean.PatientBean;

import java.util.ArrayList;

class PatientFilter extends Filter {

	final SearchActivity.PatientAdapter adapter;

	PatientFilter(SearchActivity.PatientAdapter patientAdapter) {
		adapter = patientAdapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		FilterResults results = new FilterResults();

		ArrayList<PatientBean> filteredList = new ArrayList<PatientBean>();

		// The snapshot is taken once, so later queries search every patient rather than the
		// previous result.
		if (this.adapter.allPatients == null) {
			this.adapter.allPatients = this.adapter.data;
		}

		// A null constraint gives the full list.
		if (constraint == null) {
			results.values = this.adapter.allPatients;
		} else {
			if (this.adapter.allPatients != null
					&& this.adapter.allPatients.size() > 0) {
				for (PatientBean patient : this.adapter.allPatients) {
					// This is a substring match on lowercased text, so the query "Ab" matches a
					// name "xabc".
					if (patient.getPtName().toLowerCase()
							.contains(constraint.toString().toLowerCase())) {
						filteredList.add(patient);
					}
				}
			}
			results.values = filteredList;
			results.count = filteredList.size();
		}

		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		this.adapter.activity.filtering = true;
		this.adapter.data = (ArrayList<PatientBean>) results.values;
		this.adapter.activity.filteredList = this.adapter.data;
		this.adapter.notifyDataSetChanged();
	}
}
