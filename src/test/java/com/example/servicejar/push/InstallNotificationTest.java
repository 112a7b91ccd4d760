/*
 * Checks the install reminder, notification 27, which PushManager.updateInstallationNotification
 * builds from the completed APKs in the download folder. With several uninstalled APKs it puts
 * their total size in the title and opens TopActivity's package manager on tap. With one left, the
 * tap opens that APK's installer. The notification is removed when the install_noti_enable
 * preference is false or nothing is left to install.
 */
package com.example.servicejar.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.example.servicejar.AppTestBase;
import com.example.servicejar.TopActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InstallNotificationTest extends AppTestBase {
	private Intent tap() {
		return shadowOf(notification(27).contentIntent).getSavedIntent();
	}

	private void setSwitch(boolean on) {
		app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putBoolean("install_noti_enable", on).commit();
	}

	@Test
	public void downloadedApksAreOfferedUntilInstalledOrSwitchedOff() throws Exception {
		// Created first because nothing in setup makes the folder.
		downloadDir.mkdirs();
		File one = new File(downloadDir, "com.demo.one_push.apk");
		File two = new File(downloadDir, "com.demo.two_gametop.apk");
		Files.copy(new File("target/test-apks/one.apk").toPath(), one.toPath());
		Files.copy(new File("target/test-apks/two.apk").toPath(), two.toPath());
		PushManager pushManager = PushManager.getInstance(app);

		pushManager.updateInstallationNotification(app);
		// The size is the byte total divided by 1048576, with two decimals; 1572864 bytes, for
		// instance, would read 1.50M.
		String size = String.format("%.2fM", (one.length() + two.length()) / 1048576f);
		assertEquals("2款游戏已下载，安装释放" + size + "空间", shadowOf(notification(27)).getContentTitle());
		assertEquals(TopActivity.class.getName(), tap().getComponent().getClassName());
		assertEquals("yes", tap().getStringExtra("isPackageManage"));

		install("com.demo.two");
		pushManager.updateInstallationNotification(app);
		// Once com.demo.two counts as installed only one APK remains, so the tap goes straight to
		// the package installer for that file.
		assertEquals(Intent.ACTION_VIEW, tap().getAction());
		assertEquals("file://" + one.getAbsolutePath(), tap().getDataString());
		assertEquals("application/vnd.android.package-archive", tap().getType());

		setSwitch(false);
		pushManager.updateInstallationNotification(app);
		assertNull(notification(27));

		// The switch is turned back on, so the final missing notification comes from com.demo.one
		// being installed, not from the preference.
		setSwitch(true);
		install("com.demo.one");
		pushManager.updateInstallationNotification(app);
		assertNull(notification(27));
	}
}
