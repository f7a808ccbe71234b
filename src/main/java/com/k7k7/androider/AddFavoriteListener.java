package com.k7k7.androider;

import android.view.View;
import android.widget.Toast;

/**
 * Makes the game shown on the detail page a favorite, once.
 */
final class AddFavoriteListener implements View.OnClickListener {
	private MainActivity activity;
	AddFavoriteListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (!AppConfig.gameDb.isFavorite(activity.currentGameId)) {
			AppConfig.gameDb.addFavorite(activity.currentGame);
		}
		Toast.makeText(activity, "已收藏", Toast.LENGTH_SHORT).show();
	}
}
