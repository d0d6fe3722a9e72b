/*
 * List of patient evaluations for the signed-in doctor, split into satisfied, neutral and
 * unsatisfied tabs. Each resume requests the list again. The response is split into three sorted
 * lists, and the adapter is pointed at the list for the current tab. The adapter also records the
 * list it shows in a shared field, which item clicks read to launch the detail screen with that
 * evaluation's fields as extras.
 */
package com.drasafen.doctor.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.data.DateFormatter;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.request.EvaluationListTask;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateManager extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private TextView tabSatisfied;
	private TextView tabNeutral;
	private TextView tabUnsatisfied;
	private Context context;
	/**
	 * Read from UserSession in initViews and sent as the only argument of the list request.
	 */
	String doctorId;
	
	private EvaluateAdapter adapter;
	
	/**
	 * The list the adapter currently shows, set only through EvaluateAdapter.setItems; item clicks
	 * index into it.
	 */
	private ArrayList evaluations;

	/**
	 * All three are created together on the first parse and cleared on each later one, so the same
	 * instances are reused; they are null until the first successful response.
	 */
	private ArrayList satisfiedList;
	private ArrayList neutralList;
	private ArrayList unsatisfiedList;
	
	/**
	 * Values of eval_satisfied_code, used to place evaluations in tabs and to pick the label
	 * passed to the detail screen.
	 */
	private final int SATISFIED_CODE = 6;
	private final int NEUTRAL_CODE = 5;
	private final int UNSATISFIED_CODE = 4;
	
	/**
	 * 0, 1 or 2 for the satisfied, neutral or unsatisfied tab; kept across refreshes so a reload
	 * stays on the same tab.
	 */
	private int currentTab = 0;
	
	/**
	 * Marks one tab selected, clears the others and hands that tab's list to the adapter; any
	 * other index changes nothing. Before the first response the lists are null, and the adapter
	 * then shows no rows.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			currentTab = 0;
			tabSatisfied.setSelected(true);
			tabNeutral.setSelected(false);
			tabUnsatisfied.setSelected(false);
			adapter.setItems(satisfiedList);
			break;
		case 1:
			currentTab = 1;
			tabSatisfied.setSelected(false);
			tabNeutral.setSelected(true);
			tabUnsatisfied.setSelected(false);
			adapter.setItems(neutralList);
			break;
		case 2:
			currentTab = 2;
			tabSatisfied.setSelected(false);
			tabNeutral.setSelected(false);
			tabUnsatisfied.setSelected(true);
			adapter.setItems(unsatisfiedList);
			break;
		}
	}
	
	/**
	 * Collections.sort is stable, so the second sort decides the order, and evaluations with the
	 * same response flag keep the eval-time order from the first sort.
	 */
	private void sortEvaluations(ArrayList list) {
		Collections.sort(list, new EvalTimeComparator(EvaluateManager.this));
		Collections.sort(list, new ResponseFlagComparator(EvaluateManager.this));
	}
	private void parseEvaluations(JSONObject response) {
		if (satisfiedList == null && neutralList == null && unsatisfiedList == null) {
			satisfiedList = new ArrayList();
			neutralList = new ArrayList();
			unsatisfiedList = new ArrayList();
		}
		satisfiedList.clear();
		unsatisfiedList.clear();
		neutralList.clear();
		
		JSONArray evaluationList = response.optJSONArray("patient_ls");
		// A response without patient_ls leaves all three lists empty.
		if (evaluationList != null) {
			for (int i = 0; i < evaluationList.length(); i++) {
				JSONObject evaluation = evaluationList.optJSONObject(i);
				// Code 5 goes to neutral and 6 to satisfied; 4 or any other value, including a
				// missing code read as 0, goes to unsatisfied.
				switch (evaluation.optInt("eval_satisfied_code")) {
				case NEUTRAL_CODE:
					neutralList.add(evaluation);
					break;
				case SATISFIED_CODE:
					satisfiedList.add(evaluation);
					break;
				default:
					unsatisfiedList.add(evaluation);
				}
			}
		}
		sortEvaluations(satisfiedList);
		sortEvaluations(neutralList);
		sortEvaluations(unsatisfiedList);
	}
	
	private void initViews() {
		context = this;
		doctorId = UserSession.getUserInfo(this).optString("dr_id");
		tabSatisfied = (TextView) findViewById(R.id.tv_left);
		tabNeutral = (TextView) findViewById(R.id.tv_center);
		tabUnsatisfied = (TextView) findViewById(R.id.tv_right);
		tabSatisfied.setText(R.string.satisfied_yes);
		tabNeutral.setText(R.string.satisfied_so_so);
		tabUnsatisfied.setText(R.string.satisfied_no);
		tabNeutral.setVisibility(View.VISIBLE);
		tabSatisfied.setOnClickListener(this);
		tabNeutral.setOnClickListener(this);
		tabUnsatisfied.setOnClickListener(this);
		
		adapter = new EvaluateAdapter();
		
		listView = (PullToRefreshListView) findViewById(R.id.lv_evaluate_manage);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new EvaluateRefreshListener(this));
		
		initPullLabels();
	}
	
	private void requestEvaluations() {
		// The result arrives through onDataReceived.
		new EvaluationListTask(this).execute(new String[]{doctorId});
	}
	
	private void initPullLabels() {
		// The labels apply only to the pull-down header, not to the end of the list.
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("下拉刷新...");
		proxy.setRefreshingLabel("正在载入...");
		proxy.setReleaseLabel("放开刷新...");
	}

	@Override
	public void onDataReceived(Object data) {
		handleResponse((JSONObject)data);
	}

	public void handleResponse(JSONObject response) {
		String resultCode = HttpHelper.getResultCode();
		// Called before the result check, so the refresh indicator also stops on failure.
		listView.onRefreshComplete();
		if ("0".equals(resultCode)) {
			parseEvaluations(response);
			// Re-shows the current tab from the new lists; a failure keeps the old lists on
			// screen.
			switch (currentTab) {
			case 0:
				adapter.setItems(satisfiedList);
				selectTab(0);
				break;
			case 1:
				adapter.setItems(neutralList);
				selectTab(1);
				break;
			default:
				adapter.setItems(unsatisfiedList);
				selectTab(2);
				break;
			}
			
		} else {
			showToast(HttpHelper.getResultMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_left:
			selectTab(0);
			break;
			
		case R.id.tv_center:
			selectTab(1);
			break;
			
		case R.id.tv_right:
			selectTab(2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluatemanager);
		titleText.setText(R.string.evaluation);
		// Always opens on the satisfied tab; the list itself loads in onResume, which runs after
		// onCreate.
		currentTab = 0;
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		JSONObject item = (JSONObject) evaluations.get(position - 1);
		Intent intent = new Intent(this, EvaluateDetail.class);
		intent.putExtra("evaluation_id", item.optString("evaluationid"));
		intent.putExtra("pt_name", item.optString("pt_name"));
		intent.putExtra("pt_sex", item.optString("pt_sex"));
		intent.putExtra("pt_age", item.optString("pt_age"));
		intent.putExtra("eval_comment", item.optString("eval_comment"));
		intent.putExtra("eval_time", item.optLong("eval_time"));
		intent.putExtra("eval_response_flag", item.optInt("eval_response_flag"));
		// The label defaults to satisfied, and only codes 5 and 4 replace it.
		String satisfactionFlag = getString(R.string.satisfied_yes);
		switch (item.optInt("eval_satisfied_code")) {
		case NEUTRAL_CODE:
			satisfactionFlag = getString(R.string.satisfied_so_so);
			break;
		case UNSATISFIED_CODE:
			satisfactionFlag = getString(R.string.satisfied_no);
			break;
		}
		intent.putExtra("pt_satisfaction_flag", satisfactionFlag);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a detail screen, so a reply sent there
		// shows up in the list.
		requestEvaluations();
	}

	private class EvaluateAdapter extends BaseAdapter {

		private ArrayList items;
		/**
		 * Cached size of items: 0 for a null or empty list, so getCount never touches a null list.
		 */
		private int count;

		public void setItems(ArrayList items) {
			this.items = items;
			// Shares the list with the activity, so onItemClick indexes the same list the rows are
			// drawn from.
			evaluations = items;
			if (items == null || items.size() < 1) {
				this.count = 0;
			} else {
				this.count = items.size();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are recycled: a new row is inflated once and its views are cached in a
			// ViewHolder tag, which later reuse reads back.
			if (convertView == null) {
				convertView = LayoutInflater.from(EvaluateManager.this).inflate(R.layout.list_item_evaluate_management, null);
				vh = new ViewHolder();
				vh.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
				vh.feedbackTimeView = (TextView) convertView.findViewById(R.id.tv_fb_time_eval);
				vh.feedbackFlagView = (TextView) convertView.findViewById(R.id.tv_feedback_flag);
				vh.feedbackContentView = (TextView) convertView.findViewById(R.id.tv_feedback_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			JSONObject item = (JSONObject) items.get(position);
			// Resets the shared formatter pattern for each row; eval_time is in seconds, hence the
			// factor of 1000.
			DateFormatter.setPattern("yyyy-MM-dd");
			String username = item.optString("pt_name");
			String time = DateFormatter.format(item.optLong("eval_time") * 1000L);
			String content = item.optString("eval_comment");
			vh.usernameView.setText(username);
			vh.feedbackTimeView.setText(time);
			vh.feedbackContentView.setText(content);
			int flag = item.optInt("eval_response_flag");
			// Flag 0 shows the no-reply text in orange, and any other value shows the replied text
			// in gray.
			if (0 == flag) {
				vh.feedbackFlagView.setText(R.string.eval_response_flag_no);
				vh.feedbackFlagView.setTextColor(getResources().getColor(R.color.orange_ff));
			} else {
				vh.feedbackFlagView.setText(R.string.eval_response_flag_yes);
				vh.feedbackFlagView.setTextColor(getResources().getColor(R.color.gray_71));
			}
			return convertView;
		}
		
		private class ViewHolder {
			private TextView usernameView;
			private TextView feedbackFlagView;
			private TextView feedbackTimeView;
			private TextView feedbackContentView;
		}
	}

}
