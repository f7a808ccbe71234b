/*
 * Fetches text from urls[0] with VersionCheckTask.fetchText on a background thread and reads its
 * updateInfo array as strings; setHandler must be called before execute.
 */
package com.k7k7.androider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

/**
 * Fetches the notes of a new version: message 728 carries them as an ArrayList, 10 tells of a
 * failure.
 */
public final class UpdateInfoTask extends AsyncTask<String, Void, ArrayList> {
	private Handler handler;

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList doInBackground(String... urls) {
		try {
			JSONArray notes = new JSONObject(VersionCheckTask.fetchText(urls[0])).getJSONArray("updateInfo");
			ArrayList updates = new ArrayList();
			for (int i = 0; i < notes.length(); i++) {
				updates.add(notes.getString(i));
			}
			return updates;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList updates) {
		if (updates != null) {
			handler.sendMessage(Message.obtain(handler, 728, updates));
		} else {
			handler.sendEmptyMessage(10);
		}
	}
}
