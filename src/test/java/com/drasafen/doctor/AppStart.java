/*
 * Starts the app the way a launcher would, without assertions. The launcher activity is looked up
 * in the manifest through PackageManager, loaded by reflection and driven to resumed by
 * Robolectric. Its decor view is then walked for visible text and rendered into a PNG with native
 * graphics.
 */
package com.drasafen.doctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start: resolves the launcher activity from the manifest, drives it to resumed, prints the
 * texts on screen and writes target/app-start.png. Run with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		// Takes the first match; if the manifest has no launcher activity, this throws
		// IndexOutOfBoundsException.
		String name = found.get(0).activityInfo.name;
		System.out.println("launcher: " + name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		// setup() drives create, start, post-create and resume, and makes the window visible
		// before the view tree is read.
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		screenshot(root, "target/app-start.png");
	}

	static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not VISIBLE, so hidden text is
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	static void screenshot(View root, String path) throws Exception {
		// EXACTLY forces a 480x800 size whatever the window's own size is; draw needs measure and
		// layout done first.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
