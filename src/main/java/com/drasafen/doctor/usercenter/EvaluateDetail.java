/*
 * Detail screen for one patient evaluation. The patient fields come from the launching intent, and
 * then a detail request fetches the per-item ratings and, for an evaluation that already has a
 * reply, the stored reply, which is shown read-only. Otherwise the doctor types a reply, limited
 * by a text watcher, and the title bar's send button posts it. Both responses come back through
 * onDataReceived and are dispatched by their type field.
 */
package com.drasafen.doctor.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.DateFormatter;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.request.EvaluationDetailTask;
import com.drasafen.doctor.request.EvaluationFeedbackTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateDetail extends BaseActivity implements View.OnClickListener {
	
	private ImageView avatarView;
	private TextView nameView;
	private TextView sexView;
	private TextView ageView;
	private TextView evaluateView;
	private TextView contentView;
	private TextView timeView;
	private TextView feedbackTimeView;
	private RatingBar attitudeBar;
	private RatingBar levelBar;
	private RatingBar environmentBar;
	TextWatcher textWatcher;
	TextView limitTextSizeView;
	EditText contentInput;
	
	/**
	 * Copied from the intent's "eval_response_flag" with default 0; only the value 1 switches the
	 * reply box to showing the stored reply.
	 */
	private int responseFlag;

	/**
	 * Sent with both the detail request and the feedback request.
	 */
	private String evaluationId;
	
	// ASCII characters count as half a unit, all others as one
	long countWeightedLength(CharSequence s) {
		double weightedLength = 0.0;
		char c;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c > 0 && c < 127) {
				weightedLength = weightedLength + 0.5;
			} else {
				weightedLength = weightedLength + 1.0;
			}
		}
		// The half units are summed as a double, and Math.round rounds .5 up: "abc" is 1.5 and
		// counts as 2, and "ab" plus one Chinese character is exactly 2. Characters 0 and 127 fall
		// outside the half-unit range and count as one.
		return Math.round(weightedLength);
	}
	
	/**
	 * Weighted length of whatever is currently in the reply box.
	 */
	final long getWordCount() {
		return countWeightedLength(contentInput.getText().toString());
	}
	
	private void handleEvaluationDetail(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		// Rating items arrive as an array under data.item_ls, each with an item code and an
		// integer value.
		JSONArray itemList = data.optJSONArray("item_ls");
		for (int i = 0; i < itemList.length(); i++) {
			JSONObject item = itemList.optJSONObject(i);
			int itemCode = item.optInt("item_code");
			// Code 1 fills the attitude bar, 2 the level bar, and every other code the environment
			// bar, so several unknown codes overwrite each other there.
			switch (itemCode) {
			case 1:
				attitudeBar.setRating(item.optInt("eval_item_value"));
				break;
			case 2:
				levelBar.setRating(item.optInt("eval_item_value"));
				break;
			default:
				environmentBar.setRating(item.optInt("eval_item_value"));
				break;
				
			}
		}
		
		// An evaluation that already has a reply shows that reply with its date and hides the send
		// button.
		if (1 == responseFlag) {
			String feedbackContent = data.optString("response_content");
			long timeFeedback = data.optLong("response_time");
			feedbackTimeView.setVisibility(View.VISIBLE);
			// The pattern is set on the shared formatter, which also affects later format calls
			// elsewhere.
			DateFormatter.setPattern("yyyy-MM-dd");
			// response_time is in seconds; multiplying by 1000 gives the milliseconds the
			// formatter takes.
			feedbackTimeView.setText(getString(R.string.time_feedback) + DateFormatter.format(timeFeedback * 1000L));
			contentInput.setBackgroundColor(getResources().getColor(R.color.transparent));
			contentInput.setPadding(dipToPx(25.0F), dipToPx(10.0F), dipToPx(25.0F), dipToPx(25.0F));
			// The limit is for typing; a longer stored reply would make the watcher throw.
			contentInput.removeTextChangedListener(textWatcher);
			contentInput.setText(feedbackContent);
			contentInput.setEnabled(false);
			rightText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.iv_usericon);
		nameView = (TextView) findViewById(R.id.tv_patient_name);
		sexView = (TextView) findViewById(R.id.tv_sex);
		ageView = (TextView) findViewById(R.id.tv_patient_age);
		evaluateView = (TextView) findViewById(R.id.tv_evaluate);
		contentView = (TextView) findViewById(R.id.tv_patient_evaluate_content);
		timeView = (TextView) findViewById(R.id.tv_evaluate_time);
		attitudeBar = (RatingBar) findViewById(R.id.rb_service_attitude);
		environmentBar = (RatingBar) findViewById(R.id.rb_service_environment);
		levelBar = (RatingBar) findViewById(R.id.rb_service_level);
		feedbackTimeView = (TextView) findViewById(R.id.tv_send_time);
		limitTextSizeView = (TextView) findViewById(R.id.tv_limited_text_size);
		contentInput = (EditText) findViewById(R.id.et_saywords);
		attitudeBar.setIsIndicator(true);
		environmentBar.setIsIndicator(true);
		levelBar.setIsIndicator(true);
		contentInput.setOnClickListener(this);
		// Kept in a field so handleEvaluationDetail can later remove this same instance.
		textWatcher = new LimitTextWatcher(this);
	    contentInput.addTextChangedListener(textWatcher);
	}
	
	private void loadIntentData() {
		Intent intent = getIntent();
		evaluationId = intent.getStringExtra("evaluation_id");
		String ptName = intent.getStringExtra("pt_name");
		String ptSex = intent.getStringExtra("pt_sex");
		String ptAge = intent.getStringExtra("pt_age");
		String flag = intent.getStringExtra("pt_satisfaction_flag");
		String content = intent.getStringExtra("eval_comment");
		long evalTime = intent.getLongExtra("eval_time", 0L);
		// An absent flag defaults to 0, which leaves the reply box editable.
		responseFlag = getIntent().getIntExtra("eval_response_flag", 0);
		
		nameView.setText(ptName);
		sexView.setText(ptSex);
		ageView.setText(ptAge);
		evaluateView.setText(flag);
		contentView.setText(content);
		
		// eval_time is also in seconds and defaults to 0; this call uses whatever pattern the
		// shared formatter last received.
		timeView.setText(getString(R.string.time_evaluate) + DateFormatter.format(evalTime * 1000L));
		// Started only after the views are filled, because its response writes into the rating
		// bars and the reply box.
		new EvaluationDetailTask(EvaluateDetail.this).execute(new String[]{evaluationId});
	}

	@Override
	public void onDataReceived(Object response) {
		handleResponse((JSONObject)response);
	}

	public void handleResponse(JSONObject response) {
		// Success is judged from the result code stored in HttpHelper, not from a field of the
		// response object itself.
		if ("0".equals(HttpHelper.getResultCode())) {
			String type = response.optString("type");
			if ("getEvaluDetail".equals(type)) {
				handleEvaluationDetail(response);
			}
			// Once a reply is accepted, the box is locked and styled like a stored reply, and the
			// send button is disabled rather than hidden.
			if ("evaluDocFeedback".equals(type)) {
				contentInput.setEnabled(false);
				contentInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				contentInput.setPadding(dipToPx(25.0F), dipToPx(10.0F), dipToPx(25.0F), dipToPx(25.0F));
				rightText.setEnabled(false);
				showToast(getString(R.string.success_feedback));
			}
		} else {
			showToast(HttpHelper.getResultMessage());
		}
		// Runs on both the success and the failure path, so the indicator shown by onLoadStarted
		// is always dismissed.
		hideLoading();
	}

	@Override
	public void onLoadStarted() {
		showLoading();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_title_right:
			// Sends the evaluation id and the box's current text as they stand.
			new EvaluationFeedbackTask(EvaluateDetail.this).execute(new String[]{evaluationId, contentInput.getText().toString()});
			break;
		case R.id.et_saywords:
			// Moves the text to the top-left once the box is tapped.
			contentInput.setGravity(Gravity.LEFT | Gravity.TOP);
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation);
		titleText.setText(R.string.evaluate);
		rightText.setText(R.string.send);
		rightText.setOnClickListener(this);
		// initViews must come before loadIntentData, which writes into the views, relies on the
		// registered watcher and starts the detail request.
		initViews();
		loadIntentData();
	}
	
	
	
}
