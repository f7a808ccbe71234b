/*
 * Switches to the detail page, then takes similarLogo1's tag as the current game id and starts
 * loading that game; the tag must be a String.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Opens the detail page of the first similar game.
 */
final class SimilarGameClickListener1 implements View.OnClickListener {
	private MainActivity activity;
	SimilarGameClickListener1(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.switchPage(activity.gameInfoPage, activity.gameInfoPage);
		activity.currentGameId = (String) (activity.similarLogo1.getTag());
		activity.startLoadTask(activity.currentGameId);
	}
}
