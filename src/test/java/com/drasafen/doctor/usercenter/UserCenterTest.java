/*
 * Signs in, writes a head image to external storage and opens the user-center tab, then checks the
 * doctor's name and photo. Next it clicks five views in turn and matches each started intent to
 * its screen by index. It builds DoctorIntro from the last intent to check the title and skills,
 * and finally logs out.
 */
package com.drasafen.doctor.usercenter;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.MainActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.login.SignIn;
import com.drasafen.doctor.net.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The user-center tab, MainActivity's 4th tab. */
public class UserCenterTest extends AppTest {

	@Test
	public void userCenterShowsDoctorOpensScreensAndLogsOut() throws Exception {
		signIn();
		// A 240x240 PNG is placed at doctor/head/1.png before MainActivity starts, so the
		// 200-pixel width asserted below comes from resizing that file.
		File head = new File(Environment.getExternalStorageDirectory(), "doctor/head/1.png");
		head.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", head);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.ll_usercenter).performClick();
		idle();
		assertEquals("张医生", ((TextView) main.findViewById(R.id.tv_dr_name)).getText().toString());
		ImageView photo = main.findViewById(R.id.civ_dr_photo);
		assertEquals(200, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// views and screens are parallel arrays: a click on views[i] must start screens[i]. After
		// the loop, next holds the DoctorIntro intent used for the build that follows.
		int[] views = {R.id.tv_notify, R.id.tv_evaluation, R.id.iv_title_right, R.id.civ_dr_photo, R.id.tv_docotr_instruct};
		Class<?>[] screens = {NotifyActivity.class, EvaluateManager.class, Setting.class, UserInfoManage.class, DoctorIntro.class};
		Intent next = null;
		for (int i = 0; i < views.length; i++) {
			main.findViewById(views[i]).performClick();
			next = started(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		DoctorIntro intro = Robolectric.buildActivity(DoctorIntro.class, next).setup().get();
		assertEquals("主任医师", ((TextView) intro.findViewById(R.id.tv_dr_title)).getText().toString());
		assertEquals("高血压、冠心病、心力衰竭", ((TextView) intro.findViewById(R.id.tv_dr_skill)).getText().toString());

		main.findViewById(R.id.btn_logout).performClick();
		// Logout must clear the stored login as well as start SignIn and finish the main screen.
		assertNull(UserSession.loadLoginInfo(main));
		assertEquals(SignIn.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
