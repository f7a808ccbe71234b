/*
 * Downloads one SWF game from a URL into a file named after the game under AppConfig.rootPath.
 * Percentage progress goes to an optional ProgressBar and to the GameData. execute takes the URL
 * followed by the bare file name. setActivity and setGameInfo must come first, because
 * onPostExecute hands the result and the GameData to MainActivity.onDownloadFinished. cancel()
 * sets a flag that the read loop polls on the worker thread; after that the partial file is
 * deleted and false is returned.
 */
package com.k7k7.androider;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import com.k7k7.model.GameData;

/**
 * swf的下载
 */
public class SwfDownloadTask extends AsyncTask{
	
	private static final String TAG = "SwfGameBox%" + SwfDownloadTask.class.getSimpleName();
	private MainActivity activity;
	private int totalLength;	//总数据
	private int downloadedLength;	//已经下载的长度
	private File swfFile;	//swf文件
	private String fileName;
	private ProgressBar progressBar;
	private GameData gameInfo;	//保存下载进度
	/**
	 * Written by the UI thread and read by the worker, hence volatile.
	 */
	private volatile boolean cancelled;
	
	public SwfDownloadTask() {
		totalLength = 0;
		downloadedLength = 0;
		swfFile = null;
		progressBar = null;
		cancelled = false;
	}
	
	public final void cancel() {
		cancelled = true;
	}

	public final void setProgressBar(ProgressBar bar) {
		// A bar attached mid-download starts at the progress already saved in gameInfo, which is
		// read under AppConfig.lock.
		progressBar = bar;
		synchronized (AppConfig.lock) {
			if (progressBar != null) {
				if (gameInfo != null) {
					progressBar.setProgress(gameInfo.getProgress());
				}
			}
		}
	}
	
	public final void setGameInfo(GameData data) {
		gameInfo = data;
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadSwf((String[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);
		activity.onDownloadFinished((Boolean) result, gameInfo);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate((Float[]) values);
		if (progressBar != null) {
			Float[] progress = (Float[]) values;
			progressBar.setProgress(progress[0].intValue());
			// Progress is saved on gameInfo only while a bar is attached; this saved value is what
			// setProgressBar restores later.
			gameInfo.setProgress(progress[0].intValue());
		}
	}
	
	private Boolean downloadSwf(String... params) {
		fileName = params[1];
		String swfName = fileName.concat(".swf");
		// A name containing a path separator produces a different getName result, so such names
		// are rejected and the file cannot land outside rootPath.
		if (!new File(swfName).getName().equals(swfName)) {
			Log.e(TAG, "创建swf文件失败");
			return false;
		}
		swfFile = new File(AppConfig.rootPath, swfName);
		// Any old copy is removed so the append-mode stream in download starts from an empty file.
		if (swfFile.exists()) {
			swfFile.delete();
		}
		try {
			swfFile.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "创建swf文件失败");
			return false;
		}
		try {
			download(params[0]);
		} catch (IOException e) {
			Log.e(TAG, "文件下载失败");
			return false;
		}
		//如果是被取消的,要删除下载好的缓存
		if (cancelled) {
			swfFile.delete();
			return false;
		}
		// Only a download that ended without an IOException or a cancel is logged.
		LogHelper.logWithContents(ActionType.DOWNGAME, fileName);
		return true;
	}
	
	/**
	 * 这个方法完成真正的下载功能
	 * @param urlString
	 * @throws IOException
	 */
	private void download(String urlString) throws IOException {
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		if (!(connection instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		httpConnection.setAllowUserInteraction(true);
		httpConnection.connect();
		int i = httpConnection.getResponseCode();
		// A 206 response is accepted as well as 200; any other status becomes an IOException, and
		// downloadSwf then returns false.
		if (i != HttpURLConnection.HTTP_OK && i != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("HTTP " + i);
		}
		totalLength = httpConnection.getContentLength();	
		InputStream in = httpConnection.getInputStream();
		FileOutputStream out = new FileOutputStream(swfFile, true);
		// A length of -1 (none sent) reads on until the stream ends.
		if (totalLength > 1 || totalLength == -1) {
			while (downloadedLength != totalLength) {
				byte[] buffer;
				// Reads go in 1024-byte chunks, with the last one sized to what remains. For 2500
				// bytes, once 2048 are in, the buffer is 452 bytes, so the loop stops at exactly
				// 2500.
				if (totalLength == -1 || totalLength - downloadedLength > 1024) {
					// 创建缓冲区
					buffer = new byte[1024];
				} else {
					buffer = new byte[totalLength - downloadedLength];
				}
				i = in.read(buffer);
				if (i == -1 || cancelled) {
					break;
				}
				// 首块数据须以swf文件头(FWS/CWS)开头才写入
				if (downloadedLength != 0 || 
						(i > 3 && (buffer[0] == 0x46 || buffer[0] == 0x43) && buffer[1] == 0x57 && buffer[2] == 0x53)) {
					// Chunks before a valid header are dropped without being counted, so
					// downloadedLength stays 0 until a chunk passes the check.
					out.write(buffer, 0, i);
					downloadedLength += i;
				}
				// With 2500 bytes in total and 1024 written, (1024 + 1) / 2500 * 100 = 41.0, which
				// the bar shows as 41.
				Float[] progress = {((float) downloadedLength + 1) / totalLength * 100};
				publishProgress(progress);
			}
		}
		in.close();
		out.close();
	}

}
