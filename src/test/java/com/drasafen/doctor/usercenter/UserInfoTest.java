/*
 * Tests photo upload on UserInfoManage, phone change on ChangePhone and password change on
 * ChangePassword. Photo tests go through pickFile, which clicks the photo, picks the file option
 * in PicDialog and feeds a Uri back as the ACTION_GET_CONTENT result. Success is checked on screen
 * and by downloading the head_url that a fresh signIn returns; failures are checked through toasts
 * and the unchanged default drawable.
 */
package com.drasafen.doctor.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.PicDialog;
import com.drasafen.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class UserInfoTest extends AppTest {

	@Test
	public void pickedFileUploadsAndShowsAsPhoto() throws Exception {
		signIn();
		UserInfoManage screen = Robolectric.buildActivity(UserInfoManage.class).setup().get();
		assertEquals("张医生", ((TextView) screen.findViewById(R.id.tv_dr_name_below_pic)).getText().toString());
		ImageView photo = screen.findViewById(R.id.iv_dr_photo_in_account_manage);
		// png(400, 320) is blue with red from x 320 to 399. The 200-pixel-wide result is expected
		// blue at x 100 and red at x 190, so the right edge of the source must survive the resize.
		pickFile(screen, Uri.fromFile(png(400, 320)));
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(100, 100));
		assertEquals(Color.RED, shown.getPixel(190, 100));

		// Signing in again returns the current record, whose head_url should point at the uploaded
		// image; the downloaded copy must be 200x200.
		String url = signIn().getString("head_url");
		try (InputStream in = new URL(url).openStream()) {
			Bitmap stored = BitmapFactory.decodeStream(in);
			assertEquals(200, stored.getWidth());
			assertEquals(200, stored.getHeight());
		}
	}

	@Test
	public void unreadableFileOrFailedUploadKeepsOldPhoto() throws Exception {
		signIn();
		UserInfoManage screen = Robolectric.buildActivity(UserInfoManage.class).setup().get();
		ImageView photo = screen.findViewById(R.id.iv_dr_photo_in_account_manage);
		// Nothing in the test backs this content Uri, so opening it fails and the unreadable-image
		// toast is expected.
		pickFile(screen, Uri.parse("content://com.example.gone/images/7"));
		assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());

		// With the server stopped the upload fails: no head file is written and the photo still
		// comes from the ic_user_photo resource.
		server.stop();
		pickFile(screen, Uri.fromFile(png(300, 300)));
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "doctor/head/1.png").exists());
		assertEquals(R.drawable.ic_user_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	/** A blue PNG of the given size, its right fifth red, in the cache dir. */
	private File png(int width, int height) throws Exception {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(java.awt.Color.BLUE);
		g.fillRect(0, 0, width, height);
		g.setColor(java.awt.Color.RED);
		// The red band starts at width - width/5 and is width/5 wide; for width 300 that is x 240
		// to 299.
		g.fillRect(width - width / 5, 0, width / 5, height);
		File png = new File(context.getCacheDir(), "picked.png");
		ImageIO.write(picture, "png", png);
		return png;
	}

	/** Taps the photo, chooses "file" in PicDialog and hands the file back as the picker's result. */
	private static void pickFile(UserInfoManage screen, Uri file) {
		screen.findViewById(R.id.iv_dr_photo_in_account_manage).performClick();
		// The instanceof check confirms that the photo click opened PicDialog before its static
		// takeFileView is clicked.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PicDialog);
		PicDialog.takeFileView.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// receiveResult hands RESULT_OK, with the Uri as data, to the request recorded above, as a
		// picker would.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
		idle();
	}

	@Test
	public void changePhoneNeedsValidNumberAndAgreement() {
		ChangePhone screen = Robolectric.buildActivity(ChangePhone.class).setup().get();
		TextView getCode = screen.findViewById(R.id.tv_get_vc);
		TextView hint = screen.findViewById(R.id.tv_vc_hint);
		((EditText) screen.findViewById(R.id.et_phone)).setText("12345");
		getCode.performClick();
		assertNotEquals(android.view.View.VISIBLE, hint.getVisibility());
		assertTrue(getCode.isClickable());

		((EditText) screen.findViewById(R.id.et_phone)).setText("13900000009");
		getCode.performClick();
		assertEquals(android.view.View.VISIBLE, hint.getVisibility());
		assertTrue(hint.getText().toString().contains("13900000009"));
		assertTrue(server.verifyCodeFor("13900000009").matches("\\d{6}"));
		idle();
		assertTrue(getCode.getText().toString().endsWith("秒"));
		assertFalse(getCode.isClickable());

		TextView finish = screen.findViewById(R.id.tv_title_right);
		// Finishing without ticking the agreement icon shows a dialog and keeps the screen open;
		// after the tick, the same click finishes it.
		finish.performClick();
		assertFalse(screen.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.iv_icon_agree).performClick();
		finish.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changePasswordMismatchClearsAndMatchCloses() {
		ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
		EditText old = screen.findViewById(R.id.et_orginpwd);
		EditText fresh = screen.findViewById(R.id.et_newpwd);
		EditText again = screen.findViewById(R.id.et_newpwd1);
		old.setText("123456");
		fresh.setText("abcdef");
		again.setText("abcdeg");
		screen.findViewById(R.id.tv_title_right).performClick();
		assertFalse(screen.isFinishing());
		// The concatenation checks all three fields at once: a mismatch must empty the old, new
		// and repeated passwords.
		assertEquals("", old.getText().toString() + fresh.getText() + again.getText());

		fresh.setText("abcdef");
		again.setText("abcdef");
		screen.findViewById(R.id.tv_title_right).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
	}
}
