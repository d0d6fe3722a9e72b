package com.drasafen.doctor.consult;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.BaseFragment;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ResultCallback;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.request.ImRelationsQueryTask;

import io.rong.imkit.RongIM;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Consult tab: the doctor's IM patients; a patient with an unread message shows a dot until the
 * chat is opened.
 */
public class FgConsult extends BaseFragment implements ResultCallback,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private PatientAdapter adapter;
	/** IM accounts that sent a message since their chat was last opened. */
	private final Set<String> newMessageAccounts = new HashSet<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.consult, null);
		adapter = new PatientAdapter();
		listView = (ListView) contentView.findViewById(R.id.lv_patinet_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		String doctorId = UserSession.getUserInfo(getActivity()).optString("dr_id");
		new ImRelationsQueryTask(this).execute(doctorId);
		return contentView;
	}

	@Override
	public void onDataReceived(Object result) {
		if ("0".equals(HttpHelper.getResultCode())) {
			JSONObject data = ((JSONObject) result).optJSONObject("data");
			adapter.setData(data == null ? null : data.optJSONArray("li"));
		} else {
			showToast(HttpHelper.getResultMessage());
		}
	}

	/**
	 * Called by MainActivity with the sender's IM account when a message arrives, possibly off the
	 * main thread, and possibly before this tab's views exist.
	 */
	@Override
	public void onResult(Object senderId) {
		final String account = String.valueOf(senderId);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				newMessageAccounts.add(account);
				// Kept for when the list view is made, if it is not yet.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject patient = (JSONObject) adapter.getItem(position);
		String account = patient.optString("pt_im_account");
		newMessageAccounts.remove(account);
		adapter.notifyDataSetChanged();
		RongIM.getInstance().startPrivateChat(getActivity(), account,
				patient.optString("pt_name"));
	}

	private class PatientAdapter extends BaseAdapter {

		private class PatientViewHolder {
			private ImageView newMessageView;
			private TextView nameView;
			private TextView sexAgeView;
		}

		private JSONArray items = new JSONArray();

		public void setData(JSONArray data) {
			items = (data == null) ? new JSONArray() : data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			return items.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PatientViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_consult_patient, null);
				holder = new PatientViewHolder();
				holder.newMessageView = (ImageView) convertView
						.findViewById(R.id.iv_new_message);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.sexAgeView = (TextView) convertView
						.findViewById(R.id.tv_sex_and_age);
				convertView.setTag(holder);
			} else {
				holder = (PatientViewHolder) convertView.getTag();
			}
			JSONObject patient = items.optJSONObject(position);
			holder.nameView.setText(patient.optString("pt_name"));
			holder.sexAgeView.setText(patient.optString("pt_sex") + " "
					+ patient.optString("pt_age") + getString(R.string.unit_age));
			if (newMessageAccounts.contains(patient.optString("pt_im_account"))) {
				holder.newMessageView.setVisibility(View.VISIBLE);
			} else {
				holder.newMessageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

}
