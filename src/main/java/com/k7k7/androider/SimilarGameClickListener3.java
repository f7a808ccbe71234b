/*
 * Switches to the detail page, then loads the game whose id is similarLogo3's String tag, after
 * storing it as currentGameId.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Opens the detail page of the third similar game.
 */
final class SimilarGameClickListener3 implements View.OnClickListener {
	private MainActivity activity;
	SimilarGameClickListener3(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.switchPage(activity.gameInfoPage, activity.gameInfoPage);
		activity.currentGameId = (String) (activity.similarLogo3.getTag());
		activity.startLoadTask(activity.currentGameId);
	}
}
