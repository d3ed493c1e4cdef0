/*
 * Manages one download notification, always posted under id 1 and drawn from a custom RemoteViews
 * layout. showCustomizeNotification has to run first, because it creates the views and the
 * Notification that every other method changes. Each later call edits those same objects and
 * reposts them under the same id, so the system redraws the existing notification instead of
 * adding a new one.
 */
package com.fenbelia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.fenbelia.R;

/** 下载进度通知 */
public class DownloadNotification {

	private static final int NOTIFICATION_ID = 1;
	private Context mContext;
	private PendingIntent mContentIntent;
	private NotificationManager mManager;
	private Notification mNotification;
	private RemoteViews mViews;

	public DownloadNotification(Context context, PendingIntent contentIntent, int layoutId) {
		this.mContext = context;
		this.mContentIntent = contentIntent;
		this.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showCustomizeNotification(int iconId, String title, int layoutId) {
		// The layout must contain views with the ids content_view_image, tvTitle, tvTip and
		// pbNotification, because these calls address them by id.
		mViews = new RemoteViews(mContext.getPackageName(), layoutId);
		mViews.setImageViewResource(R.id.content_view_image, iconId);
		mViews.setTextViewText(R.id.tvTitle, title);
		mViews.setTextViewText(R.id.tvTip, "0%");
		mViews.setProgressBar(R.id.pbNotification, 100, 0, false);
		// setOngoing keeps the notification from being swiped away while the download runs.
		mNotification = new Notification.Builder(mContext).setSmallIcon(iconId).setTicker(title)
				.setContent(mViews).setContentIntent(mContentIntent).setOngoing(true).build();
		mManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void changeProgressStatus(int progress) {
		// The bar's maximum is 100, so progress is a percentage, such as the values DownFileThread
		// sends; the tip text shows the same number followed by %.
		mViews.setProgressBar(R.id.pbNotification, 100, progress, false);
		mViews.setTextViewText(R.id.tvTip, progress + "%");
		mManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void changeNotificationText(String text) {
		mViews.setTextViewText(R.id.tvTip, text);
		// Clearing the ongoing flag and adding auto-cancel turns the entry into a finished notice
		// that the user can dismiss and that closes when tapped.
		mNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void changeContentIntent(PendingIntent intent) {
		// The public contentIntent field is replaced on the existing notification and reposted, so
		// the next tap launches the new intent.
		mNotification.contentIntent = intent;
		mManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void removeNotification() {
		// Cancels by the shared id; the stored views remain, so a later update would post the
		// notification again.
		mManager.cancel(NOTIFICATION_ID);
	}
}
