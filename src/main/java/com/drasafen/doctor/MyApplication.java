/*
 * Sets up process-wide services at startup. It keeps a static instance, creates the
 * Constants.StoragePaths.headDir directory on external storage and configures the image loader. It
 * initializes RongIM only in the main app process and the push process, and the push helper only
 * in the main one. getProcessName identifies the current process by matching its pid among the
 * running processes.
 */
package com.drasafen.doctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.data.PushHelper;
import com.drasafen.doctor.data.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;

public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		instance = this;
		initDirectories();
		initImageLoader(getApplicationContext());
		// getProcessName returns null when no running process matches the pid, and then neither
		// library is initialized.
		if ("com.drasafen.doctor".equals(getProcessName(this))
				|| "io.rong.push".equals(getProcessName(this))) {
			RongIM.init(this);
			if ("com.drasafen.doctor".equals(getProcessName(this))) {
				PushHelper.init(this);
			}
		}
	}

	public static String getProcessName(Context cxt) {
		
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	private void initDirectories() {
		
		AppUtils.makeDirs(Environment.getExternalStorageDirectory()
				.getPath() + Constants.StoragePaths.headDir);
	}

	public static void initImageLoader(Context context) {

		// Workers run at NORM_PRIORITY - 2, which is 3. The disk cache holds 20 * 1024 * 1024 =
		// 20,971,520 bytes under MD5 file names, and LIFO serves the newest requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(20 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

	}
}
