/*
 * Checks MainActivity after the seed doctor signs in. Each main() builds a new resumed activity
 * through a controller and keeps that controller so later steps can pause and resume it. It then
 * idles the main looper so results posted back from background work are applied before any
 * assertion. The tests read the screen's fields, the shown dialogs and toasts, and the stored
 * preferences that decide whether the lead page and the update offer appear on a later start.
 */
package com.drasafen.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drasafen.doctor.net.UserSession;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: tabs, back, lead page, update offer, unread dot, lock screen. */
public class MainActivityTest extends AppTest {

	/**
	 * Replaced by each main() call, so pause and resume act on the latest activity.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity main() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	private static String shownFragment(MainActivity main) {
		StringBuilder shown = new StringBuilder();
		// Joins the names of all visible fragments. One visible fragment gives its own name and
		// none gives an empty string, so an exact match also proves no second fragment is visible.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f.isVisible()) {
				shown.append(f.getClass().getSimpleName());
			}
		}
		return shown.toString();
	}

	@Test
	public void tabsSwitchFragmentTitleAndRightControl() {
		signIn();
		MainActivity main = main();
		TextView title = main.titleText;
		assertEquals("FgPatient", shownFragment(main));
		assertEquals("患者", title.getText().toString());
		assertEquals("分组", main.rightText.getText().toString());
		int[] tabs = { R.id.ll_service, R.id.ll_consult, R.id.ll_usercenter, R.id.ll_patient };
		// Visibility values are View constants: 0 is VISIBLE and 8 is GONE. The service tab, for
		// example, hides both the right text and the right icon.
		String[] expected = { "FgService 服务 text:8 icon:8", "FgConsult 咨询 text:8 icon:8",
				"FgUsercenter 我的 text:8 icon:0", "FgPatient 患者 text:0 icon:8" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(expected[i], shownFragment(main) + " " + title.getText() + " text:"
					+ main.rightText.getVisibility() + " icon:" + main.rightIcon.getVisibility());
			assertTrue(main.findViewById(tabs[i]).isSelected());
		}
	}

	@Test
	public void backTwiceExits() {
		signIn();
		MainActivity main = main();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void leadPageDialogShowsOnLaterStartThenCloses() throws Exception {
		signIn();
		main();
		// The first start shows no lead page; the second main() below does.
		assertNull(leadPageDialog());
		MainActivity second = main();
		LeadPageDialog dialog = leadPageDialog();
		assertNotNull(dialog);
		// Waits up to 10 seconds of real time, idling the looper every 50 ms so the dialog's own
		// dismissal can run and clear leadPageDialog.
		long end = System.currentTimeMillis() + 10000;
		while (second.leadPageDialog != null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertNull(second.leadPageDialog);
		assertFalse(dialog.isShowing());
	}

	private static LeadPageDialog leadPageDialog() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LeadPageDialog) {
				return (LeadPageDialog) d;
			}
		}
		return null;
	}

	@Test
	public void newerVersionOffersUpdateAndLaterSilencesFor24Hours() throws Exception {
		signIn();
		// The newest version (the server's 2.0) gets no offer.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// Changes the version in the package data the app reads; matching the server's 2.0 means
		// no alert dialog.
		info.versionName = "2.0";
		main();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		info.versionName = "1.0";

		main();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("1. 新增患者分组管理"));
		// The negative button is the later choice: it closes the offer and sets update_later.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing());
		SharedPreferences prefs = context.getSharedPreferences("is_do_update", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("update_later", false));

		main();
		// The latest alert dialog is still the old one, so no new offer was shown within the
		// 24-hour window.
		assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());

		// Backdates the later click by 25 hours, past the 24-hour window; commit writes it
		// synchronously before the next start.
		prefs.edit().putLong("update_later_click_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		main();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(prefs.getBoolean("update_later", true));
	}

	@Test
	public void imConnectionSetsUnreadDot() throws Exception {
		signIn();
		MainActivity main = main();
		View dot = main.findViewById(R.id.iv_message_consult_warn_dot);
		assertEquals(View.INVISIBLE, dot.getVisibility());
		try {
			RongIM.getInstance().deliverMessage("pt_main_test");
			controller.pause().resume();
			assertEquals(View.VISIBLE, dot.getVisibility());
		} finally {
			// This is in finally so the conversation is opened even when the assertion fails;
			// after the next resume the dot is hidden again.
			RongIM.getInstance().startPrivateChat(context, "pt_main_test", "");
		}
		controller.pause().resume();
		assertEquals(View.INVISIBLE, dot.getVisibility());

		// A session without an IM account cannot connect: the error's message is shown.
		JSONObject doctor = UserSession.loadLoginInfo(context);
		// Without im_account the connection cannot be made, and the error message reaches a toast
		// on the next start.
		doctor.remove("im_account");
		UserSession.saveLoginInfo(context, doctor);
		main();
		assertEquals("IM账号为空，无法连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleTapOpensLockScreen() {
		signIn();
		MainActivity main = main();
		main.titleText.performClick();
		assertEquals(LockScreenMainActivity.class.getName(), started(main).getComponent().getClassName());
	}
}
