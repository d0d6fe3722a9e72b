/*
 * Screen where the user types the current password and a new one twice, and the title bar's
 * right-hand button checks the entries. Only the two new-password fields are compared; on a match
 * it shows a success toast and closes the screen.
 */
package com.drasafen.doctor.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;

public class ChangePassword extends BaseActivity implements View.OnClickListener {

	private TextView orgPwdInput;
	private TextView newPwdInput;
	private TextView confirmPwdInput;

	/**
	 * Must run after setContentView in onCreate, because the ids are looked up in that layout.
	 */
	private void initViews() {
		orgPwdInput = (TextView) findViewById(R.id.et_orginpwd);
		newPwdInput = (TextView) findViewById(R.id.et_newpwd);
		confirmPwdInput = (TextView) findViewById(R.id.et_newpwd1);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_title_right:
			// Compares text exactly; an empty new password is asked for again.
			if (newPwdInput.getText().length() == 0) {
				showMessage(getString(R.string.toast_wrong_pwd));
			} else if (newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())) {
				showToast("设置成功！");
				this.finish();
			} else {
				showMessage("新密码不一致，请重新输入!");
				orgPwdInput.setText("");
				newPwdInput.setText("");
				confirmPwdInput.setText("");
			}
		break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		titleText.setText(R.string.change_pwd);
		rightText.setText(R.string.finish);
		rightText.setOnClickListener(this);
		initViews();
	}
	
	
}
