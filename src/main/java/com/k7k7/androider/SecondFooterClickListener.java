package com.k7k7.androider;

import android.view.View;

final class SecondFooterClickListener implements View.OnClickListener {
	private MainActivity activity;
	SecondFooterClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.switchPage(activity.gameInfoPage, activity.gameInfoPage);
		activity.currentGameId = (String) (activity.similarLogo3.getTag());
		activity.startLoadTask(activity.currentGameId);
	}
}
