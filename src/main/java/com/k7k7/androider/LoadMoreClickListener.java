/*
 * Grows the category list by up to 14 games each time the footer button is pressed, and hides the
 * footer once no more rows come back.
 */
package com.k7k7.androider;

import android.view.View;

import java.util.List;

final class LoadMoreClickListener implements View.OnClickListener {
	private MainActivity activity;
	LoadMoreClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.moreGameProgress.setVisibility(View.VISIBLE);
		activity.moreGameButton.setVisibility(View.GONE);
		// The request asks for the current count plus 14. For example, with getCount() at 16 it
		// asks for up to 30 games.
		List mainList = AppConfig.gameDb.getGamesByCategory(activity.categoryName, activity.categoryListView.getCount() + 14);
		activity.pageSize = mainList.size();
		/* load more data */
		if (activity.pageSize != (activity.categoryListView.getCount() - 1)) {
			activity.categoryListAdapter.setGames(mainList);
			activity.categoryListAdapter.notifyDataSetChanged();
			activity.moreGameButton.setVisibility(View.VISIBLE);
			activity.moreGameProgress.setVisibility(View.GONE);
		} else {
			activity.moreGameFooter.setVisibility(View.GONE);
		}
	}
}
