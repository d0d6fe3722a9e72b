/*
 * Shows a doctor's follow-up patients in a pull-to-refresh list split across two tabs.
 * onCreateView reads the doctor id from the saved user info and starts a FollowupQueryTask. The
 * reply comes back through onDataReceived, which keeps the whole "li" array plus a second array of
 * the entries whose followup_status is f_2, then gives the current tab's array to FollowupAdapter.
 * A tab tap updates currentTab and the tab selection and queries again, so the rows change only
 * when that reply arrives. A row tap copies the chosen patient's JSON fields into extras and opens
 * ServiceDetail.
 */
package com.drasafen.doctor.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.BaseFragment;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.request.FollowupQueryTask;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访主fragment
 */
public class FgService extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private FollowupAdapter adapter;
	/**
	 * 0 shows every patient in the reply and 1 only those with status f_2. The screen opens on 1.
	 */
	private int currentTab = 0;
	private TextView tabLeft;
	private TextView tabRight;
	String doctorId;

	/**
	 * The followup_status value that puts a patient on the second tab.
	 */
	private final String statusCode1 = "f_2";
	private final String statusCode2 = "f_3";
	private final String statusCode3 = "f_4";

	/**
	 * The full "li" array from the last followup.query reply. onItemClick reads rows from it
	 * unless the adapter is showing followupList.
	 */
	private JSONArray patientList;
	// 即将随访
	private JSONArray followupList;

	/**
	 * tab点击操作
	 * 
	 * @param tab
	 *            tab索引
	 */
	private void switchTab(int tab) {
		switch (tab) {
		case 0: {
			// 全部随访
			currentTab = 0;
			tabLeft.setSelected(true);
			tabRight.setSelected(false);
		}
			break;

		case 1: {
			// 待随访
			currentTab = 1;
			tabLeft.setSelected(false);
			tabRight.setSelected(true);
		}
			break;
		}
		// Both tabs send the same query with an empty second argument, and which rows show is
		// chosen from currentTab when the reply arrives.
		new FollowupQueryTask(this).execute(new String[] { doctorId, "" });
	}

	private void setRefreshLabels() {
		// The arguments (true, false) select the pull-from-start header only, so only its labels
		// change.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
	}

	/**
	 * 转化为json
	 */
	@Override
	public void onDataReceived(Object result) {
		handleJsonResponse((JSONObject) result);
	}

	/**
	 * 处理随访查询结果
	 */
	public void handleJsonResponse(JSONObject json) {
		// The result code comes from HttpHelper, not from json. The refresh indicator is stopped
		// whether or not the reply succeeded.
		String resultCode = HttpHelper.getResultCode();
		listView.onRefreshComplete();
		if ("0".equals(resultCode)) {
			String type = json.optString("type");
			JSONObject data = json.optJSONObject("data");
			// Arrays are rebuilt only for followup.query replies. Any other successful reply still
			// reaches the tab switch and sets the adapter again with the arrays already held.
			if ("followup.query".equals(type)) {
				patientList = data.optJSONArray("li");
				// Rebuilt on each reply: entries with statuses f_2, f_3, f_2 put the first and
				// third entries into followupList, in that order.
				followupList = new JSONArray();
				if (patientList != null) {
					for (int i = 0; i < patientList.length(); i++) {
						JSONObject patientObject = patientList.optJSONObject(i);
						String followupStatus = patientObject
								.optString("followup_status");
						if (statusCode1.equals(followupStatus)) {
							followupList.put(patientObject);
						}
					}
				}
			}
			switch (currentTab) {
			case 0: {
				adapter.setData(patientList);
				break;
			}
			case 1: {
				adapter.setData(followupList);

			}
			}
		} else {
			showToast(HttpHelper.getResultMessage());

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			switchTab(0);
			break;
		case R.id.tv_right:
			switchTab(1);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.service, null);
		adapter = new FollowupAdapter();

		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_followup);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new RefreshListener(this));

		setRefreshLabels();

		tabLeft = ((TextView) contentView.findViewById(R.id.tv_left));
		tabRight = ((TextView) contentView.findViewById(R.id.tv_right));

		tabLeft.setVisibility(View.VISIBLE);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);

		String[] arrays = getResources().getStringArray(
				R.array.title_followup);

		tabLeft.setText(arrays[0]);
		tabRight.setText(arrays[1]);
		// optString gives an empty string if dr_id is missing, and that value is then sent with
		// every query.
		JSONObject user = UserSession.getUserInfo(getActivity());
		doctorId = user.optString("dr_id");
		tabLeft.setSelected(false);
		tabRight.setSelected(true);
		// Starts on the second tab, matching the selected state set just above, before the first
		// query goes out.
		currentTab = 1;
		new FollowupQueryTask(this).execute(new String[] { doctorId, "" });
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offset by one because the pull-to-refresh list puts a header row at position 0. The row
		// is read from the list on screen, which stays the previous tab's until a new reply comes.
		JSONObject object = patientList.optJSONObject(position - 1);
		// This compares references, so rows come from followupList only when the adapter holds
		// that exact array.
		if (adapter.items == followupList) {
			object = followupList.optJSONObject(position - 1);
		}
		Intent intent = new Intent(getActivity(), ServiceDetail.class);
		intent.putExtra("pt_name", object.optString("pt_name"));
		intent.putExtra("pt_sex", object.optString("pt_sex"));
		intent.putExtra("pt_age", object.optString("pt_age"));
		intent.putExtra("pt_id", object.optString("pt_id"));
		intent.putExtra("pt_phone", object.optString("pt_phone"));
		intent.putExtra("pt_identitynumber",
				object.optString("pt_identitynumber"));
		intent.putExtra("followup_phone", object.optString("followup_phone"));
		intent.putExtra("followup_code", object.optString("followup_code"));
		intent.putExtra("hsp_id", object.optString("hsp_id"));
		intent.putExtra("dr_id", object.optString("dr_id"));
		intent.putExtra("followup_comment",
				object.optString("followup_comment"));
		intent.putExtra("followupid", object.optString("followupid"));
		intent.putExtra("followup_address",
				object.optString("followup_address"));
		this.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class FollowupAdapter extends BaseAdapter {

		private class FollowupViewHolder {
			private ImageView avatarView;
			private ImageView newMessageView;
			private TextView nameView;
			private TextView sexAgeView;
			private TextView feedbackTimeView;
		}

		/**
		 * Holds the fragment's array itself, so onItemClick can tell which tab is shown by
		 * identity.
		 */
		private JSONArray items;
		private int count;

		public void setData(JSONArray data) {

			items = data;
			// A null array and an empty array both give count 0, while an array of 5 gives 5.
			if (data != null && data.length() >= 1) {
				count = data.length();
			} else {
				count = 0;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object object;
			try {
				// JSONArray.get throws JSONException for an index out of range, and the Integer 0
				// is returned in its place.
				object = items.get(position);
			} catch (JSONException e) {
				object = 0;
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FollowupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_consult_patient, null);

				holder = new FollowupViewHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_usericon_litte);
				holder.newMessageView = (ImageView) convertView
						.findViewById(R.id.iv_new_message);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.sexAgeView = (TextView) convertView
						.findViewById(R.id.tv_sex_and_age);
				holder.feedbackTimeView = (TextView) convertView
						.findViewById(R.id.tv_feedback_time);

				convertView.setTag(holder);
			} else {
				holder = (FollowupViewHolder) convertView.getTag();
			}
			// Fills name, sex and ev_time from the row's JSON, where optString shows an empty
			// string for a missing key.
			JSONObject object = items.optJSONObject(position);
			holder.nameView.setText(object.optString("pt_name"));
			holder.sexAgeView.setText(object.optString("pt_sex"));
			holder.feedbackTimeView.setText(object.optString("ev_time"));
			return convertView;

		}

	}

}
