/*
 * Fills the phone and password fields of a fresh SignIn activity, clicks sign-in and runs the main
 * looper, then checks the outcome. The seed doctor's credentials open MainActivity and store login
 * and user info. A wrong password shows the server's message and stores nothing. An empty field is
 * refused with a local message before any request is made.
 */
package com.drasafen.doctor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.MainActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in against the backend stand-in. */
public class SignInTest extends AppTest {

	private SignIn signIn(String phone, String pwd) {
		SignIn activity = Robolectric.buildActivity(SignIn.class).setup().get();
		((EditText) activity.findViewById(R.id.user_et_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.user_et_pwd)).setText(pwd);
		activity.findViewById(R.id.btn_sign_in).performClick();
		// idle() lets the sign-in task and its result handling finish before the caller asserts.
		idle();
		return activity;
	}

	@Test
	public void seedDoctorSignsInAndMainOpens() throws Exception {
		SignIn activity = signIn("13800138000", "123456");
		assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("1", UserSession.loadLoginInfo(context).getString("dr_id"));
		assertEquals("张医生", UserSession.getUserInfo(context).getString("dr_name"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		SignIn activity = signIn("13800138000", "654321");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(started(activity));
		assertFalse(activity.isFinishing());
		assertNull(UserSession.loadLoginInfo(context));
	}

	@Test
	public void emptyFieldShowsMessageAndSendsNothing() {
		SignIn activity = signIn("", "123456");
		assertEquals(activity.getString(R.string.toast_wrong_phone), ShadowToast.getTextOfLatestToast());
		// A new activity is built here, so the toast checked next comes from the empty password
		// alone.
		activity = signIn("13800138000", "");
		assertEquals(activity.getString(R.string.toast_wrong_pwd), ShadowToast.getTextOfLatestToast());
		// SignInTask shows the loading dialog before it sends; nothing was started.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(started(activity));
	}
}
