/*
 * Resizes bitmaps with filtering and takes the Bitmap out of a Drawable.
 */
package com.hj.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具
 */
public class ImgUtil {

	/**
	 * 缩放为指定宽高的新图片
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * BitmapDrawable 转 Bitmap，null 返回 null
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		// The cast is direct, so a Drawable that is not a BitmapDrawable throws
		// ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}
}
