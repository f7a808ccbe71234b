/*
 * Streams the file over HTTP on a background thread and reports through the handler from
 * setHandler, which must be set before execute. params[0] is the URL and params[1] the file name
 * under rootPath.
 */
package com.k7k7.androider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Downloads the app's new package to <rootPath>/<fileName> for MyService. It sends message 11 with
 * arg1 as the percent done, then 9 with the saved file; 11 with arg1 0 tells of a failure.
 */
public final class FileDownloadTask extends AsyncTask<String, Void, File> {
	private static final String TAG = "SwfGameBox%" + FileDownloadTask.class.getSimpleName();
	private Handler handler;

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected File doInBackground(String... params) {
		File file = new File(AppConfig.rootPath, params[1]);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(20000);
			// Any status other than 200 returns null, which onPostExecute turns into the failure
			// message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int done = 0, percent = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// A message goes out only when the whole percent rises, so at most 100 are sent;
				// the long arithmetic keeps done*100 from overflowing past about 21 MB, and an
				// unknown length sends none. Example: total 8192, after 4096 bytes percent becomes
				// 50.
				if (total > 0 && done * 100L / total > percent) {
					percent = (int) (done * 100L / total);
					handler.sendMessage(Message.obtain(handler, 11, percent, 0));
				}
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file != null) {
			handler.sendMessage(Message.obtain(handler, 9, file));
		} else {
			handler.sendMessage(Message.obtain(handler, 11, 0, 0));
		}
	}
}
