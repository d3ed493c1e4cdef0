/*
 * Handler that turns download messages into updates of a DownloadNotification: the what field
 * carries either a result code or, for any other value, the progress passed to
 * changeProgressStatus.
 */
package com.fenbelia.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class DownloadFileHandler extends Handler {
	private Context context;
	// 下载结果消息码，其余 what 值为下载进度
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_COMPLETE = -2;

	// 下载程序文件部分------------------------
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	public DownloadFileHandler(Context context) {
		this.context = context;
	}

	DownloadNotification myNotification;
	DownFileThread downFileThread;
	String filePathString;

	/**
	 * myNotification is never assigned here, so it must be set before the first message arrives,
	 * or handleMessage throws NullPointerException.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DOWNLOAD_COMPLETE:

			myNotification.changeNotificationText("下载完成，请点击安装！");
			break;
		case DOWNLOAD_FAIL:
			myNotification.changeNotificationText("文件下载失败！");
			break;
		default:
			// Any what other than -1 or -2 counts as progress, so a progress value can never equal
			// those codes.
			myNotification.changeProgressStatus(msg.what);

			break;
		}
	}
}
