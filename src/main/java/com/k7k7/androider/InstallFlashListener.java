/*
 * Offers the Flash Player install from a dialog button. It first tries the market page, and if
 * starting that activity throws, it downloads the APK from the flashurl resource instead.
 */
package com.k7k7.androider;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InstallFlashListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	InstallFlashListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The event is logged before either install path is tried.
		LogHelper.log(ActionType.DOWNFLASHER);
		try {
			// The dialog is dismissed before the attempt, so it is gone on both paths.
			dialog.dismiss();
			activity.startActivity(new Intent().setData(Uri.parse("market://details?id=com.adobe.flashplayer")));
		} catch (Exception ex) {
			// Any exception from the market intent leads here, including when no app can handle
			// the market link.
			String url = activity.getResources().getString(R.string.flashurl);
			FlashPlayerDownloadTask task = new FlashPlayerDownloadTask();
			task.setContext(activity);
			// file name: FlashPlayer.apk
			task.execute(new String[]{url, "FlashPlayer.apk"});
		}
	}
}
