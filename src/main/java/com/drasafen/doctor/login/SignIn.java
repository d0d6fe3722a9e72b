package com.drasafen.doctor.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.MainActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.request.SignInTask;

import org.json.JSONObject;

/**
 * Sign-in with phone and password; on success the reply is kept as the session and the main
 * screen opens.
 */
public class SignIn extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText pwdInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		titleText.setText(R.string.sign_in);
		backButton.setVisibility(View.GONE);

		phoneInput = (EditText) findViewById(R.id.user_et_phone);
		pwdInput = (EditText) findViewById(R.id.user_et_pwd);
		findViewById(R.id.btn_sign_in).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phoneInput.getText().toString().trim();
		String pwd = pwdInput.getText().toString();
		if (phone.length() == 0 || !AppUtils.isMobileNumber(phone)) {
			showToast(getString(R.string.toast_wrong_phone));
			return;
		}
		if (pwd.length() == 0) {
			showToast(getString(R.string.toast_wrong_pwd));
			return;
		}
		new SignInTask(this).execute(phone, pwd);
	}

	/**
	 * SignInTask calls this before the request goes out.
	 */
	@Override
	public void onLoadStarted() {
		showLoading();
	}

	@Override
	public void onDataReceived(Object object) {
		hideLoading();
		if ("0".equals(HttpHelper.getResultCode())) {
			JSONObject data = ((JSONObject) object).optJSONObject("data");
			UserSession.saveLoginInfo(this, data);
			UserSession.saveUserInfo(data, this);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			showToast(HttpHelper.getResultMessage());
		}
	}
}
