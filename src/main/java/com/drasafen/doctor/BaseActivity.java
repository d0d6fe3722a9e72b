package com.drasafen.doctor;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.doctor.view.AlterDialog;
import com.drasafen.doctor.view.LoadingDialog;

/**
 * Base of the app's screens: puts diy_actionbar in the action bar and offers toast, message and
 * loading dialogs. onDataReceived and onLoadStarted do nothing here; tasks call onLoadStarted
 * before they start.
 */
public class BaseActivity extends Activity implements DataCallback {

	protected ActionBar actionBar;
	protected TextView titleText;
	protected TextView rightText;
	protected ImageView rightIcon;
	protected ImageButton backButton;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.diy_actionbar);
		View customView = actionBar.getCustomView();
		titleText = (TextView) customView.findViewById(R.id.tv_title);
		rightText = (TextView) customView.findViewById(R.id.tv_title_right);
		rightIcon = (ImageView) customView.findViewById(R.id.iv_title_right);
		rightIcon.setVisibility(View.GONE);
		backButton = (ImageButton) customView.findViewById(R.id.ib_title_left);
		backButton.setOnClickListener(new FinishClickListener(this));
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(String text) {
		final AlterDialog dialog = AlterDialog.create(this);
		AlterDialog.setContentText(text);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		AlterDialog.tvSure.setOnClickListener(dismiss);
		AlterDialog.tvCancel.setOnClickListener(dismiss);
		dialog.show();
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
		}
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public int dipToPx(float dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onDataReceived(Object object) {
	}

	@Override
	public void onLoadStarted() {
	}
}
