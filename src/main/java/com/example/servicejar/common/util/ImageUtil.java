/*
 * Bitmap helpers: decode a file if it exists, turn any Drawable into a Bitmap, and scale a bitmap
 * to a size given in pixels or dip.
 */
package com.example.servicejar.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ImageUtil {
	/**
	 * 读取图片文件，文件不存在时返回null
	 */
	public static Bitmap parseBitmap(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// Returns the drawable's own bitmap rather than a copy.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1
		// pixel for createBitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 缩放图片
	 * @param isDip 宽高是否以dip为单位
	 */
	public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height, boolean isDip) {
		if (isDip) {
			float density = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to the nearest pixel. At density 1.5, 48 dip gives 72 pixels, and
			// 45 dip gives 67.5 + 0.5 = 68.
			width = (int) (width * density + 0.5f);
			height = (int) (height * density + 0.5f);
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
