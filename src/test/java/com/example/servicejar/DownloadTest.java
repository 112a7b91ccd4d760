/*
 * Checks the APK download path: CoreService turns ACTION_DOWNLOAD_APK intents into DownloadManager
 * requests whose file names end with the temp flag, and completion renames the file without that
 * flag, after which DownloadHelper and DownloadManagerHelper tell downloaded packages from ones
 * still loading. The second test checks that temp names built for each prefix parse back to the
 * package name, with or without the flag.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.DownloadManagerHelper;

import java.io.File;

import org.junit.Test;

public class DownloadTest extends AppTestBase {
	/**
	 * The extras give the URL, the DownloadManager title and the file name inside the download
	 * folder, as the destination check below shows.
	 */
	private Intent downloadIntent(String url, String title, String destName) {
		return new Intent(app, CoreService.class).setAction(CoreService.ACTION_DOWNLOAD_APK)
				.putExtra("download_url", url).putExtra("title_name", title).putExtra("dest_name", destName);
	}

	@Test
	public void coreServiceDownloadsAndCompletionDropsTheTempFlag() throws Exception {
		app.startService(downloadIntent("http://ads.example/apk/one.apk", "One", "com.demo.one_push.apk.brtemp"));
		app.startService(downloadIntent("http://ads.example/apk/two.apk", "Two", "com.demo.two_softtop.apk.brtemp"));
		// Both intents are queued first, so runServices handles them in order and the shadow
		// numbers their requests 0 and 1.
		runServices();
		assertEquals("One", shadowOf(download(0)).getTitle());
		assertEquals(new File(downloadDir, "com.demo.one_push.apk.brtemp").getPath(),
				shadowOf(download(0)).getDestination().getPath());
		assertEquals("Two", shadowOf(download(1)).getTitle());
		assertEquals(2, DownloadHelper.getDownloadingApks(app).size());

		// Only the first download finishes; the second stays in flight, so each helper must tell
		// the two apart by package name.
		finishDownload(0, new byte[] { 1, 2, 3 });
		assertTrue(new File(downloadDir, "com.demo.one_push.apk").isFile());
		assertFalse(new File(downloadDir, "com.demo.one_push.apk.brtemp").exists());
		assertTrue(DownloadHelper.hasApkDownloaded(app, "com.demo.one"));
		assertFalse(DownloadHelper.hasApkDownloaded(app, "com.demo.two"));
		assertNull(DownloadHelper.getLoaddingFileByPackName(app, "com.demo.one"));
		assertEquals("Two", DownloadManagerHelper.getLoaddingFileByPackName(app, "com.demo.two").getTitle());
		// One file, the renamed first APK, counts as downloaded; nothing was written for the
		// second download.
		assertEquals(1, DownloadHelper.getAllDownloadedApks().length);
	}

	@Test
	public void tempNamesParseBackToThePackageForEveryPrefix() {
		// The empty prefix is included so that names without a source tag must parse too.
		for (String prefix : new String[] { "_push", "_gametop", "_softtop", "" }) {
			String temp = DownloadHelper.makeDownloadFileTempName(prefix, "com.demo.app");
			assertEquals("com.demo.app" + prefix + ".apk" + MainActivity.TEMP_FLAG, temp);
			assertEquals("com.demo.app", DownloadHelper.parsePackageName("/sd/" + temp));
			// Parsing must also work after completion strips the flag, since finished files carry
			// the plain name.
			assertEquals("com.demo.app", DownloadHelper.parsePackageName("/sd/" + temp.replace(MainActivity.TEMP_FLAG, "")));
		}
	}
}
