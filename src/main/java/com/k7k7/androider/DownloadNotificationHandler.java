/*
 * Handles messages for MyService on its handler thread. Message 11 carries download progress in
 * arg1 and drives the notification's progress bar. Message 9 carries the downloaded APK File and
 * opens the package installer. Both paths end the service.
 */
package com.k7k7.androider;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class DownloadNotificationHandler extends Handler {
	private MyService service;
	DownloadNotificationHandler(MyService service) {
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 11:
				// Only 1 to 100 counts as progress. For example, arg1 = 40 sets the bar to 40 and
				// the text to "40/100". Zero, a negative value or anything over 100 removes the
				// notification and stops the service.
				if (msg.arg1 > 0 && msg.arg1 <= 100) {
					service.remoteViews.setProgressBar(R.id.ntprogressbar, 100, msg.arg1, false);
					service.remoteViews.setTextViewText(R.id.nttextview, msg.arg1 + "/100");
					service.notification.contentView = service.remoteViews;
					service.notificationManager.notify(MyService.notificationId, service.notification);
					// At exactly 100 the final state is posted and then removed straight away.
					if (msg.arg1 >= 100) {
						service.notificationManager.cancel(MyService.notificationId);
						service.stopSelf();
					}
				} else {
					service.notificationManager.cancel(MyService.notificationId);
					service.stopSelf();
				}
			break;
			case 9:
				Intent apkIntent = new Intent(Intent.ACTION_VIEW);
				// The intent is started from a Service rather than an Activity, so it needs a new
				// task.
				apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				apkIntent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				service.startActivity(apkIntent);
				service.stopSelf();
				break;
			default:
				break;
		}
	}
}
