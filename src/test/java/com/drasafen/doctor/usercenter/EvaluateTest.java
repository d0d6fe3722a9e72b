/*
 * Tests EvaluateManager, the doctor's evaluation list split into three tabs by satisfaction code,
 * and EvaluateDetail, where a reply is typed and sent. The list puts unanswered evaluations first,
 * reloads on a pull or when the screen resumes, and starts EvaluateDetail with the row's fields.
 * The detail shows ratings, locks the input once a reply is sent, reopens answered replies
 * read-only, and limits typing by a weighted length. Failures toast the network message and leave
 * the list and the reply as they were.
 */
package com.drasafen.doctor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.PullGesture;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.HttpClient2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EvaluateTest extends AppTest {

	/**
	 * Seed evaluations of doctor 1: satisfied (6) 805 陈伟 newest, 801 李娜 answered, 804 赵敏 oldest;
	 * so-so (5) 802 刘芳; unsatisfied (4) 803 王强.
	 */
	@Test
	public void managerSplitsByCodeSortsUnansweredFirstRefreshesAndOpensDetail() {
		signIn();
		EvaluateManager manager = Robolectric.buildActivity(EvaluateManager.class).setup().get();
		idle();
		PullToRefreshListView list = manager.findViewById(R.id.lv_evaluate_manage);
		assertTrue(manager.findViewById(R.id.tv_left).isSelected());
		// The left, center and right tabs hold codes 6, 5 and 4. Within a tab, unanswered rows
		// come first, here newest first, followed by answered ones.
		assertEquals("[陈伟 未回复, 赵敏 未回复, 李娜 已回复]", rows(list));
		manager.findViewById(R.id.tv_center).performClick();
		assertEquals("[刘芳 未回复]", rows(list));
		manager.findViewById(R.id.tv_right).performClick();
		assertEquals("[王强 未回复]", rows(list));

		// 805 is answered elsewhere; a pull keeps the tab and reloads it in the new order
		manager.findViewById(R.id.tv_left).performClick();
		// The reply to 805 goes straight to the server, so the screen learns of it only through
		// the pull.
		HttpClient2.request("response.doctor.add", new String[]{"eval_evaluation_id", "805", "response_content", "谢谢"});
		PullGesture.pull(list);
		idle();
		assertEquals("[赵敏 未回复, 陈伟 已回复, 李娜 已回复]", rows(list));

		// Position 2 is the second data row after the header at 0, now 805.
		list.getRefreshableView().performItemClick(null, 2, 0);
		Intent intent = shadowOf(manager).getNextStartedActivity();
		assertEquals(EvaluateDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("805", intent.getStringExtra("evaluation_id"));
		assertEquals("陈伟", intent.getStringExtra("pt_name"));
		// The extras carry the answered flag as 1, the satisfaction as the text "满意", and the
		// evaluation time as a long.
		assertEquals(1, intent.getIntExtra("eval_response_flag", -1));
		assertEquals("满意", intent.getStringExtra("pt_satisfaction_flag"));
		assertEquals(1709600000L, intent.getLongExtra("eval_time", 0));
	}

	@Test
	public void detailShowsRatingsSendsReplyAndReopensReadOnly() {
		signIn();
		ActivityController<EvaluateManager> controller = Robolectric.buildActivity(EvaluateManager.class).setup();
		EvaluateManager manager = controller.get();
		idle();
		// The center tab holds only 802, which open() starts from position 1.
		manager.findViewById(R.id.tv_center).performClick();
		EvaluateDetail detail = open(manager);
		assertEquals("刘芳", ((TextView) detail.findViewById(R.id.tv_patient_name)).getText().toString());
		assertEquals("一般", ((TextView) detail.findViewById(R.id.tv_evaluate)).getText().toString());
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_service_attitude)).getRating(), 0);
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_service_level)).getRating(), 0);
		// Each rating bar shows the score stored for it.
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.rb_service_environment)).getRating(), 0);

		EditText input = detail.findViewById(R.id.et_saywords);
		View send = detail.findViewById(R.id.tv_title_right);
		assertTrue(input.isEnabled() && send.getVisibility() == View.VISIBLE);
		input.setText("感谢反馈，已安排改进。");
		send.performClick();
		idle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// A successful reply disables both the input and the send button.
		assertFalse(input.isEnabled());
		assertFalse(send.isEnabled());

		// Pausing and resuming the manager makes it reload, so 802 now shows as answered.
		controller.pause().resume();
		idle();
		PullToRefreshListView list = manager.findViewById(R.id.lv_evaluate_manage);
		assertEquals("[刘芳 已回复]", rows(list));
		EvaluateDetail answered = open(manager);
		EditText reply = answered.findViewById(R.id.et_saywords);
		assertEquals("感谢反馈，已安排改进。", reply.getText().toString());
		assertFalse(reply.isEnabled());
		// The answered detail shows the stored reply disabled and hides send with INVISIBLE. It
		// shows the reply time as today's date in yyyy-MM-dd form.
		assertEquals(View.INVISIBLE, answered.findViewById(R.id.tv_title_right).getVisibility());
		TextView time = answered.findViewById(R.id.tv_send_time);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("回复时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), time.getText().toString());
	}

	/** 100 units: an ASCII character is half a unit, any other a whole one. */
	@Test
	public void replyStopsAtHundredUnits() {
		signIn();
		Intent intent = new Intent().putExtra("evaluation_id", "804");
		EvaluateDetail detail = Robolectric.buildActivity(EvaluateDetail.class, intent).setup().get();
		idle();
		EditText input = detail.findViewById(R.id.et_saywords);
		TextView tip = detail.findViewById(R.id.tv_limited_text_size);
		// Ten non-ASCII characters use 10 of the 100 units, leaving 90.
		type(input, "好好好好好好好好好好");
		assertEquals("还可以输入90字", tip.getText().toString());
		// Only 180 of the 250 ASCII characters fit, since 180 halves fill the remaining 90 units.
		// That makes 10 plus 180, or 190 characters.
		type(input, "a".repeat(250));
		assertEquals("好好好好好好好好好好" + "a".repeat(180), input.getText().toString());
		assertEquals("还可以输入0字", tip.getText().toString());
		// At 100 units, a further whole-unit character is dropped and the length stays 190.
		type(input, "好");
		assertEquals(190, input.getText().length());
		assertEquals(100L, detail.countWeightedLength(input.getText()));

		// a longer reply stored on the server still opens, read-only and whole
		HttpClient2.request("response.doctor.add", new String[]{"eval_evaluation_id", "804", "response_content", "b".repeat(250)});
		// With eval_response_flag 1, the detail loads the stored reply. The 250-character reply,
		// worth 125 units, shows uncut, so loaded text is not trimmed to the limit.
		intent.putExtra("eval_response_flag", 1);
		EvaluateDetail answered = Robolectric.buildActivity(EvaluateDetail.class, intent).setup().get();
		idle();
		assertEquals(250, ((EditText) answered.findViewById(R.id.et_saywords)).getText().length());
	}

	@Test
	public void failuresShowTheMessageAndKeepTheReplyEditable() {
		signIn();
		EvaluateManager manager = Robolectric.buildActivity(EvaluateManager.class).setup().get();
		idle();
		PullToRefreshListView list = manager.findViewById(R.id.lv_evaluate_manage);
		// The detail opens before the server stops, so only the pull and the send fail.
		EvaluateDetail detail = open(manager);
		server.stop();
		PullGesture.pull(list);
		idle();
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isRefreshing());
		assertEquals("[陈伟 未回复, 赵敏 未回复, 李娜 已回复]", rows(list));

		EditText input = detail.findViewById(R.id.et_saywords);
		input.setText("好的");
		// Clearing toasts makes sure the second check sees the send's own failure.
		ShadowToast.reset();
		detail.findViewById(R.id.tv_title_right).performClick();
		idle();
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// A failed send leaves the input and the send button enabled for another try.
		assertTrue(input.isEnabled() && detail.findViewById(R.id.tv_title_right).isEnabled());
	}

	/** Pastes the text at the cursor, as a keyboard commits it. */
	private static void type(EditText input, String text) {
		// The insert goes through the Editable, so the input's length rule can trim the pasted
		// text, as the 250-character case shows.
		input.getText().insert(input.getSelectionStart(), text);
	}

	private EvaluateDetail open(EvaluateManager manager) {
		PullToRefreshListView list = manager.findViewById(R.id.lv_evaluate_manage);
		// Position 1 is the first data row after the header.
		list.getRefreshableView().performItemClick(null, 1, 0);
		Intent intent = shadowOf(manager).getNextStartedActivity();
		EvaluateDetail detail = Robolectric.buildActivity(EvaluateDetail.class, intent).setup().get();
		idle();
		return detail;
	}

	/**
	 * Each data row gives its name, a space and its reply-flag text, read between the header and
	 * footer views.
	 */
	private static String rows(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		Adapter adapter = rows.getAdapter();
		StringBuilder out = new StringBuilder("[");
		for (int i = rows.getHeaderViewsCount(); i < adapter.getCount() - rows.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, rows);
			out.append(out.length() > 1 ? ", " : "")
					.append(((TextView) row.findViewById(R.id.tv_username)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_feedback_flag)).getText());
		}
		return out.append("]").toString();
	}
}
