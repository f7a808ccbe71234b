package com.k7k7.androider;

import android.view.View;

final class DismissPlayerListener implements View.OnClickListener {
	private MainActivity activity;
	DismissPlayerListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.runningTasks.get(activity.selectedGameId) != null) {
			SwfDownloadTask task = (SwfDownloadTask) activity.runningTasks.remove(activity.selectedGameId);
			task.cancel();
			activity.downloadProgressView.setVisibility(View.INVISIBLE);
			activity.defaultView.setVisibility(View.VISIBLE);
			activity.progressView.setVisibility(View.GONE);
		}
	}
}
