/*
 * Dispatches integer message codes, sent by the background tasks, to UI actions on the handler's
 * looper thread. These actions show the retry dialog, start the icon, data-save and update-info
 * tasks, cycle the focus image, and launch the APK installer. Codes without a case are ignored.
 */
package com.k7k7.androider;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.k7k7.model.ImageInfo;

final class MainHandler extends Handler {
	
	private MainActivity activity;
	
	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			activity.showRetryDialog();
    		break;
    		
    	case 2:	// 下载图片
    		if(msg.obj != null) {
    			ImageInfo imageInfo = (ImageInfo) msg.obj;
    			IconLoadTask imageLoadTask = new IconLoadTask();
    			// The task gets this handler so its result comes back through handleMessage.
    			imageLoadTask.setHandler(this);
    			imageLoadTask.execute(new ImageInfo[]{imageInfo});
    		}
    		break;
		
		case 5:
			activity.refreshCurrentPage();
			break;

		case 7:
			MainActivity.showNextFocusImage(activity);
			break;

		case 12:	// 保存更新的数据
			// msg.obj is the ordered list built by VersionCheckTask, and DataUpdateTask consumes
			// it in that same order.
			List jsonStrings = (List) msg.obj;
			DataUpdateTask task = new DataUpdateTask();
			task.setActivity(activity);
			task.execute(new List[]{jsonStrings});
			break;
			
		case 728:
			activity.showUpdateNotification((ArrayList) msg.obj);
			break;

		case 8:	// 发现新版本，获取更新信息
			UpdateInfoTask updateInfoTask = new UpdateInfoTask();
			// The update-info result goes to activity.handler rather than to this instance
			// directly.
			updateInfoTask.setHandler(activity.handler);
			updateInfoTask.execute(new String[]{"http://box.arcade.example/mstatic/feed/updateInfo.json"});
			break;
		case 9:
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			// Expects the downloaded package as ArcadeBox.apk under AppConfig.rootPath and asks
			// the system installer to open it by its package MIME type.
			installIntent.setDataAndType(Uri.fromFile(new File(AppConfig.rootPath, "ArcadeBox.apk")), "application/vnd.android.package-archive");
			activity.startActivity(installIntent);
			break;
		case 10:
			Toast.makeText(activity, R.string.newApkFailed, Toast.LENGTH_SHORT).show();
			LogHelper.log(Action.APKFAILED);
			break;

		default:
			break;
		}
	}

}
