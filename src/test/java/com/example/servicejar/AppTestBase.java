/*
 * Sets up, before each Robolectric test, a device the app code can run against: mounted external
 * storage, a fixed telephony device id, the download folder under external storage, a local
 * AdServer serving the sample folder, and a TraversePolicy on the PushManager instance. The server
 * is stopped after each test, which also clears the proxy properties it set. Subclasses drive the
 * app through the helpers: runServices hands queued service intents to CoreService, idleUntil
 * pumps the main looper while background work finishes, finishDownload acts out a DownloadManager
 * completion, and the rest read shadow download, package, notification and alarm state.
 */
package com.example.servicejar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.adserver.AdServer;
import com.example.servicejar.push.PushManager;
import com.example.servicejar.push.TraversePolicy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/** The device and the host's part, as the start does them, for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected AdServer server;
	protected File downloadDir;

	@Before
	public void setUpDevice() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Mounted storage is set so that code checking the external storage state finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// TopActivityTest expects getImei to return this same id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		downloadDir = new File(Environment.getExternalStorageDirectory(), GoogleDownloader.tempDir);
		// Creating the server points the JVM HTTP proxy at it, so every http URL the app opens
		// during the test reaches the sample folder or gets an ok answer.
		server = new AdServer(new File("stubs/adserver/sample"));
		// PushManager is obtained through getInstance, so the policy is set again in every test
		// before any push code runs.
		PushManager.getInstance(app).setPolicy(new TraversePolicy());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts each service that the app asked for. */
	protected void runServices() {
		// Drains the shadow's queue of started services one intent at a time, each on a fresh
		// CoreService; services started while one runs are queued too and taken in later rounds.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			Robolectric.buildService(CoreService.class, i).create().startCommand(0, 1);
	}

	/** Idles the main looper until done holds, for 5 s at most. */
	protected void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms make the 5 s cap; the loop ends early once done holds, and callers
		// assert afterwards so that a condition that never held still fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	protected DownloadManager.Request download(long id) {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
	}

	/** Download id finishes with these bytes, and DownloadManager says so. */
	protected void finishDownload(long id, byte[] content) throws IOException {
		// The bytes are written to the destination the request named before the status and
		// broadcast, so the receiver finds the file when it handles the completion.
		Files.write(new File(shadowOf(download(id)).getDestination().getPath()).toPath(), content);
		shadowOf(download(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling runs the receivers queued on the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	protected Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}
}
