/*
 * Base activity that replaces the system action bar's content with a custom layout holding a back
 * button, a title and a right-hand title. It fills the title from the activity's label and makes
 * the back button go back with a slide animation.
 */
package com.drasafen.doctor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SimpleFragmentActivity extends Activity implements
		View.OnClickListener {

	protected RelativeLayout titleLayout;
	protected ImageButton backButton;
	protected TextView titleView;
	protected TextView rightTitleView;

	@SuppressLint("NewApi")
	public void initActionBar() {

		// With no action bar, the four view fields stay null and onCreate then dereferences
		// titleView and backButton, so subclasses need a theme that provides an action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// Home, up and the default title are turned off so that only the custom view,
			// stretched to the bar's full size, is drawn.
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarView = inflater.inflate(R.layout.diy_actionbar, null);
			actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

			titleLayout = (RelativeLayout) actionBarView
					.findViewById(R.id.ll_actionbar);
			backButton = (ImageButton) actionBarView
					.findViewById(R.id.ib_title_left);
			rightTitleView = (TextView) actionBarView
					.findViewById(R.id.tv_title_right);
			titleView = (TextView) actionBarView.findViewById(R.id.tv_title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initActionBar();

		getIntent().getIntExtra("com.drasafen.aquarius.utils.FRAGMENT_INDEX", 0);

		// The title shows the activity's label; the right title stays empty.
		titleView.setText(getTitle());
		rightTitleView.setText("");

		backButton.setImageResource(R.drawable.actionbar_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ib_title_left:
			onBackPressed();
			// Called right after onBackPressed so the slide animation applies to the transition
			// that closes this screen.
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
			break;

		default:
			break;
		}
	}
}
