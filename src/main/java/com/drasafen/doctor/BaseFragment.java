package com.drasafen.doctor;

import android.app.Fragment;
import android.widget.Toast;

/**
 * Base of the main screen's tabs. onDataReceived and onLoadStarted do nothing here.
 */
public class BaseFragment extends Fragment implements DataCallback {

	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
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
