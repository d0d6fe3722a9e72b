/*
 * Feedback form whose title bar send button accepts the entry only when the content box has text;
 * it then shows a thank-you toast and closes the screen.
 */
package com.drasafen.doctor.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;

public class FeedBack extends BaseActivity implements View.OnClickListener {

	private EditText contentInput;
	private EditText linkInput;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			String content = contentInput.getText().toString();
			// An empty box shows a prompt and keeps the screen open so the user can type.
			if (content == null || content.length() < 1) {
				showMessage("请填写反馈信息");
				break;
			}
			showToast("感谢你的反馈!");
			FeedBack.this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		titleText.setText(R.string.feedback);
		rightText.setText(R.string.send);
		// Views are looked up after setContentView, because the ids belong to that layout.
		contentInput = (EditText) findViewById(R.id.et_inputcontent);
		linkInput = (EditText) findViewById(R.id.et_link);
		rightText.setOnClickListener(this);
	}
}
