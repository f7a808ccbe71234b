package com.k7k7.androider;

import android.view.View;

final class SecondFooterClickListener implements View.OnClickListener {
	private MainActivity activity;
	SecondFooterClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showImageGallery(activity.pageIndex, activity.pageIndex);
		activity.selectedGameId = (String) (activity.secondFooter.getTag());
		activity.showGameDetail(activity.selectedGameId);
	}
}
