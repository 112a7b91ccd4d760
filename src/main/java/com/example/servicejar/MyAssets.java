/*
 * Reads channel identifiers from the "channel.properties" asset and decodes bundled images. Each
 * channel getter reloads the whole file and picks one key, so a missing file or key yields an
 * empty string rather than an error.
 */
package com.example.servicejar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * assets中的渠道号与图片
 */
public class MyAssets {
	private static final String CHANNEL_FILE = "channel.properties";

	private static String readChannel(Context context, String key) {
		Properties p = new Properties();
		try {
			InputStream in = context.getAssets().open(CHANNEL_FILE);
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns "" when loading failed or the key is absent, because the Properties object stays
		// empty after an IOException.
		return p.getProperty(key, "");
	}

	public static String getChannelId(Context context) {
		return readChannel(context, "channel");
	}

	public static String getLewanChannelId(Context context) {
		return readChannel(context, "lewan");
	}

	public static String getJalvazaLauncherChannelId(Context context) {
		return readChannel(context, "launcher");
	}

	public static String getXiubizhiChannelId(Context context) {
		return readChannel(context, "xiubizhi");
	}

	/**
	 * Unlike the channel readers, a missing asset throws to the caller. decodeStream returns null
	 * for data it cannot decode.
	 */
	public static Bitmap getDrawableBitmap(Context context, String path) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
