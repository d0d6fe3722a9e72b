/*
 * Runs VerificationCodeTask for a phone number. With the server up, the callback gets type
 * "get_vc" with data true, and the server holds a six-digit code for that number. After
 * server.stop() the callback still runs, with data false.
 */
package com.drasafen.doctor.request;

import static org.junit.Assert.*;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.DataCallback;

import org.json.JSONObject;
import org.junit.Test;

public class VerificationCodeTaskTest extends AppTest {

	@Test
	public void theServerKeepsACodeAndTheCallbackGetsTheFlag() throws Exception {
		// A one-slot array lets the anonymous callbacks store the reply for the asserts.
		final JSONObject[] got = new JSONObject[1];
		new VerificationCodeTask(new DataCallback() {
			public void onDataReceived(Object o) { got[0] = (JSONObject) o; }
			public void onLoadStarted() { }
		}).execute("13900000001", "register");
		idle();
		assertEquals("get_vc", got[0].getString("type"));
		assertTrue(got[0].getBoolean("data"));
		assertTrue(server.verifyCodeFor("13900000001").matches("\\d{6}"));

		server.stop();
		new VerificationCodeTask(new DataCallback() {
			public void onDataReceived(Object o) { got[0] = (JSONObject) o; }
			public void onLoadStarted() { }
		}).execute("13900000002", "register");
		idle();
		assertFalse(got[0].getBoolean("data"));
	}
}
