/*
 * Long-running service driven by intent actions. The download action hands its extras to
 * GoogleDownloader, and the push action shows one ad. Any other start, including the plain start
 * from CoreControl, shows an ad and also refreshes the installation notification. registerPushAd
 * schedules the push action so the service is started again every PUSH_INTERVAL.
 */
package com.example.servicejar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.example.servicejar.push.PushManager;

/**
 * 核心服务：推送广告与下载安装包
 */
public class CoreService extends Service {
	public static final String ACTION_DOWNLOAD_APK = "com.example.servicejar.ACTION_DOWNLOAD_APK";
	public static final String ACTION_PUSH_AD = "com.example.servicejar.ACTION_PUSH_AD";
	/** 推送广告的间隔 */
	static final long PUSH_INTERVAL = AlarmManager.INTERVAL_HOUR * 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system delivers a null intent when it restarts a sticky service; the null action
		// lands in the default branch.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_DOWNLOAD_APK.equals(action)) {
			GoogleDownloader.download(this, intent.getStringExtra("download_url"),
					intent.getStringExtra("title_name"), intent.getStringExtra("dest_name"));
		} else if (ACTION_PUSH_AD.equals(action)) {
			PushManager.getInstance(this).displayAd();
		} else {
			PushManager pushManager = PushManager.getInstance(this);
			pushManager.displayAd();
			pushManager.updateInstallationNotification(this);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * 注册推送广告的闹钟
	 */
	public static void registerPushAd(Context context) {
		Intent intent = new Intent(context, CoreService.class);
		intent.setAction(ACTION_PUSH_AD);
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so a due alarm waits until the device is awake. The first
		// trigger is two hours after the call. Registering again with the same pending intent
		// replaces the earlier alarm rather than adding a second one.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + PUSH_INTERVAL, PUSH_INTERVAL, pi);
	}
}
