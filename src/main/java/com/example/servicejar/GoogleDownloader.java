/*
 * Starts APK downloads through the system DownloadManager and, as a receiver, handles finished
 * downloads. download saves into the shared folder that DownloadHelper scans. onReceive looks the
 * download up by id; when it succeeded and its file ends with MainActivity.TEMP_FLAG, it renames
 * the file so the name ends in ".apk" and DownloadHelper treats it as downloaded. onReceive always
 * ends by refreshing the installation notification.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.example.servicejar.common.util.SLog;
import com.example.servicejar.push.PushManager;

import java.io.File;

/**
 * 通过系统DownloadManager下载安装包；下载完成时去掉临时标记并更新安装通知
 */
public class GoogleDownloader extends BroadcastReceiver {
	/** 外部存储下的下载目录 */
	public static final String tempDir = "/Download/SingleSpirit/";

	public static long download(Context context, String url, String title, String destName) {
		File dir = new File(Environment.getExternalStorageDirectory(), tempDir);
		// Creates the folder on first use so the destination file has a parent directory.
		dir.mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationUri(Uri.fromFile(new File(dir, destName)));
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		SLog.d("GoogleDownloader", "enqueue " + id + " " + title + " -> " + destName);
		return id;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The id is -1 when the broadcast carries none. The query then finds no matching row and
		// the rename is skipped, but the notification is still refreshed.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
					== DownloadManager.STATUS_SUCCESSFUL) {
				String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String path = uri == null ? null : Uri.parse(uri).getPath();
				// Example: "com.a.b_push.apk" followed by TEMP_FLAG becomes "com.a.b_push.apk".
				// Files without the flag are left as they are.
				if (path != null && path.endsWith(MainActivity.TEMP_FLAG)) {
					new File(path).renameTo(new File(path.substring(0, path.length() - MainActivity.TEMP_FLAG.length())));
				}
			}
			cursor.close();
		}
		// Uses the application context, which outlives this broadcast, for the PushManager
		// singleton.
		Context app = context.getApplicationContext();
		PushManager.getInstance(app).updateInstallationNotification(app);
	}
}
