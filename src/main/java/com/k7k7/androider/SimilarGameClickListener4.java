package com.k7k7.androider;

import android.view.View;

/**
 * Opens the detail page of the fourth similar game, whose id is the String tag of similarLogo4.
 */
final class SimilarGameClickListener4 implements View.OnClickListener {

	private MainActivity activity;

	SimilarGameClickListener4(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)

	{
		activity.switchPage(activity.gameInfoPage, activity.gameInfoPage);
		activity.currentGameId = (String) activity.similarLogo4.getTag();
		activity.startLoadTask(activity.currentGameId);
	}
}
