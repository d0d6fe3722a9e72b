package com.drasafen.doctor.data;

import com.drasafen.doctor.data.Constants.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request {"o": op, "p": {params}} to the server and keeps the code and message of the
 * last reply {"code", "msg", "data"}.
 */
public class HttpHelper {

	private static String resultCode;
	private static String resultMessage;

	/**
	 * Returns the reply's "data" object; a failed exchange gives code "-1" and null.
	 */
	public static JSONObject request(JSONObject req) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AppConfig.serverUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(req.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return fail("服务器错误：" + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				body.write(buf, 0, len);
			}
			in.close();
			JSONObject reply = new JSONObject(body.toString("UTF-8"));
			resultCode = reply.optString("code");
			resultMessage = reply.optString("msg");
			return reply.optJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return fail("网络连接失败，请稍后重试");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static JSONObject fail(String message) {
		resultCode = "-1";
		resultMessage = message;
		return null;
	}

	public static String getResultCode() {
		return resultCode;
	}

	public static String getResultMessage() {
		return resultMessage;
	}
}
