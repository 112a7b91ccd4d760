/*
 * Runs the push-ad cycle against the sample server. CoreControl.start queues CoreService, which
 * fetches the ad list, stores it as PushAds and caches icons. It then shows an ad whose package is
 * not installed as notification 28, reports it with a stats request, and schedules ACTION_PUSH_AD
 * alarms that show the following ad. The other tests check that installed ads are skipped, that a
 * bad list is fetched only once, that nothing is fetched without a network, and how
 * PushAd.newInstance treats JSON with and without an id.
 */
package com.example.servicejar.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;

import com.example.adserver.AdServer;
import com.example.servicejar.AdController;
import com.example.servicejar.AppTestBase;
import com.example.servicejar.CoreControl;
import com.example.servicejar.CoreService;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.PushAd;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class PushTest extends AppTestBase {
	private void showsAd(final String name, String description) throws InterruptedException {
		// Waits for this ad's title, not just any notification 28, because the previous ad stays
		// posted under the same id.
		idleUntil(() -> notification(28) != null && name.equals(shadowOf(notification(28)).getContentTitle()));
		assertEquals(name, shadowOf(notification(28)).getContentTitle());
		assertEquals(description, shadowOf(notification(28)).getContentText());
	}

	private long stats(String packageName) {
		// Counts the requests the server logged as matching no file that go to the tongji path
		// with type=36 and end with this package name.
		return server.getRequests().stream()
				.filter(r -> r.startsWith("/client/spiritnotify/tongji?") && r.contains("type=36")
						&& r.endsWith("package_name=" + packageName)).count();
	}

	private void fireAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(CoreService.ACTION_PUSH_AD, shadowOf(alarm.operation).getSavedIntent().getAction());
		// Firing only sends the alarm's PendingIntent, which queues the service intent, so
		// runServices is needed to run CoreService on it.
		alarms().fireAlarm(alarm);
		runServices();
	}

	@Test
	public void pushCycleFetchesStoresShowsAndTraverses() throws Exception {
		// Installing com.demo.star keeps that package's ad from being shown, so Chess Club is the
		// first ad shown.
		install("com.demo.star");
		new CoreControl(app).start();
		runServices();
		showsAd("Chess Club", "Play chess with friends");
		idleUntil(() -> stats("com.demo.chess") == 1);
		assertEquals(1, stats("com.demo.chess"));
		assertEquals(3, AdController.getDaoMaster(app).newSession().getPushAdDao().loadAll().size());
		// hasAd must be true for a listed package and false for one the list never had.
		assertTrue(PushManager.hasAd(app, "com.demo.music"));
		assertFalse(PushManager.hasAd(app, "com.demo.none"));
		final File icon = new File(FileManager.getImageCachePath(app) + "music.png");
		// The icons are written after the ad is shown, so the test waits for the music icon file.
		idleUntil(icon::isFile);
		assertTrue(icon.isFile());

		// tapping the notification downloads the ad's app
		notification(28).contentIntent.send();
		runServices();
		assertEquals("Chess Club", shadowOf(download(0)).getTitle());
		assertTrue(shadowOf(download(0)).getDestination().getPath().endsWith("/com.demo.chess_push.apk.brtemp"));

		fireAlarm();
		showsAd("Music Box", "Listen to your songs");
		fireAlarm(); // end of the list: fetched again, first one shown again
		// A second stats request for chess shows that the refetched list's first ad was reported
		// again.
		idleUntil(() -> stats("com.demo.chess") == 2);
		showsAd("Chess Club", "Play chess with friends");

		// With push_ad_enable false the next alarm still runs the service, but notification 28 is
		// gone afterwards.
		app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putBoolean("push_ad_enable", false).commit();
		fireAlarm();
		assertNull(notification(28));
	}

	@Test
	public void installedAdsAreNotShown() throws Exception {
		install("com.demo.star");
		install("com.demo.chess");
		install("com.demo.music");
		new CoreControl(app).start();
		runServices();
		final File icon = new File(FileManager.getImageCachePath(app) + "music.png");
		idleUntil(icon::isFile);
		assertTrue(icon.isFile());
		assertNull(notification(28));
	}

	@Test
	public void aListOfBadAdsIsFetchedOnce() throws Exception {
		// A one-entry list with no id is written under a new root at the recommend path, and a
		// server on that root replaces the sample one.
		File list = new File(app.getCacheDir(), "bad/client/spiritnotify/recommend");
		list.getParentFile().mkdirs();
		Files.write(list.toPath(), "[{\"name\": \"no id\"}]".getBytes("UTF-8"));
		server.stop();
		server = new AdServer(new File(app.getCacheDir(), "bad"));
		PushManager.getInstance(app).displayAd();
		// Waiting for a second answer that never comes runs the full 5 s, long enough for any
		// repeated fetch to show in the count.
		idleUntil(() -> server.getServed() > 1);
		assertEquals(1, server.getServed());
	}

	@Test
	public void withoutNetworkNothingIsFetched() throws Exception {
		// A null active network makes the app see no connection, so displayAd must make no request
		// during the 5 s wait.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PushManager.getInstance(app).displayAd();
		idleUntil(() -> server.getServed() > 0);
		assertEquals(0, server.getServed());
	}

	@Test
	public void badAdsAreSkipped() {
		// JSON with no id gives null; an id and a package name alone are enough to make an
		// instance.
		assertNull(PushAd.newInstance(app, "{\"name\": \"no id\"}"));
		assertEquals(7, PushAd.newInstance(app, "{\"id\": 7, \"package_name\": \"p\"}").getAdId());
	}
}
