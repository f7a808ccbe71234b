/*
 * Opens the detail view for a game tapped in the focus gallery, and logs the tap.
 */
package com.k7k7.androider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

final class FocusItemClickListener implements AdapterView.OnItemClickListener {
	private MainActivity activity;
	FocusItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Each gallery item view must be an ImageView whose tag holds the game id as a String.
		ImageView clicked = (ImageView) v;
		activity.currentGameId = (String) (clicked.getTag());
		activity.startLoadTask(activity.currentGameId);
		// The event is logged only after the load task has started.
		LogHelper.logWithContents(ActionType.CLICKFOCUS, activity.currentGameId);
	}
}
