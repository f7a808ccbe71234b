package com.k7k7.androider;

import android.view.View;

/**
 * The detail page's download button: starts or queues the shown game as a row's download button
 * does.
 */
final class DownloadClickListener implements View.OnClickListener {
	private MainActivity activity;
	DownloadClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startDownload(activity.currentGame);
		activity.refreshCurrentPage();
	}
}
