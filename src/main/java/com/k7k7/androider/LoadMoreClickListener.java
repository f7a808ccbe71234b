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
		activity.loadMoreProgress.setVisibility(View.VISIBLE);
		activity.loadMoreButton.setVisibility(View.GONE);
		List mainList = AppConfig.favorites.getGamesByCategory(activity.currentCategory, activity.listAdapter.getCount() + 14);
		activity.loadedCount = mainList.size();
		/* load more data */
		if (activity.loadedCount != (activity.listAdapter.getCount() - 1)) {
			activity.gameListAdapter.setGames(mainList);
			activity.gameListAdapter.notifyDataSetChanged();
			activity.loadMoreButton.setVisibility(View.VISIBLE);
			activity.loadMoreProgress.setVisibility(View.GONE);
		} else {
			activity.noMoreView.setVisibility(View.GONE);
		}
	}
}
