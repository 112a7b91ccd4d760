/*
 * Forwards the lookup of an in-progress download by package name to DownloadHelper and returns its
 * result unchanged.
 */
package com.example.servicejar.common.util;

import android.content.Context;

public class DownloadManagerHelper {
	/**
	 * 该包名正在下载的文件，没有时返回null
	 */
	public static DownloadedFile getLoaddingFileByPackName(Context context, String packageName) {
		return DownloadHelper.getLoaddingFileByPackName(context, packageName);
	}
}
