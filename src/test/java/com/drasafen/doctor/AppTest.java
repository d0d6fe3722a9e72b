package com.drasafen.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drasafen.doctor.data.Constants;
import com.drasafen.doctor.net.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.BackendServer;

/**
 * Shared set-up for the app's tests: a fresh backend stand-in on a free port for each test, the
 * server address setting pointed at it, and AsyncTasks run on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;
	protected Context context;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the server take any free port.
		server = BackendServer.start(0);
		// A static setting, so it has to be pointed at this test's server before any activity
		// starts.
		Constants.AppConfig.serverUrl = server.baseUrl();
		// Background work runs inline, but results are still posted to the main looper; idle()
		// delivers them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		// Runs even when the test fails, so the next test's server is the only one running.
		server.stop();
	}

	/** Signs the seed doctor in through UserSession and keeps the reply as the app does. */
	protected JSONObject signIn() {
		JSONObject doctor = UserSession.login("account.doctor.signin", "13800138000", "123456", "android", "test");
		// Both are stored, since screens read the login info and the user info separately.
		UserSession.saveLoginInfo(context, doctor);
		UserSession.saveUserInfo(doctor, context);
		return doctor;
	}

	/** Runs what the main looper has queued, including posted task results. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		// Each call removes the intent it returns.
		return shadowOf(activity).getNextStartedActivity();
	}
}
