/*
 * Sends requests to the test server held by AppTest through HttpClient2, UserSession and
 * HttpHelper. After each call it reads the result code and message that HttpHelper keeps.
 * Parameters go as name-value pairs. The error cases first point Constants.AppConfig.serverUrl at
 * a missing path and then stop the server.
 */
package com.drasafen.doctor.net;

import static org.junit.Assert.*;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.data.Constants;
import com.drasafen.doctor.data.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;

public class HttpClient2Test extends AppTest {

	@Test
	public void sendsPairedParamsAndAnOddCountSendsNothing() throws Exception {
		// Three strings cannot pair up, so nothing is sent: the reply is an empty object and no
		// code is stored for the phone.
		JSONObject none = HttpClient2.request("account.verifycode", new String[]{"user_phone", "13900000009", "do"});
		assertEquals(0, none.length());
		assertNull(server.verifyCodeFor("13900000009"));

		HttpClient2.request("account.verifycode", new String[]{"user_phone", "13900000009", "do", "register"});
		assertNotNull(server.verifyCodeFor("13900000009"));
		assertEquals("0", HttpHelper.getResultCode());
	}

	/** HttpHelper keeps the reply's code and message; a refused call gives its code, a failed exchange "-1" and null. */
	@Test
	public void httpHelperErrorPaths() throws Exception {
		assertEquals(0, UserSession.login("account.doctor.signin", "13800138000", "bad", "android", "t").length());
		assertEquals("1001", HttpHelper.getResultCode());
		assertEquals("手机号或密码错误", HttpHelper.getResultMessage());

		// Swapping /api for /files/none makes the server answer 404, which gives code -1 and a
		// message carrying the status.
		Constants.AppConfig.serverUrl = server.baseUrl().replace("/api", "/files/none");
		assertNull(HttpHelper.request(new JSONObject().put("o", "x")));
		assertEquals("-1", HttpHelper.getResultCode());
		assertEquals("服务器错误：404", HttpHelper.getResultMessage());

		Constants.AppConfig.serverUrl = server.baseUrl();
		server.stop();
		assertNull(HttpHelper.request(new JSONObject().put("o", "x")));
		assertEquals("-1", HttpHelper.getResultCode());
		assertEquals("网络连接失败，请稍后重试", HttpHelper.getResultMessage());
		assertEquals(0, HttpClient2.request("account.verifycode", new String[]{"user_phone", "1"}).length());
	}
}
