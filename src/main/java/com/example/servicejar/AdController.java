/*
 * Keeps one process-wide DaoMaster over "servicejar.db" and downloads images on a background
 * thread. getDaoMaster is synchronized so concurrent callers share one open database.
 * loadImgAndSave writes to a ".tmp" sibling and renames it only after the copy ends, so readers of
 * path never see a half-written image.
 */
package com.example.servicejar;

import android.content.Context;

import com.example.servicejar.common.dao.greendao.DaoMaster;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdController {
	private static Context sContext;
	private static DaoMaster sDaoMaster;

	/**
	 * 应用数据库上唯一的DaoMaster
	 */
	public static synchronized DaoMaster getDaoMaster(Context context) {
		Context app = context.getApplicationContext();
		// Reopens when no master exists yet or a different application context arrives. The old
		// database is closed first, so only one connection stays open.
		if (sDaoMaster == null || sContext != app) {
			if (sDaoMaster != null)
				sDaoMaster.getDatabase().close();
			sContext = app;
			sDaoMaster = new DaoMaster(new DaoMaster.OpenHelper(app, "servicejar.db", null).getWritableDatabase());
		}
		return sDaoMaster;
	}

	/**
	 * 在后台下载图片并保存到path
	 */
	public static void loadImgAndSave(final String url, final String path) {
		new Thread() {
			@Override
			public void run() {
				File tmp = new File(path + ".tmp");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					out.close();
					in.close();
					// The target path appears only through this rename; on an IOException the
					// catch deletes the partial temp file instead.
					tmp.renameTo(new File(path));
				} catch (IOException e) {
					SLog.e("AdController", "loadImgAndSave failed: " + url + " " + e);
					tmp.delete();
				}
			}
		}.start();
	}
}
