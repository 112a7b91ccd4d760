/*
 * Package-manager helpers used by the download code. They check whether a package is installed,
 * launch it, read an APK file's package info, and open the system installer for a file through an
 * alarm.
 */
package com.example.servicejar.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppUtils {
	/**
	 * 是否已安装该包名的应用
	 */
	public static boolean hasPackage(Context context, String packageName) {
		try {
			// Flags 0 fetch no extra details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开应用，没有启动界面时返回false
	 */
	public static boolean startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			return false;
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * 由闹钟触发安装界面
	 */
	public static void installAppByAlarm(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a second call
		// before the alarm fires replaces its file.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The trigger time is now, so the installer opens as soon as the alarm fires, waking the
		// device if needed.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
	}

	public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
		// Returns null when the file is missing or is not a readable APK; DownloadHelper then
		// falls back to the file name.
		return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	}
}
