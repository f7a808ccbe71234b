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
		StringBuilder pathBuilder = new StringBuilder(AppConfig.rootPath.concat("/"));
		File swfFile = new File(pathBuilder.toString(), new StringBuilder(String.valueOf(activity.selectedGameId))
				.append(".swf").toString());
		if (swfFile.isFile() && swfFile.exists()) {
			AppConfig.favorites.updateFavoriteStatus(activity.selectedGameId, true, false);
			ViewHtmlWriterTask viewTask = new ViewHtmlWriterTask();
			viewTask.setActivity(activity);
			viewTask.execute(new String[]{activity.selectedGameId});
			LogHelper.logWithContents(ActionType.OPENGAME, activity.selectedGameId);
		} else {
			Toast.makeText(activity, R.string.reloadswf, Toast.LENGTH_SHORT).show();
			AppConfig.favorites.updateFavoriteStatus(activity.selectedGameId, false, false);
			activity.resetGame();
		}
		activity.refreshGameList();
	}
}
