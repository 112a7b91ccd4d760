/*
 * Runs the whole app under Robolectric and prints what it did. It serves ad-server responses from
 * a folder and launches MainActivity. Then it loops: it hands each requested service start to
 * CoreService, runs queued main-looper work and waits, until ten rounds pass with nothing new or
 * 300 rounds pass. Afterwards it prints started activities, queued downloads, scheduled alarms,
 * active notifications, the last toast and the server's other requests.
 */
package com.example.servicejar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.example.adserver.AdServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the host's part under Robolectric. It serves the ad-server stand-in from a folder,
 * launches MainActivity, starts the services the app asks for, idles the main looper until the
 * app's HTTP calls are answered, and prints what the app did.
 *   mvn -q test -Dtest=AppStart [-Dextra_package_name=NAME] [-Dadserver.dir=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The folder comes from the adserver.dir system property, falling back to the sample
		// folder.
		AdServer server = new AdServer(new File(System.getProperty("adserver.dir", "stubs/adserver/sample")));
		Application app = RuntimeEnvironment.getApplication();
		// Marks external storage as mounted so code that writes under the external storage
		// directory can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives getDeviceId a non-null value, so request parameters carry an identifier.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

		Intent launch = new Intent(Intent.ACTION_MAIN);
		String extra = System.getProperty("extra_package_name");
		// Passes extra_package_name through only when the system property is set, so launches
		// without it can also be run.
		if (extra != null)
			launch.putExtra("extra_package_name", extra);
		System.out.println("launch MainActivity " + describe(launch));
		Robolectric.buildActivity(MainActivity.class, launch).setup();

		ShadowApplication host = shadowOf(app);
		// quiet counts consecutive rounds with no change. The 300-round cap, with the 100 ms
		// sleep, bounds waiting to about 30 seconds plus work time.
		for (int i = 0, quiet = 0; i < 300 && quiet < 10; i++) {
			int served = server.getServed();
			boolean busy = false;
			// Drains every requested service start; busy becomes true after any one is handled.
			for (Intent service; (service = host.getNextStartedService()) != null; busy = true) {
				System.out.println("service started: " + describe(service));
				// Each start builds a new CoreService and delivers the intent once with start id
				// 1, so no instance fields carry over between starts.
				Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
			}
			// Runs posted main-thread work such as HTTP callbacks; the sleep lets background
			// threads progress before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			// A round counts as quiet only when no service started, the server answered no new
			// request, and the looper has nothing pending.
			quiet = busy || served != server.getServed() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
		// Stops the server before reporting, so the printed request list no longer changes.
		server.stop();

		for (Intent activity; (activity = host.getNextStartedActivity()) != null;)
			System.out.println("activity started: " + describe(activity));
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Reads downloads by index, from 0 up to the request count.
		for (int id = 0; id < downloads.getRequestCount(); id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			System.out.println("download enqueued: " + shadowOf(request).getTitle() + " " + shadowOf(request).getUri()
					+ " -> " + shadowOf(request).getDestination());
		}
		// Prints each alarm's trigger time, repeat interval and the intent it would send.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			System.out.println("alarm set: at " + alarm.getTriggerAtMs() + " every " + alarm.getIntervalMs() + " ms: "
					+ describe(shadowOf(alarm.operation).getSavedIntent()));
		for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
			System.out.println("notification " + n.getId() + ": " + shadowOf(n.getNotification()).getContentTitle() + " / "
					+ shadowOf(n.getNotification()).getContentText());
		if (ShadowToast.shownToastCount() > 0)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("ad server, other requests: " + server.getRequests());
	}

	/**
	 * Appends each extra as key=value after Intent.toString, which otherwise shows only that
	 * extras exist.
	 */
	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(intent.toString());
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet())
				sb.append(' ').append(key).append('=').append(extras.get(key));
		return sb.toString();
	}
}
