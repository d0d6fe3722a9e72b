/*
 * Checks UserSession's saved state. signIn() from AppTest logs the seed doctor in, and
 * restoreLoginInfo reloads the stored login into the static loginInfo. logout clears both the
 * stored copy and the static one.
 */
package com.drasafen.doctor.net;

import static org.junit.Assert.*;

import com.drasafen.doctor.AppTest;

import org.json.JSONObject;
import org.junit.Test;

public class UserSessionTest extends AppTest {

	@Test
	public void loginInfoIsSavedRestoredAndRemovedOnLogout() throws Exception {
		JSONObject doctor = signIn();
		assertEquals("1", doctor.getString("dr_id"));
		assertTrue(UserSession.restoreLoginInfo(context));
		assertEquals("张医生", UserSession.loginInfo.getString("dr_name"));
		assertEquals("13800138000", UserSession.getUserInfo(context).getString("doctor_phone"));

		UserSession.logout(context);
		assertNull(UserSession.loadLoginInfo(context));
		assertFalse(UserSession.restoreLoginInfo(context));
		assertNull(UserSession.loginInfo);
	}

	@Test
	public void anEmptyUserInfoKeepsTheSavedOne() throws Exception {
		UserSession.saveUserInfo(new JSONObject().put("dr_name", "李医生"), context);
		// Neither an empty object nor null replaces the stored user info.
		UserSession.saveUserInfo(new JSONObject(), context);
		UserSession.saveUserInfo(null, context);
		assertEquals("李医生", UserSession.getUserInfo(context).getString("dr_name"));
	}
}
