/*
 * Launches MainActivity with or without an extra_package_name extra and checks where it sends the
 * user. With no extra it only starts CoreService. With the partner package it steps through four
 * outcomes, each chosen by the state the previous step left: a download request, a toast while
 * that download is pending, an install of the finished APK, and finally opening the installed app.
 * With the daily-plan value it opens TimeAdActivity, whose list shows the PushAds stored in the
 * database and starts a download for the tapped one.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.dailyplan.TimeAdActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	/**
	 * Each call builds a new activity through setup, so repeated launches share only the app,
	 * DownloadManager and package state.
	 */
	private void launch(String extra) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (extra != null)
			intent.putExtra("extra_package_name", extra);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	@Test
	public void noExtraStartsTheCoreService() {
		launch(null);
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void partnerAppIsDownloadedInstalledOrOpened() throws Exception {
		launch("com.jalvaza.lewan");
		// peek leaves the intent queued, so runServices below still runs the download.
		Intent download = shadowOf(app).peekNextStartedService();
		assertEquals("http://games.example/getapk?fr=2001", download.getStringExtra("download_url"));
		assertEquals("乐玩游戏", download.getStringExtra("title_name"));
		assertEquals("lewan.apk.brtemp", download.getStringExtra("dest_name"));
		runServices();

		// The same extra again while the request is pending: the expected result is a toast and no
		// new service intent.
		launch("com.jalvaza.lewan");
		assertEquals("亲，乐玩游戏已经在下载了！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// Request 0 is the partner download started above.
		finishDownload(0, new byte[] { 1 });
		launch("com.jalvaza.lewan");
		// The install intent is found in the PendingIntent of the next scheduled alarm; it points
		// to the completed file, without the temp flag.
		Intent install = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("file://" + new File(downloadDir, "lewan.apk").getAbsolutePath(), install.getDataString());

		// The launcher entry gives the package's MAIN/LAUNCHER query an activity to resolve to;
		// install adds only a bare PackageInfo, with no activities.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.jalvaza.lewan";
		launcher.activityInfo.name = "com.jalvaza.lewan.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jalvaza.lewan"), launcher);
		install("com.jalvaza.lewan");
		launch("com.jalvaza.lewan");
		assertEquals("com.jalvaza.lewan.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dailyPlanListsStoredAdsAndDownloadsTheChosenOne() {
		launch("install_daily_play_pls");
		Intent plan = shadowOf(app).getNextStartedActivity();
		assertEquals(TimeAdActivity.class.getName(), plan.getComponent().getClassName());
		// extra_src must be 1 for this entry point; 0 is the default read back when the extra is
		// missing.
		assertEquals(1, plan.getIntExtra("extra_src", 0));

		// The ad is stored after the launch but before TimeAdActivity is built, so its list finds
		// the ad when the activity is created.
		AdController.getDaoMaster(app).newSession().getPushAdDao().insert(PushAd.newInstance(app,
				"{\"id\": 102, \"package_name\": \"com.demo.chess\", \"name\": \"Chess Club\", \"description\": \"Play\"}"));
		ListView list = (ListView) shadowOf(Robolectric.buildActivity(TimeAdActivity.class, plan).setup().get()).getContentView();
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(CoreService.ACTION_DOWNLOAD_APK, download.getAction());
		assertEquals("Chess Club", download.getStringExtra("title_name"));
		// A download started from this list gets the _push prefix in its file name.
		assertEquals("com.demo.chess_push.apk.brtemp", download.getStringExtra("dest_name"));
	}
}
