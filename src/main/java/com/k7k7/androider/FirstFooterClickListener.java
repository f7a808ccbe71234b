package com.k7k7.androider;

import android.view.View;

final class FirstFooterClickListener implements View.OnClickListener {
	private MainActivity activity;
	FirstFooterClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showImageGallery(activity.pageIndex, activity.pageIndex);
		activity.selectedGameId = (String) (activity.firstFooter.getTag());
		activity.showGameDetail(activity.selectedGameId);
	}
}
