/*
 * Fetches an image from a URL on a new thread and hands the decoded Bitmap to a callback on the
 * thread that called DownloadImgs, with a Handler as the bridge. Each call starts a separate
 * thread for the URL given to the constructor.
 */
package com.fenbelia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 异步获取图片帮助类
 * 
 */
public class DownloadImg {

	private String mImgPath;

	public interface callBack {
		public void setBitmap(Bitmap bitmap);
	}

	public DownloadImg(String url) {
		mImgPath = url;
	}

	public void DownloadImgs(final callBack callBack) {
		// The no-argument Handler binds to the calling thread's Looper, so DownloadImgs must be
		// called from a thread that has one, and setBitmap runs on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bitmap bmp = (Bitmap) msg.obj;
				callBack.setBitmap(bmp);

			}

		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;

				try {
					InputStream is = new URL(mImgPath).openStream();
					try {
						// decodeStream returns null for data it cannot decode, and that null is
						// still delivered to setBitmap.
						bmp = BitmapFactory.decodeStream(is);
					} finally {
						try {
							is.close();
						} catch (IOException ignored) {
						}
					}
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				} catch (Exception e) {
					// 下载失败时不回调
				}
			}
		}).start();
	}
}
