package com.k7k7.androider;

import android.view.View;

/**
 * The detail page's wait button: takes the shown game out of the download queue.
 */
final class CancelWaitListener implements View.OnClickListener {
	private MainActivity activity;
	CancelWaitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity.pendingGames.remove(activity.currentGame);
		activity.refreshCurrentPage();
	}
}
