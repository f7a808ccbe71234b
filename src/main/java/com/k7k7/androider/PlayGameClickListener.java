/*
 * Starts the current game if its SWF file exists under AppConfig.rootPath. If the file is missing,
 * it updates the stored flags, shows a toast and refreshes the page. Either way it then refreshes
 * the download badge.
 */
package com.k7k7.androider;

import android.view.View;
import android.widget.Toast;

import java.io.File;

final class PlayGameClickListener implements View.OnClickListener {
	private MainActivity activity;
	PlayGameClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The file name is the game id plus ".swf", for example "42.swf".
		File swfFile = new File(AppConfig.rootPath, activity.currentGameId + ".swf");
		if (swfFile.isFile() && swfFile.exists()) {
			// The stored flags are updated before the play task starts.
			AppConfig.gameDb.updateFavoriteStatus(activity.currentGameId, true, false);
			PlayGameTask viewTask = new PlayGameTask();
			viewTask.setActivity(activity);
			viewTask.execute(new String[]{activity.currentGameId});
			LogHelper.logWithContents(ActionType.OPENGAME, activity.currentGameId);
		} else {
			Toast.makeText(activity, R.string.reloadswf, Toast.LENGTH_SHORT).show();
			AppConfig.gameDb.updateFavoriteStatus(activity.currentGameId, false, false);
			// The page is refreshed so that it reflects the updated flags.
			activity.refreshCurrentPage();
		}
		// This runs on both branches.
		activity.refreshDownloadBadge();
	}
}
