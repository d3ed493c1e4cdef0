/*
 * Decodes a downscaled Bitmap in two passes, reading only the bounds from the first stream and the
 * pixels from the second, because a bounds pass consumes its stream.
 */
package com.fenbelia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class FileUtils {

	/** 先用第一个流读尺寸，再按不超过 400 像素的比例用第二个流解码 */
	public static Bitmap getBitmapByBytes(InputStream sizeStream, InputStream decodeStream) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(sizeStream, null, options);
		// Scale doubles while the halved size is still at least 400 on either side: 1600x1200 goes
		// to 2 (800), then 4 (400), and stops at 8 (200), which gives a 400x300 bitmap.
		int scale = 1;
		while (options.outWidth / (scale * 2) >= 400 || options.outHeight / (scale * 2) >= 400) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeStream(decodeStream, null, options);
	}
}
