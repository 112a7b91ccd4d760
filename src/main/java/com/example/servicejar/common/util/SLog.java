/*
 * Passes debug and error messages straight to android.util.Log under the caller's tag.
 */
package com.example.servicejar.common.util;

import android.util.Log;

/**
 * 日志输出
 */
public class SLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
