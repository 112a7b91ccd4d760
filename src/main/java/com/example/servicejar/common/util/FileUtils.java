/*
 * Formats a byte count in mebibytes with two decimals; for example, 1310720 bytes gives "1.25M".
 */
package com.example.servicejar.common.util;

public class FileUtils {
	/**
	 * 字节数转为以M为单位的大小，如 "1.25M"
	 */
	public static String formatSizeM(long size) {
		return String.format("%.2fM", size / 1024f / 1024f);
	}
}
