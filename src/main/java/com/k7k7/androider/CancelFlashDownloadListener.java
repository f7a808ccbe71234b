/*
 * Dialog button handler that cancels the Flash player download task it was given; which button was
 * pressed is ignored.
 */
package com.k7k7.androider;

import android.content.DialogInterface;

final class CancelFlashDownloadListener implements DialogInterface.OnClickListener {
	private FlashPlayerDownloadTask target;
	CancelFlashDownloadListener(FlashPlayerDownloadTask task) {
		target = task;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		target.cancel();
	}
}
