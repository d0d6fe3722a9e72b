package com.drasafen.doctor.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.drasafen.doctor.R;
import com.drasafen.doctor.data.Constants.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version: "update" downloads the file at url with a progress bar and starts its
 * install; "later" stores update_later and update_later_click_time in the preferences given.
 */
public class AppUpdater {

	private final Context context;
	private final String url;
	private final String message;
	private SharedPreferences preferences;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AlertDialog progressDialog;
	private ProgressBar progressBar;

	public AppUpdater(Context context, String url, String message) {
		this.context = context;
		this.url = url;
		this.message = message;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.soft_update_title)
				.setMessage(message)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Setting passes no preferences; there "later" only closes the dialog.
						if (preferences != null) {
							preferences.edit().putBoolean("update_later", true)
									.putLong("update_later_click_time", System.currentTimeMillis())
									.commit();
						}
					}
				})
				.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		progressDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.soft_update_title)
				.setView(view)
				.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		File apkFile = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + StoragePaths.rootDir);
			dir.mkdirs();
			apkFile = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			final int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int len;
			int count = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				count += len;
				if (total > 0) {
					final int percent = (int) (count * 100L / total);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			apkFile = null;
		}
		final File installFile = apkFile;
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (installFile != null) {
					install(installFile);
				}
			}
		});
	}

	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
