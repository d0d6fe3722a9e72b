/*
 * Searches a patient list handed over by the launching intent and opens the chosen patient's
 * detail screen. onCreate binds the views, loads patient_list and groupInfos from the intent into
 * a PatientAdapter, then wires the listeners, in that order. Each query change runs the adapter's
 * PatientFilter, which replaces the adapter's data and sets filtering and filteredList on this
 * activity. A row click reads the patient from filteredList when filtering is set, otherwise from
 * the intent list, and passes its fields plus groupInfos to PatientInfo. The cancel label simply
 * closes the screen.
 */
package com.drasafen.doctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.bean.PatientBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private TextView cancelView;
	private ListView listView;
	private SearchView searchView;

	private PatientAdapter adapter;

	private ArrayList<PatientBean> patientList;
	private ArrayList groupInfos;

	/**
	 * PatientFilter sets this true on its first publish, and nothing here resets it. While it is
	 * true, row clicks index into filteredList.
	 */
	Boolean filtering = false;
	ArrayList<PatientBean> filteredList;

	private void bindViews() {
		listView = (ListView) findViewById(R.id.popup_window_lv);
		searchView = (SearchView) findViewById(R.id.filter_search_view);
		cancelView = (TextView) findViewById(R.id.tv_cancel_search);
	}

	/**
	 * Needs bindViews to have run first, since it sets the adapter on listView. If the intent
	 * carries no patient_list, the adapter's data is null and getCount reports zero rows.
	 */
	private void initData() {
		adapter = new PatientAdapter();

		Intent intent = getIntent();

		patientList = (ArrayList<PatientBean>) intent
				.getSerializableExtra("patient_list");
		groupInfos = (ArrayList) intent
				.getSerializableExtra("groupInfos");

		adapter.setData(patientList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void setListeners() {
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);

		cancelView.setOnClickListener(this);

		setupSearchView();
	}

	private void setupSearchView() {
		// Keeps the query field expanded and ready for input instead of collapsing it to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
	}

	@Override
	public void onDataReceived(Object result) {
		handleJsonResponse((JSONObject) result);
	}

	/**
	 * Calls the base handler, then points the adapter back at patientList, so any filtered result
	 * on screen is replaced by the full intent list.
	 */
	public void handleJsonResponse(JSONObject json) {
		super.onDataReceived(json);
		adapter.setData(patientList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel_search:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		getActionBar().hide();

		bindViews();
		initData();
		setListeners();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.popup_window_lv:

			// The click position counts the rows on screen, so once a filter has run it indexes
			// the matches: position 0 is the first match, not the first patient.
			PatientBean pt = patientList.get(position);
			
			if (filtering)
				pt = filteredList.get(position);

			String name = pt.getPtName();
			String sex = pt.getPtSex();
			String age = pt.getPtAge();
			String phone = pt.getPtPhone();
			String pt_id = pt.getPtId();
			String group_name = pt.getGroupName();
			String group_id = pt.getGroupId();
			String pt_idno = pt.getPtIdNo();
			int ph_status = pt.getPtStatus();

			Intent toDetail = new Intent(SearchActivity.this, PatientInfo.class);
			toDetail.putExtra("group_name", group_name);
			toDetail.putExtra("name", name);
			toDetail.putExtra("sex", sex);
			toDetail.putExtra("age", age);
			toDetail.putExtra("phone", phone);

			toDetail.putExtra("pt_id", pt_id);
			toDetail.putExtra("group_id", group_id);
			toDetail.putExtra("group_name", group_name);
			toDetail.putExtra("pt_idno", pt_idno);
			toDetail.putExtra("ph_stauts", ph_status);
			toDetail.putExtra("groupInfos", groupInfos);

			startActivity(toDetail);
			// Finishing after the launch takes the search screen off the back stack.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling, since filtering
		// already runs on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filter.filter works asynchronously, and getFilter hands out a new PatientFilter each
		// time, so results land later through publishResults.
		final ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof Filterable) {
			Filter filter = ((Filterable) adapter).getFilter();
			// An empty query passes null, which PatientFilter answers with all patients.
			if (TextUtils.isEmpty(newText)) {
				filter.filter(null);
			} else {
				filter.filter(newText);
			}
		}

		return true;
	}

	/**
	 * Shows data. Once a query has run, allPatients holds the unfiltered list that each new
	 * PatientFilter searches.
	 */
	class PatientAdapter extends BaseAdapter implements Filterable{

		ArrayList<PatientBean> data;
		
		public ArrayList<PatientBean> allPatients;

		// Outer activity, used by PatientFilter to publish the filtered list
		final SearchActivity activity = SearchActivity.this;

		private PatientAdapter() {
		}

		public void setData(ArrayList<PatientBean> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Filter getFilter() {
			return new PatientFilter(this);
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PatientViewHolder holderView;

			// New row views are inflated and their three text views cached in the tag, and
			// recycled views reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.list_item_my_patient, null);

				holderView = new PatientViewHolder();
				holderView.nameView = (TextView) convertView
						.findViewById(R.id.tv_username);
				holderView.sexAgeView = (TextView) convertView
						.findViewById(R.id.tv_sex_and_age);
				holderView.statusView = (TextView) convertView
						.findViewById(R.id.tv_statue);

				convertView.setTag(holderView);
			} else {
				holderView = (PatientViewHolder) convertView.getTag();
			}

			PatientBean bean = data.get(position);

			String name = bean.getPtName();
			String age = bean.getPtAge();
			String sex = bean.getPtSex();
			int status_code = bean.getPtStatus();

			holderView.nameView.setText(name);
			// For sex "M" and age "30" the line reads "M 30" followed by the unit_age string.
			holderView.sexAgeView.setText(sex + " " + age
					+ getString(R.string.unit_age));

			// Status 0 shows the first-visit label on an orange shape, and any other value shows
			// the return-visit label on green.
			if ((status_code == 0)) {
				holderView.statusView.setText("初诊");
				holderView.statusView
						.setBackgroundResource(R.drawable.shape_cornor_orange_f5);
			} else {
				holderView.statusView.setText("复诊");
				holderView.statusView
						.setBackgroundResource(R.drawable.shape_cornor_green_0c);
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		private class PatientViewHolder {
			private TextView nameView;
			private TextView sexAgeView;
			private TextView statusView;
		}
	}
}
