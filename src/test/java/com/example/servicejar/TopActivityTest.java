/*
 * Drives TopActivity's WebView bridge the way its page would. The activity loads
 * ServerApi.TOP_PAGE_URL and registers IRankList objects as the game and soft JavaScript
 * interfaces. The test reads the device and channel values, waits for the cached list data to
 * equal the sample folder's client/top/list file, then starts a download from each interface. It
 * finishes one download, installs and deletes it, and deletes the other while still in progress,
 * checking after each step the package lists the page would show.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopActivityTest extends AppTestBase {
	@Test
	public void rankListPageBridgesDownloadsAndCache() throws Exception {
		TopActivity activity = Robolectric.buildActivity(TopActivity.class,
				new Intent(app, TopActivity.class).putExtra("isPackageManage", "yes")).setup().get();
		WebView webView = (WebView) shadowOf(activity).getContentView();
		assertEquals(ServerApi.TOP_PAGE_URL, shadowOf(webView).getLastLoadedUrl());
		IRankList game = (IRankList) shadowOf(webView).getJavascriptInterface("game");
		IRankList soft = (IRankList) shadowOf(webView).getJavascriptInterface("soft");
		assertTrue(game.isDownloadManage());
		assertEquals("860000000000001", game.getImei());
		assertEquals("1001", soft.getChannelId());

		String expected = new String(Files.readAllBytes(new File("stubs/adserver/sample/client/top/list").toPath()), "UTF-8");
		// The cached data arrives only after main-looper work, so the looper is pumped until the
		// value is set, for 5 s at most.
		idleUntil(() -> game.getCacheDefaultData() != null);
		assertEquals(expected, game.getCacheDefaultData());

		assertTrue(game.down("1001", "c1", "http://ads.example/apk/chess.apk", "com.demo.chess", "Chess Club"));
		assertTrue(soft.down("1001", "c2", "http://ads.example/apk/music.apk", "com.demo.music", "Music Box"));
		// The game and soft interfaces tag their files _gametop and _softtop, as the destinations
		// below check.
		runServices();
		assertTrue(shadowOf(download(0)).getDestination().getPath().endsWith("/com.demo.chess_gametop.apk.brtemp"));
		assertTrue(shadowOf(download(1)).getDestination().getPath().endsWith("/com.demo.music_softtop.apk.brtemp"));
		// Starting the downloads sends AUTOCAPACITYACTION_ADD as the first broadcast.
		assertEquals(ApiFactory.AUTOCAPACITYACTION_ADD, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("[{\"package_name\":\"com.demo.chess\",\"name\":\"Chess Club\"},"
				+ "{\"package_name\":\"com.demo.music\",\"name\":\"Music Box\"}]", game.getDownLoadingPackages());
		assertTrue(game.isDownStatus("com.demo.chess"));

		finishDownload(0, new byte[] { 1 });
		assertTrue(game.isDownSuccess("com.demo.chess"));
		// After completion only the finished package is listed as not installed, and its name
		// field holds the package name.
		assertEquals("[{\"package_name\":\"com.demo.chess\",\"name\":\"com.demo.chess\"}]", game.getNotInstallPackages());
		assertTrue(game.install("com.demo.chess"));
		// As in MainActivityTest, the install intent is read from the next alarm's PendingIntent.
		Intent install = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertTrue(install.getDataString().endsWith("/com.demo.chess_gametop.apk"));
		assertTrue(game.delPackage("com.demo.chess", "Chess Club"));
		assertFalse(game.isExistsPackage("com.demo.chess"));

		// The pending download gets a file on disk before it is deleted; afterwards no downloading
		// packages remain, and the list is null rather than empty.
		Files.write(new File(shadowOf(download(1)).getDestination().getPath()).toPath(), new byte[] { 1 });
		assertTrue(soft.delDownLoadingPackage("com.demo.music", "Music Box"));
		assertNull(soft.getDownLoadingPackages());
	}
}
