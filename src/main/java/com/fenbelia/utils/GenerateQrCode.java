/*
 * Renders a string as a QR code Bitmap. ZXing encodes the string into a bit matrix, and each
 * module is painted black or white into an ARGB pixel array.
 */
package com.fenbelia.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class GenerateQrCode {

	private static final int SIZE = 300;

	/** 生成二维码图片 */
	public static Bitmap Create2DCode(String content) throws WriterException {
		// 300x300 is the requested size. Width and height are read back from the matrix rather
		// than assumed. Content the encoder cannot handle throws WriterException to the caller.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The pixel array is row-major, so the stride passed here equals the width.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
