/*
 * Runnable that downloads the file at a URL into Download/Fenbelia.apk under the external storage
 * root and reports through a Handler. The message's what field carries a rising whole percentage
 * while bytes arrive, -1 after any failure, or -2 once the file is written and closed. Run it on a
 * background thread; the Handler's looper decides which thread receives the messages.
 */
package com.fenbelia.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载安装包到 Download/Fenbelia.apk，向 Handler 发送进度（百分比），失败 -1，完成 -2 */
public class DownFileThread implements Runnable {

	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_COMPLETE = -2;
	private Handler mHandler;
	private String mUrl;

	public DownFileThread(Handler handler, String url) {
		this.mHandler = handler;
		this.mUrl = url;
	}

	@Override
	public void run() {
		File file = new File(SystemUtil.getRootFilePath() + "Download/Fenbelia.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			// A non-200 reply is turned into an IOException so it takes the same path as other
			// failures and sends -1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; progress then stays 0, so
			// no percentage is posted and only the final -2 arrives.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Example: total 3,000,000 and done 750,000 gives 75. Long arithmetic keeps done *
				// 100 from overflowing int on large files.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				// A message goes out only when the whole percentage grows, not for every 8 KB
				// read.
				if (progress > last) {
					last = progress;
					mHandler.sendEmptyMessage(progress);
				}
			}
			// The output is closed before -2 is sent, so the file is complete on disk when the
			// receiver acts on it.
			out.close();
			in.close();
			mHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		} finally {
			// The failure path reaches here with streams still open. The connection is released
			// whether the download succeeded or not.
			try {
				if (out != null) {
					out.close();
				}
			} catch (java.io.IOException ignored) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (java.io.IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
