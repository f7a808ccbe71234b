/*
 * Started service that downloads an APK and shows progress in an ongoing notification. Each
 * onStart builds a new FileDownloadTask wired to a DownloadNotificationHandler and runs it. It
 * then posts a custom RemoteViews notification at 0/100 under notificationId. onBind returns null,
 * so the service can only be started, not bound.
 */
package com.k7k7.androider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

public class MyService extends Service {
    private int progress = 0;
    private static Context appContext;
    private FileDownloadTask downloadTask;
    private  Handler  handler;
    private  Message message;
    Notification notification;
    NotificationManager notificationManager;
    /**
     * This stays 0, so every start replaces the same notification.
     */
    static int notificationId = 0;
    RemoteViews remoteViews;

	/**
	 * Returns 10000 if AppConfig.getLatestVersionCode throws.
	 */
	private static int getVersionCode() {
		int versionCode = 10000;
		try {
			versionCode = AppConfig.getLatestVersionCode();
		} catch (Exception e) {
			Log.e("apkerr", e.toString());
		}
		return versionCode;
	}
    @Override 
    public void onCreate() { 
 	   appContext = MyService.this;
       super.onCreate(); 
	} 
    @Override 
    public void onStart(Intent intent, int startId) { 
		   message=new Message();
		   handler=new DownloadNotificationHandler(this);
		   downloadTask = new FileDownloadTask();
		   downloadTask.setHandler(handler);
		   String downapk_url = getResources().getString(R.string.downapk_url);
		   // The name is apk_name, "_", the version code and "_018.apk", so with version code 12
		   // it ends in "_12_018.apk". The task gets downapk_url followed by that name, with the
		   // name alone as the second argument.
		   String instAppName = getResources().getString(R.string.apk_name).concat("_").concat(Integer.toString(getVersionCode())).concat("_018").concat(".apk");
		   downloadTask.execute(new String[]{downapk_url.concat(instAppName),instAppName});
		  
		   remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_view);
		   PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		   notification = new Notification(android.R.drawable.stat_sys_download, "下载中...", 10000);
		   notification.contentView = remoteViews;
		   
		   remoteViews.setProgressBar(R.id.ntprogressbar, 100, 0, false);
		   remoteViews.setImageViewResource(R.id.ntImage, android.R.drawable.stat_sys_download);
		   remoteViews.setTextViewText(R.id.nttextview,"0/100");
		   
		   notification.contentIntent = pIntent;
		   // Ongoing keeps the notification from being removed by clear-all; auto cancel removes
		   // it when it is tapped.
		   notification.flags |= Notification.FLAG_ONGOING_EVENT;
		   notification.flags |= Notification.FLAG_AUTO_CANCEL;
		   notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
		   notificationManager.notify(notificationId, notification);
    } 
	@Override 
    public IBinder onBind(Intent intent) { 
         return null; 
    } 
}
