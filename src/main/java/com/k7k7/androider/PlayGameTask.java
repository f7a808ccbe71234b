/*
 * Builds the HTML page on a background thread and, back on the UI thread, asks the activity to
 * open it; setActivity must be called before execute.
 */
package com.k7k7.androider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Writes <rootPath>/swf_view.html embedding <id>.swf, then opens the Flash player on it.
 */
public final class PlayGameTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "SwfGameBox%" + PlayGameTask.class.getSimpleName();
	private MainActivity activity;

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the game id; the src is relative, so the page expects <id>.swf in rootPath
		// beside it.
		String html = "<html><body style=\"margin:0\"><embed src=\"" + params[0]
				+ ".swf\" type=\"application/x-shockwave-flash\" width=\"100%\" height=\"100%\"/></body></html>";
		try {
			FileOutputStream out = new FileOutputStream(new File(AppConfig.rootPath, "swf_view.html"));
			out.write(html.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean written) {
		// If the write fails the player is not opened, and the failure only reaches the log.
		if (written) {
			activity.openFlashPlayer();
		}
	}
}
