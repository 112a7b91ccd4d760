/*
 * Names APK files and finds them by package name in the shared download folder. While downloading,
 * a file is named package + source prefix + ".apk" + MainActivity.TEMP_FLAG. GoogleDownloader
 * drops the flag on success, so finished files are those ending in ".apk". parsePackageName
 * reverses this naming. The lookups use it to match files on disk, and running DownloadManager
 * tasks, to a package.
 */
package com.example.servicejar.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.example.servicejar.GoogleDownloader;
import com.example.servicejar.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件的命名与查询
 */
public class DownloadHelper {
	private static final String APK = ".apk";
	/**
	 * Source markers appended after the package name; parsePackageName strips only these.
	 */
	private static final String[] PREFIXES = { "_push", "_gametop", "_softtop" };

	/**
	 * 下载中的临时文件名：包名 + 前缀 + .apk + 临时标记
	 */
	public static String makeDownloadFileTempName(String prefix, String packageName) {
		// Example: prefix "_push" and package "com.a.b" give "com.a.b_push.apk" followed by
		// TEMP_FLAG.
		return packageName + prefix + APK + MainActivity.TEMP_FLAG;
	}

	/**
	 * 从(临时)文件名解析出包名
	 */
	public static String parsePackageName(String absFilename) {
		// Strips the parts in reverse order of makeDownloadFileTempName: the temp flag, then
		// ".apk", then the first matching prefix. Example: "com.a.b_push.apk" gives "com.a.b". A
		// name with none of these parts comes back unchanged.
		String name = new File(absFilename).getName();
		if (name.endsWith(MainActivity.TEMP_FLAG))
			name = name.substring(0, name.length() - MainActivity.TEMP_FLAG.length());
		if (name.endsWith(APK))
			name = name.substring(0, name.length() - APK.length());
		for (String prefix : PREFIXES) {
			if (name.endsWith(prefix))
				return name.substring(0, name.length() - prefix.length());
		}
		return name;
	}

	public static boolean hasApkDownloaded(Context context, String packageName) {
		return getLoadedFileByPackName(context, packageName) != null;
	}

	/**
	 * 已下载完成的该包名的安装包，没有时返回null
	 */
	public static File getLoadedFileByPackName(Context context, String packageName) {
		// Returns the first match in listFiles order, which is unspecified when several sources
		// downloaded the same package.
		for (File f : getAllDownloadedApks()) {
			if (parsePackageName(f.getName()).equals(packageName))
				return f;
		}
		return null;
	}

	/**
	 * 下载目录中已下载完成的安装包
	 */
	public static File[] getAllDownloadedApks() {
		// Keeps only regular files ending in ".apk". In-progress names carry TEMP_FLAG after
		// ".apk".
		File[] files = new File(Environment.getExternalStorageDirectory(), GoogleDownloader.tempDir)
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.isFile() && f.getName().endsWith(APK);
					}
				});
		// listFiles returns null when the folder is missing or unreadable; this turns that into an
		// empty array so callers can always iterate.
		return files == null ? new File[0] : files;
	}

	/**
	 * 该包名正在下载的文件，没有时返回null
	 */
	public static DownloadedFile getLoaddingFileByPackName(Context context, String packageName) {
		for (DownloadedFile f : getDownloadingApks(context)) {
			if (parsePackageName(f.getAbsFilename()).equals(packageName))
				return f;
		}
		return null;
	}

	/**
	 * 正在下载（运行、等待或暂停）的任务
	 */
	public static List<DownloadedFile> getDownloadingApks(Context context) {
		List<DownloadedFile> list = new ArrayList<DownloadedFile>();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// The status constants are bit flags, so the OR asks for all three states in one query.
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_PAUSED);
		Cursor cursor = manager.query(query);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// The local URI can be null before a download has a file; such rows are skipped below.
			String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			// 不是每个DownloadManager都按状态过滤，这里再筛一次
			if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED || uri == null)
				continue;
			// Keeps the title stored with the request; the path comes from the local URI.
			list.add(new DownloadedFile(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)),
					cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)), Uri.parse(uri).getPath()));
		}
		cursor.close();
		return list;
	}

	/**
	 * 已下载完成但未安装的安装包
	 */
	public static List<DownloadedFile> getPenddingInstallList(Context context) {
		List<DownloadedFile> list = new ArrayList<DownloadedFile>();
		for (File f : getAllDownloadedApks()) {
			PackageInfo info = AppUtils.getApkPackageInfo(context, f.getAbsolutePath());
			// Prefers the package name inside the APK, and falls back to the file name when the
			// archive cannot be read.
			String packageName = info != null ? info.packageName : parsePackageName(f.getName());
			// Lists only packages that are not installed. Each entry gets id -1 because it is not
			// tied to a DownloadManager task, and its title slot holds the package name.
			if (!AppUtils.hasPackage(context, packageName))
				list.add(new DownloadedFile(-1, packageName, f.getAbsolutePath()));
		}
		return list;
	}
}
