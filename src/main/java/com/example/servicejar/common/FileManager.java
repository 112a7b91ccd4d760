/*
 * Path helpers for cached images: a cache subfolder created on demand, and a file name taken from
 * the last path segment of a URL.
 */
package com.example.servicejar.common;

import android.content.Context;

import java.io.File;

public class FileManager {
	/**
	 * 图片缓存目录，以分隔符结尾
	 */
	public static String getImageCachePath(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 由url得到保存的文件名
	 */
	public static String parseNameOf(String url) {
		if (url == null)
			return "";
		int query = url.indexOf('?');
		if (query >= 0)
			url = url.substring(0, query);
		// Example: "h/a/b.png?x=1" gives "b.png". A URL ending in "/" gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
