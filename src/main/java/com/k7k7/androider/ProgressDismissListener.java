package com.k7k7.androider;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnClickListener {
	private FlashPlayerDownloadTask target;
	ProgressDismissListener(FlashPlayerDownloadTask task) {
		target = task;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		target.cancel();
	}
}
