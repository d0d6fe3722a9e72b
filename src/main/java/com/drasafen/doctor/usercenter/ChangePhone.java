/*
 * Screen for replacing the account's phone number. Tapping the get-code button validates the typed
 * number, then starts a verification-code request for it and a countdown on the button. The
 * agreement icon toggles the agreed flag, and the title bar's finish button closes the screen only
 * once that flag is set.
 */
package com.drasafen.doctor.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.request.VerificationCodeTask;

public class ChangePhone extends BaseActivity implements View.OnClickListener {

	private TextView hintView;
	private TextView getCodeButton;
	private EditText phoneInput;
	private EditText codeInput;
	private ImageView agreeIcon;
	
	/**
	 * Starts false in initViews and flips on each tap of the agreement icon; finishing is refused
	 * while it is false.
	 */
	private boolean agreed;
	
	/**
	 * Last number the get-code button was tapped for, stored whether or not it passed validation.
	 */
	private String phoneNumber;

	private void initViews() {
		hintView = (TextView) findViewById(R.id.tv_vc_hint);
		getCodeButton = (TextView) findViewById(R.id.tv_get_vc);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		codeInput = (EditText) findViewById(R.id.et_vc);
		agreeIcon=(ImageView)findViewById(R.id.iv_icon_agree);
		agreeIcon.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		agreed=false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			if (agreed==false) {
				showMessage("请同意用户服务协议!");
				break;
			}
			// Hides the hint that a code was sent before closing.
			hintView.setVisibility(View.GONE);	
			showToast("手机号码修改成功！");
			finish();
			break;
		case R.id.tv_get_vc:
			phoneNumber = phoneInput.getText().toString();
			// An invalid number gets no hint and no feedback; the code request and the countdown
			// start only for a valid one.
			if (AppUtils.isMobileNumber(phoneNumber)) {
				// "change_phone" is passed as the second task argument, next to the number.
				new VerificationCodeTask(this).execute(phoneNumber, "change_phone");
				hintView.setVisibility(View.VISIBLE);
				hintView.setText("已经向" + phoneNumber + "发送短信验证码");
				// 30,000 ms counted down in 1,000 ms steps on the get-code button itself.
				AppUtils.startCountDown(30000L, 1000L, getCodeButton);
			}
			break;
		case R.id.iv_icon_agree:
			// The icon image is switched together with the flag, so the picture always matches the
			// state.
			if (agreed) {
				agreeIcon.setImageResource(R.drawable.ic_agree_nor);
				agreed=false;
			}else{
				agreeIcon.setImageResource(R.drawable.ic_agree_sel);
				agreed=true;
			}			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone);
		titleText.setText(R.string.change_phone);
		rightText.setText(R.string.finish);
		rightText.setOnClickListener(this);
		initViews();
	}
	
}
