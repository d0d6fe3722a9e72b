/*
 * Settings screen with entries for the welcome pages, feedback, and a version check. Each onResume
 * starts a VersionQueryTask with the app version and client and app types. Its result arrives
 * through onDataReceived into handleVersionInfo, which stores versionPath and versionDesc and
 * labels the entry as having a new version or being current. Tapping the version entry opens the
 * update dialog only while versionPath is non-empty.
 */
package com.drasafen.doctor.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.request.VersionQueryTask;
import com.drasafen.doctor.data.AppUpdater;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ServerMessages;

import org.json.JSONObject;

/**
 * 系统设置
 */
public class Setting extends BaseActivity implements View.OnClickListener{
	private LinearLayout welcomeEntry;
	private LinearLayout feedbackEntry;
	private LinearLayout versionEntry;
	private TextView versionInfo;
	
	/**
	 * Empty means no update is known; onClick compares against the empty string, so taps before a
	 * result arrives open nothing.
	 */
	private String versionPath = "";
	private String versionDesc = "";
	
	private void initViews(){
		welcomeEntry =(LinearLayout) findViewById(R.id.ll_setting_welcome);
		feedbackEntry =(LinearLayout) findViewById(R.id.ll_setting_feedback);
		versionEntry = (LinearLayout) findViewById(R.id.lll_version_check);
		versionInfo = (TextView) findViewById(R.id.tv_update_info);
		
		welcomeEntry.setOnClickListener(this);
		feedbackEntry.setOnClickListener(this);
		versionEntry.setOnClickListener(this);
	}
	
	private void loadVersionInfo() {
		new VersionQueryTask(Setting.this).execute(AppUtils.getAppVersion(), ServerMessages.clientType, ServerMessages.appType);
	}
	
	private void showUpdateDialog(){
		new AppUpdater(Setting.this, versionPath, versionDesc).showUpdateDialog();
	}
	
	@Override
	public void onDataReceived(Object result) {	
		handleVersionInfo((JSONObject) result);
	}
	
	public void handleVersionInfo(JSONObject jsonObject){
		// Success is judged by the "0" result code kept by HttpHelper, not by fields in
		// jsonObject; other codes show the helper's message.
		if ("0".equals(HttpHelper.getResultCode())) {
			JSONObject dataObject = jsonObject.optJSONObject("data");
			// Without a data object, versionPath and the label keep whatever an earlier result
			// set.
			if(dataObject != null){
				versionPath = dataObject.optString("version_path");
				if(versionPath != null && !"".equals(versionPath)){
					versionDesc = dataObject.optString("version_desc");
					versionInfo.setText(getString(R.string.set_has_new_version));
					versionInfo.setTextColor(getResources().getColor(R.color.red));
				}else{
					// Resetting to the empty marker keeps the version entry from opening a dialog
					// when the server reports no download path.
					versionPath = "";
					versionInfo.setText(R.string.set_ready_new_version);
					versionInfo.setTextColor(getResources().getColor(R.color.gray_ab));
				}
			}
		}else{
			showToast(HttpHelper.getResultMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_welcome:
			startActivity(new Intent(this,Welcome.class));
			break;
		case R.id.ll_setting_feedback:
			startActivity(new Intent(this,FeedBack.class));
			break;
		case R.id.lll_version_check:
			if(!"".equals(versionPath)){
				showUpdateDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		titleText.setText(R.string.setting);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVersionInfo();
	}	
}
