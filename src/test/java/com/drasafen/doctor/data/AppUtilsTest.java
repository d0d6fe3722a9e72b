/*
 * Checks the AppUtils file, image and device helpers under Robolectric. Files go under the
 * external storage root kept in sd, and test images come from red(w, h). The download test first
 * puts a head on the server through HttpClient2. It then keeps running the looper until the image
 * loader writes that head to disk.
 */
package com.drasafen.doctor.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.widget.ImageView;

import com.drasafen.doctor.AppTest;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.HttpClient2;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * NATIVE graphics mode gives bitmaps real pixel data, which the getPixel alpha and colour checks
 * and PNG compression rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest extends AppTest {

	private final String sd = Environment.getExternalStorageDirectory().getPath();

	@Test
	public void filePathFromAFileUriAndFromAnExternalStorageDocument() {
		assertEquals("/sdcard/a.jpg", AppUtils.getFilePathFromUri(context, Uri.fromFile(new File("/sdcard/a.jpg"))));

		ResolveInfo provider = new ResolveInfo();
		provider.providerInfo = new ProviderInfo();
		provider.providerInfo.authority = "com.android.externalstorage.documents";
		// Registering a provider for the external storage authority lets the document URI resolve,
		// so primary:DCIM/a.jpg maps to the storage root plus /DCIM/a.jpg.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
		Uri doc = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.jpg");
		assertEquals(sd + "/DCIM/a.jpg", AppUtils.getFilePathFromUri(context, doc));
	}

	@Test
	public void makesDirsCreatesAndCopiesFiles() throws Exception {
		String dir = sd + "/doctor/x/y";
		AppUtils.makeDirs(dir);
		File made = AppUtils.createFile(dir + "/a.txt");
		assertTrue(made.isFile());
		Files.write(made.toPath(), "病历".getBytes("UTF-8"));
		// "病历" is two characters of three UTF-8 bytes each, so a length of 6 shows createFile
		// returned the existing file without truncating it.
		assertEquals(6, AppUtils.createFile(dir + "/a.txt").length());
		// createFile gives null when the parent directory is absent, since only /doctor/x/y was
		// made.
		assertNull(AppUtils.createFile(sd + "/missing/a.txt"));
		File copy = new File(dir, "b.txt");
		AppUtils.copyFile(made, copy);
		assertEquals("病历", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
	}

	@Test
	public void cropsAndCirclesAHeadImage() {
		// The 400×300 red bitmap is cropped to 200×200 and circled with diameter 200. The corner
		// pixel (2,2) lies outside the circle and must be transparent, while the centre stays red.
		Bitmap head = AppUtils.toCircle(AppUtils.cropBitmap(red(400, 300), 200, 200), 200);
		assertEquals(200, head.getWidth());
		assertEquals(200, head.getHeight());
		assertEquals(0, Color.alpha(head.getPixel(2, 2)));
		assertEquals(Color.RED, head.getPixel(100, 100));
	}

	@Test
	public void loadImageShowsTheSavedHeadAsACircleElseTheDefault() throws Exception {
		AppUtils.makeDirs(sd + Constants.StoragePaths.headDir);
		FileOutputStream out = new FileOutputStream(sd + Constants.StoragePaths.headDir + "7.png");
		red(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView view = new ImageView(context);
		AppUtils.loadImage(view, "7", R.drawable.ic_sign_logo, 2);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// A shown width of 300, the shorter side of the 400×300 file, plus a transparent corner,
		// show the saved head is cropped square and circled.
		assertEquals(300, shown.getWidth());
		assertEquals(0, Color.alpha(shown.getPixel(2, 2)));

		// a head smaller than the crop keeps its own size
		out = new FileOutputStream(sd + Constants.StoragePaths.headDir + "9.png");
		red(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AppUtils.loadImage(view, "9", R.drawable.ic_sign_logo, 1);
		assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		AppUtils.loadImage(view, "8", R.drawable.ic_sign_logo, 2);
		// No 8.png was written, so the view falls back to the given default resource.
		assertEquals(R.drawable.ic_sign_logo, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void writeLogAppendsToTheLog() throws Exception {
		AppUtils.writeLog("first");
		AppUtils.writeLog("second");
		// Each call appends its message plus a newline to /doctor/log.txt under the storage root,
		// in call order.
		assertEquals("first\nsecond\n", new String(Files.readAllBytes(new File(sd + "/doctor/log.txt").toPath()), "UTF-8"));
	}

	@Test
	public void mobileNumberVersionAndClientId() {
		assertTrue(AppUtils.isMobileNumber("13800138000"));
		// A ten-digit number and an eleven-digit number starting with 2 are both rejected.
		assertFalse(AppUtils.isMobileNumber("1380013800"));
		assertFalse(AppUtils.isMobileNumber("23800138000"));
		assertEquals("1.0", AppUtils.getAppVersion());
		// token is cleared first so the last assertion shows getClientId stores the push client id
		// into Constants.AppConfig.token.
		Constants.AppConfig.token = null;
		String id = AppUtils.getClientId();
		assertEquals(PushManager.getInstance().getClientid(context), id);
		assertEquals(id, Constants.AppConfig.token);
	}

	/** A head image on the server is downloaded by the image loader and saved under head/ by ImageLoadListener. */
	@Test
	public void displayImageWithDirsSavesTheDownloadedHead() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red(60, 40).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The upload returns head_url, where the server now serves the 60×40 red PNG.
		String url = HttpClient2.request("doctor.head.upload", new String[]{"dr_id", "1",
				"filedata", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "filetype", "png"}).getString("head_url");
		File saved = new File(sd + Constants.StoragePaths.headDir + "42.png");
		saved.delete();
		AppUtils.displayImageWithDirs(url, context, "42");
		// a collection while it loads must not lose the throwaway view the loader keeps weakly
		System.gc();
		// Up to 250 rounds of idling the looper and sleeping 20 ms, about five seconds, for the
		// file to appear.
		for (int i = 0; i < 250 && !saved.exists(); i++) {
			idle();
			Thread.sleep(20);
		}
		Bitmap head = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(60, head.getWidth());
		assertEquals(Color.RED, head.getPixel(30, 20));
	}

	private static Bitmap red(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}
}
