/*
 * Hosts the four-tab main screen. Each tab click marks that tab's layout, icon and text as
 * selected, swaps the visible fragment and rewrites the shared title bar. On creation it builds
 * the views, connects to RongIM with the stored IM token and may send a version query, whose reply
 * comes back through onDataReceived. Incoming IM messages go to the consult fragment once it
 * exists, and the unread count drives a warning dot. A lead-page dialog appears on later launches
 * and is closed after a delay by a background thread that posts to the handler.
 */
package com.drasafen.doctor;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.doctor.consult.FgConsult;
import com.drasafen.doctor.data.AppUpdater;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ResultCallback;
import com.drasafen.doctor.data.ServerMessages;
import com.drasafen.doctor.patient.FgPatient;
import com.drasafen.doctor.request.VersionQueryTask;
import com.drasafen.doctor.service.FgService;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.usercenter.FgUsercenter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		RongIM.OnReceiveMessageListener {

	Context context;
	/**
	 * Created along with the activity so SplashDelayTask can post to it from its own thread;
	 * MainHandler then dismisses the lead dialog on the main thread.
	 */
	Handler handler = new MainHandler(this);
	private String rongToken;
	private ImageView consultWarnDot;

	private Fragment patientFragment;
	private Fragment serviceFragment;
	private Fragment consultFragment;
	private Fragment userCenterFragment;
	private FragmentManager fragmentManager;

	private LinearLayout patientLayout;
	private LinearLayout serviceLayout;
	private LinearLayout consultLayout;
	private LinearLayout userCenterLayout;
	private LinearLayout mainLayout;

	private TextView patientText;
	private TextView serviceText;
	private TextView consultText;
	private TextView userCenterText;

	private ImageView patientIcon;
	private ImageView serviceIcon;
	private ImageView consultIcon;
	private ImageView userCenterIcon;

	private SharedPreferences prefs;
	private String updatePrefsName = "is_do_update";
	private long lastBackPressTime = 0;
	/**
	 * Stays null until the consult tab is first opened, because showFragment sets it only when it
	 * creates that fragment.
	 */
	private ResultCallback consultListener;
	
	LeadPageDialog leadPageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initViews must run before connectRongIM because the connect callback casts the context
		// field, which initViews sets, to the message listener.
		initViews();
		connectRongIM();
		checkUpdate();
	}

	@Override
	public void onReceived(RongIMClient.Message msg, int left) {

		// Messages that arrive before the consult tab has been opened are dropped here, and only
		// the sender's user id is passed on.
		if (consultListener != null) {
			consultListener.onResult(msg.getSenderUserId());
		}
	}

	private void connectRongIM() {

		// optString gives an empty token when the stored login info lacks the key, and any
		// exception from connect is only printed, which leaves the activity unconnected.
		rongToken = UserSession.loadLoginInfo(this).optString("im_account");
		try {
			RongIM.connect(rongToken, new RongConnectCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Rechecked on each resume so the dot reflects messages that arrived while this screen was
		// hidden.
		int count = RongIM.getInstance().getTotalUnreadCount();
		setWarnDotVisible(count > 0);
	}

	private void initViews() {

		context = this;
		fragmentManager = getFragmentManager();

		// The main screen starts on the patient tab, so back is hidden and the right side shows
		// the group label, as in the patient case of onClick.
		titleText.setText(R.string.paitent);
		backButton.setVisibility(View.GONE);

		rightText.setText(R.string.group);

		patientLayout = (LinearLayout) findViewById(R.id.ll_patient);
		patientText = (TextView) findViewById(R.id.tv_patient);
		patientIcon = (ImageView) findViewById(R.id.iv_patient);

		serviceLayout = (LinearLayout) findViewById(R.id.ll_service);
		serviceText = (TextView) findViewById(R.id.tv_service);
		serviceIcon = (ImageView) findViewById(R.id.iv_service);

		consultLayout = (LinearLayout) findViewById(R.id.ll_consult);
		consultText = (TextView) findViewById(R.id.tv_consult);
		consultIcon = (ImageView) findViewById(R.id.iv_consult);

		userCenterLayout = (LinearLayout) findViewById(R.id.ll_usercenter);
		userCenterText = (TextView) findViewById(R.id.tv_usercenter);
		userCenterIcon = (ImageView) findViewById(R.id.iv_usercenter);
		
		mainLayout = (LinearLayout) findViewById(R.id.ll_main_activity_layout);

		consultWarnDot = (ImageView) findViewById(R.id.iv_message_consult_warn_dot);

		showFragment(0);

		patientLayout.setSelected(true);
		patientIcon.setSelected(true);
		patientText.setSelected(true);

		patientLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		consultLayout.setOnClickListener(this);
		userCenterLayout.setOnClickListener(this);
		titleText.setOnClickListener(this);

		prefs = getSharedPreferences(updatePrefsName, MODE_PRIVATE);

		SharedPreferences loginPrefs = getSharedPreferences("login",
				MODE_PRIVATE);
		// The first launch only clears the flag and shows nothing, and every later launch shows
		// the lead page. Example: the first start stores first=false, and the second start finds
		// false and calls showLeadPage.
		if (loginPrefs.getBoolean("first", true)) {
			loginPrefs.edit().putBoolean("first", false).commit();
		} else {
			showLeadPage();
		}
	}

	private void checkUpdate() {

		// After an update-later choice, version checks are skipped for 24 hours from that click.
		// Example: a click 10 hours ago returns here, while one 25 hours ago clears the flag and
		// runs the query.
		Boolean isUpdateLater = prefs.getBoolean("update_later", false);
		Long updateLaterClickTime = prefs.getLong("update_later_click_time", 0);
		Long hour24 = (long) (1000 * 60 * 60 * 24);
		Long now = System.currentTimeMillis();

		if (isUpdateLater) {
			if (now - updateLaterClickTime < hour24) {
				return;
			} else {
				prefs.edit().putBoolean("update_later", false).commit();
			}
		}

		// Passes the current app version plus the client and app type, and hands over this
		// activity, whose onDataReceived sends the reply on to handleVersionResponse.
		new VersionQueryTask(this).execute(new String[] { AppUtils.getAppVersion(),
				ServerMessages.clientType, ServerMessages.appType });
	}
	
	private void showLeadPage(){
		// Reuses the dialog while it is alive; after MainHandler dismisses it and clears the
		// field, a new one is built, and the static leadImage then points at the new dialog's
		// view.
		if(leadPageDialog == null){
			leadPageDialog = LeadPageDialog.createDialog(this);
		}
		LeadPageDialog.leadImage.setBackgroundResource(R.drawable.leadpage);
		leadPageDialog.show();
		new Thread(new SplashDelayTask(this)).start();
	}

	public void setWarnDotVisible(Boolean visible) {

		if (visible) {
			consultWarnDot.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the dot's space, so the surrounding layout does not
			// shift when the dot toggles.
			consultWarnDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDataReceived(Object object) {

		handleVersionResponse((JSONObject) object);
	}

	/**
	 * 服务器返回数据处理
	 * 
	 * @param responseData
	 *            json数据
	 */
	public void handleVersionResponse(JSONObject responseData) {

		// The result code comes from HttpHelper, not from responseData; any code other than "0"
		// shows the server message and stops.
		if (!"0".equals(HttpHelper.getResultCode())) {
			// 如果是其他错误则显示消息
			showToast(HttpHelper.getResultMessage());
			return;
		}

		// A missing data object or an empty version_path offers no update; otherwise the path and
		// description go to an AppUpdater that gets the same prefs checkUpdate reads.
		JSONObject dataObject = responseData.optJSONObject("data");
		if (dataObject != null) {

			String downloadUrl = dataObject.optString("version_path");
			if (downloadUrl == null || "".equals(downloadUrl)) {
				return;
			}
			String updateMessage = dataObject.optString("version_desc");
			AppUpdater appUpdater = new AppUpdater(context, downloadUrl,
					updateMessage);
			appUpdater.setPreferences(prefs);
			appUpdater.showUpdateDialog();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Every back key-down is consumed: the first press shows a toast and records the time, and
		// a second press within 2000 ms finishes. Example: presses at 0 and 1500 ms exit, while
		// presses at 0 and 2500 ms only show the toast again. Other keys go to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this instanceof MainActivity) {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					Toast.makeText(this, R.string.click_again_to_exit,
							Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@SuppressLint("NewApi")
	private void showFragment(int index) {

		// Each transaction first hides every fragment created so far, then adds the chosen one on
		// first use or shows it again, so each fragment is created only once. An index outside 0
		// to 3 leaves every fragment hidden.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideAllFragments(ft);
		switch (index) {
		case 0:
			if (patientFragment == null) {
				patientFragment = new FgPatient();
				ft.add(R.id.fragment, patientFragment);
			} else {
				ft.show(patientFragment);
			}
			break;
		case 1:
			if (serviceFragment == null) {
				serviceFragment = new FgService();
				ft.add(R.id.fragment, serviceFragment);
			} else {
				ft.show(serviceFragment);
			}
			break;
		case 2:
			if (consultFragment == null) {
				consultFragment = new FgConsult();
				// The consult fragment must implement ResultCallback or this cast throws; from
				// this point IM messages reach it through onReceived.
				consultListener=(ResultCallback) consultFragment;
				ft.add(R.id.fragment, consultFragment);
			} else {
				ft.show(consultFragment);
			}
			break;
		case 3:
			if (userCenterFragment == null) {
				userCenterFragment = new FgUsercenter();
				ft.add(R.id.fragment, userCenterFragment);
			} else {
				ft.show(userCenterFragment);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}

	@SuppressLint("NewApi")
	private void hideAllFragments(FragmentTransaction ft) {

		if (patientFragment != null) {
			ft.hide(patientFragment);
		}
		if (serviceFragment != null) {
			ft.hide(serviceFragment);
		}
		if (consultFragment != null) {
			ft.hide(consultFragment);
		}
		if (userCenterFragment != null) {
			ft.hide(userCenterFragment);
		}
	}

	@Override
	public void onClick(View v) {

		// Each tab case selects its own layout, icon and text, clears the other three, switches
		// the fragment and sets the title bar's right side: group text for patients, an icon for
		// the user center, nothing otherwise.
		switch (v.getId()) {
		case R.id.ll_patient:
			patientLayout.setSelected(true);
			patientIcon.setSelected(true);
			patientText.setSelected(true);

			serviceLayout.setSelected(false);
			serviceIcon.setSelected(false);
			serviceText.setSelected(false);

			consultLayout.setSelected(false);
			consultIcon.setSelected(false);
			consultText.setSelected(false);

			userCenterLayout.setSelected(false);
			userCenterIcon.setSelected(false);
			userCenterText.setSelected(false);

			showFragment(0);

			titleText.setText(R.string.paitent);
			rightIcon.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(R.string.group);
			break;
		case R.id.ll_service:
			patientLayout.setSelected(false);
			patientIcon.setSelected(false);
			patientText.setSelected(false);

			serviceLayout.setSelected(true);
			serviceIcon.setSelected(true);
			serviceText.setSelected(true);

			consultLayout.setSelected(false);
			consultIcon.setSelected(false);
			consultText.setSelected(false);

			userCenterLayout.setSelected(false);
			userCenterIcon.setSelected(false);
			userCenterText.setSelected(false);

			showFragment(1);

			titleText.setText(R.string.service);
			rightIcon.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			break;
		case R.id.ll_consult:
			patientLayout.setSelected(false);
			patientIcon.setSelected(false);
			patientText.setSelected(false);

			serviceLayout.setSelected(false);
			serviceIcon.setSelected(false);
			serviceText.setSelected(false);

			consultLayout.setSelected(true);
			consultIcon.setSelected(true);
			consultText.setSelected(true);

			userCenterLayout.setSelected(false);
			userCenterIcon.setSelected(false);
			userCenterText.setSelected(false);

			showFragment(2);

			titleText.setText(R.string.consult);
			rightIcon.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			break;
		case R.id.ll_usercenter:
			patientLayout.setSelected(false);
			patientIcon.setSelected(false);
			patientText.setSelected(false);

			serviceLayout.setSelected(false);
			serviceIcon.setSelected(false);
			serviceText.setSelected(false);

			consultLayout.setSelected(false);
			consultIcon.setSelected(false);
			consultText.setSelected(false);

			userCenterLayout.setSelected(true);
			userCenterIcon.setSelected(true);
			userCenterText.setSelected(true);

			showFragment(3);

			titleText.setText(R.string.usercenter);

			rightIcon.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			break;
		case R.id.tv_title:
			Intent intent = new Intent(this, LockScreenMainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
