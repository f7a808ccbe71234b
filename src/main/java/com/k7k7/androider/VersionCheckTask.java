/*
 * Compares server version numbers with the local ones passed to execute and fetches only the feed
 * files that are newer, then passes them to the handler. The six Long parameters are, in order,
 * the APK, focus image, recommend list, game list, hot words and welcome image versions. On
 * success, onPostExecute first sends code 2 for the welcome image if one was fetched, then code 12
 * with the texts for DataUpdateTask. On failure it sends code 1. setActivity and setHandler must
 * be called before execute; the only thing persisted here is the welcome image flag.
 */
package com.k7k7.androider;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.k7k7.model.ImageInfo;

public class VersionCheckTask extends AsyncTask{
	
	private static final String TAG = "SwfGameBox%" + VersionCheckTask.class.getSimpleName();
	private Handler handler;
	private MainActivity activity;
	private SharedPreferences preferences;
	/**
	 * Static, and rebuilt from the base_url string on every run.
	 */
	private static String baseUrl = null;
	private String versionJson, focusImgJson, recommendJson, gameListJson, hotWordsJson, welImgJson;
	private JSONObject versionObject;
	private long remoteApkVersion, remoteFocusImgVersion, remoteRecommendVersion, remoteGameListVersion, remoteHotWordsVersion, remoteWelImgVersion;
	/**
	 * These are raised to the remote values when a section is fetched, but only inside this task;
	 * the stored versions change in DataUpdateTask.
	 */
	private long localApkVersion, localFocusImgVersion, localRecommendVersion, localGameListVersion, localHotWordsVersion, localWelImgVersion;
	
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("BoxDataControl", Context.MODE_PRIVATE);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return checkVersions((Long[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);
		if ((Boolean) result) {	//Execute successfully
			Message message = new Message();
			// The order of these five entries is the contract with DataUpdateTask, which removes
			// the first one and reads the rest by index.
			List list = new ArrayList();
			list.add(versionJson);
			list.add(focusImgJson);
			list.add(recommendJson);
			list.add(gameListJson);
			list.add(hotWordsJson);
			if (welImgJson != null) {
	    		ImageInfo imageInfo = new ImageInfo();
	    		try {
					// A parse failure is only printed, and the ImageInfo is still sent with
					// whatever fields had been set by then.
					JSONObject o = new JSONObject(welImgJson);
					imageInfo.name = "welImg";
					imageInfo.imageUrl = o.getString("welImg_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		Message msg = new Message();
	    		msg.what = 2;
	    		msg.obj = imageInfo;
	    		handler.sendMessage(msg);
			}
			message.obj = list;
			message.what = 12;
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Sections that are not fetched must stay null, which DataUpdateTask reads as no change.
		focusImgJson = null;
		recommendJson = null;
		gameListJson = null;
		hotWordsJson = null;
		welImgJson = null;
	}
	
	private Boolean checkVersions(Long... params) {
		Boolean valid = true;
		localApkVersion = params[0];
		localFocusImgVersion = params[1];
		localRecommendVersion = params[2];
		localGameListVersion = params[3];
		localHotWordsVersion = params[4];
		localWelImgVersion = params[5];
		baseUrl = activity.getResources().getString(R.string.base_url).concat("/mstatic/feed/");
		// If the version file cannot be fetched, nothing else is fetched and the run fails.
		versionJson = fetchText(baseUrl.concat("version_control.json"));
		if (versionJson != null) {
			try {
				versionObject = new JSONObject(versionJson);
				remoteApkVersion = versionObject.getLong("apk");
				remoteFocusImgVersion = versionObject.getLong("focusimg_version");
				remoteRecommendVersion = versionObject.getLong("recommendlist_version");
				remoteGameListVersion = versionObject.getLong("gamelist_version");
				remoteHotWordsVersion = versionObject.getLong("hotwords_version");
				// The welcome image key name comes from AppConfig.welcomeImageSource; like the
				// other keys it must be present, or the run fails.
				remoteWelImgVersion = versionObject.getLong(AppConfig.welcomeImageSource);
				if (remoteApkVersion > localApkVersion) {
					// Sent from the worker thread as soon as a newer APK is seen, before any data
					// section is fetched.
					handler.sendEmptyMessage(8);
					AppConfig.setLatestVersionCode((int) remoteApkVersion);
				}
				if (remoteFocusImgVersion > localFocusImgVersion) {
					// fetchText returns null on failure, so a failed section is skipped for this
					// run. Because its stored version is unchanged, it is fetched again on the
					// next check.
					focusImgJson = fetchText(baseUrl.concat("focusimg.json"));
					localFocusImgVersion = remoteFocusImgVersion;
				}
				if (remoteRecommendVersion > localRecommendVersion) {
					recommendJson = fetchText(baseUrl.concat("recommendlist.json"));
					localRecommendVersion = remoteRecommendVersion;
				}
				if (remoteGameListVersion > localGameListVersion) {
					gameListJson = fetchText(baseUrl.concat("gamelist.json"));
					localGameListVersion = remoteGameListVersion;
				}
				if (remoteHotWordsVersion > localHotWordsVersion) {
					hotWordsJson = fetchText(baseUrl.concat("hotwords.json"));
					localHotWordsVersion = remoteHotWordsVersion;
				}
				// A value of 1 means a welcome image is offered. Its description is fetched only
				// when the cached image cannot be decoded, for example when no file exists yet.
				if (remoteWelImgVersion == 1) {
					String pathName = AppConfig.rootPath.concat(File.separator).concat("welImg").concat(".7k");
					Bitmap bitmap = BitmapFactory.decodeFile(pathName);
					if (bitmap == null) {	//欢迎图片未下载
						welImgJson = fetchText(baseUrl.concat("welImg.json"));
						localWelImgVersion = remoteWelImgVersion;
						preferences.edit().putLong(AppConfig.welcomeImageSource, 1).commit();
					}
				} else {
					// Any other value turns the feature off and removes the cached image.
					preferences.edit().putLong(AppConfig.welcomeImageSource, 0).commit();
					File tmp = new File(AppConfig.rootPath.concat(File.separator).concat("welImg").concat(".7k"));
					if (tmp.exists()) {
						tmp.delete();
					}
				}
			} catch (Exception e) {
				// Any JSON or I/O error here marks the whole run as failed, even if some sections
				// were already fetched.
				Log.e(TAG, e.toString());
				valid = false;
			}
		} else {
			LogHelper.log(Action.JSONFAILED);
			valid = false;
		}
		return valid;	//Execute successfully or not
	}

	/**
	 * Issues a GET with a 20-second connect timeout and returns the body as UTF-8 only for status
	 * 200. Any other status gives null, and an exception also gives null and sets
	 * AppConfig.networkAvailable to false.
	 */
	static String fetchText(String url) {
		try {
			URL connectURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// available() only sets the starting capacity; the buffer grows as bytes are
				// appended one at a time.
				ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG + "loadjson", e.toString());
			AppConfig.networkAvailable = false;
		}
		return null;
	}
	
}
