package com.drasafen.doctor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * Pattern lock: `lock` stores the drawn pattern, `unlock` compares the drawn pattern with the
 * stored one and closes the screen when they match.
 */
public class LockScreenMainActivity extends BaseActivity implements View.OnClickListener {

	/** At least this many dots make a pattern that can be stored. */
	private static final int MIN_PATTERN_SIZE = 4;

	private LockPatternView patternView;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen_main);
		titleText.setText("手势密码");

		prefs = getSharedPreferences("lock_pattern", MODE_PRIVATE);
		patternView = (LockPatternView) findViewById(R.id.lock_pattern);
		findViewById(R.id.lock).setOnClickListener(this);
		findViewById(R.id.unlock).setOnClickListener(this);
	}

	/**
	 * @return the cells as digits, e.g. "0125"
	 */
	private static String patternToString(List<Integer> pattern) {
		StringBuilder builder = new StringBuilder();
		for (int cell : pattern) {
			builder.append(cell);
		}
		return builder.toString();
	}

	@Override
	public void onClick(View v) {
		List<Integer> pattern = patternView.getPattern();
		switch (v.getId()) {
		case R.id.lock:
			if (pattern.size() < MIN_PATTERN_SIZE) {
				showToast(getString(R.string.lockpattern_recording_incorrect_too_short));
			} else {
				prefs.edit().putString("pattern", patternToString(pattern)).commit();
				showToast("手势密码已保存");
			}
			patternView.clearPattern();
			break;
		case R.id.unlock:
			if (patternToString(pattern).equals(prefs.getString("pattern", null))) {
				finish();
			} else {
				showToast(getString(R.string.lockpattern_error));
				patternView.clearPattern();
			}
			break;
		default:
			break;
		}
	}
}
