/*
 * Shared helpers for the device identifier and for storing Serializable objects in private app
 * files under a string key. saveObject and readObject pair up through the same key; TopActivity
 * uses this with TOPCACHE_KEY to keep rank-list data between launches.
 */
package com.example.servicejar;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ApiFactory {
	/** 下载时发出的广播 */
	public static final String AUTOCAPACITYACTION_ADD = "com.example.servicejar.AUTOCAPACITY_ADD";
	/** 图片加载完后发出的广播 */
	public static final String TABLE_DATA_UPDATE = "com.example.servicejar.TABLE_DATA_UPDATE";
	/** 排行榜数据的缓存名 */
	public static final String TOPCACHE_KEY = "top_cache";

	/**
	 * Returns an empty string instead of null when no identifier is available or the phone-state
	 * permission is missing, so callers can put it straight into request parameters.
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 读取以key保存的对象，没有时返回null
	 */
	public static Serializable readObject(String key, Context context) {
		try {
			// A missing file raises an IOException here, which the catch below turns into null. A
			// stored class that can no longer be found also gives null.
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
			try {
				return (Serializable) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static void saveObject(Serializable object, String key, Context context) {
		try {
			// MODE_PRIVATE replaces any earlier file under the same key; write errors are only
			// printed.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
