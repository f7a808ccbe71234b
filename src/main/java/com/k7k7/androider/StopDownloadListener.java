/*
 * Stops the detail page's running download: the task is taken out of the activity's map and
 * cancelled, and the buttons revert to download; with no task for that id, nothing changes.
 */
package com.k7k7.androider;

import android.view.View;

final class StopDownloadListener implements View.OnClickListener {
	private MainActivity activity;
	StopDownloadListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.downloadTasks.get(activity.currentGameId) != null) {
			SwfDownloadTask task = (SwfDownloadTask) activity.downloadTasks.remove(activity.currentGameId);
			task.cancel();
			activity.downloadBg.setVisibility(View.INVISIBLE);
			activity.downloadButton.setVisibility(View.VISIBLE);
			activity.stopButton.setVisibility(View.GONE);
		}
	}
}
