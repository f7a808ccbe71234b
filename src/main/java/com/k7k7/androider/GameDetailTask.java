/*
 * Downloads a game's JSON feed over HTTP on a background thread and builds a GameData for
 * MainActivity. setActivity must be called before execute, because onPreExecute creates its dialog
 * on the activity and loadGame reads the base URL from its resources. onPreExecute shows a dialog
 * whose button calls cancel. cancel clears the running flag that fetchText checks between bytes.
 * doInBackground runs loadGame, which calls fetchText. onPostExecute dismisses the dialog and
 * passes the result, which may be null, to activity.showGameInfo.
 */
package com.k7k7.androider;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.k7k7.model.GameData;
import com.k7k7.model.GameInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GameDetailTask extends AsyncTask {
	private static final String LOG_TAG = "SwfGameBox%" + GameDetailTask.class.getSimpleName() + "game";
	/**
	 * This value is static, so every instance shares it, and each loadGame call rebuilds it.
	 */
	private static String baseUrl = null;
	private MainActivity activity;
	private ProgressDialog progressDialog;
	
	private String gameId;
	private GameData gameInfo;
	private JSONObject gameJson;
	
	/**
	 * The flag is volatile because cancel writes it on the UI thread while fetchText reads it on
	 * the background thread.
	 */
	private volatile boolean running = true;
	
	/**
	 * Only params[0] is used. For id 42 the URL is the base_url resource followed by
	 * "/mstatic/feed/game_42.json". Any missing key or wrongly typed value throws, is caught below
	 * and gives null.
	 */
	private GameData loadGame(String... params) {
		gameId = params[0];
		baseUrl = activity.getResources().getString(R.string.base_url).concat("/mstatic/feed/");
		String content = fetchText(baseUrl + "game_" + gameId + ".json");
		try {
			if (content != null) {
				gameJson = new JSONObject(content);
				String thumbnailUrl = gameJson.getString("thumbnail_url");
				String name = gameJson.getString("name");
				String category = gameJson.getString("category"); 
				String gameTag = gameJson.getString("game_tag");
				String size = gameJson.getString("size");
				int recommendation = gameJson.getInt("recommendation");
				ArrayList<String> previews = new ArrayList<String>();
				JSONArray jsonPreviews = gameJson.getJSONArray("previews");
				for (int i = 0; i < jsonPreviews.length(); i++) {
					// Each entry in previews must be an object with a "preview" string.
					previews.add(jsonPreviews.getJSONObject(i).getString("preview"));
				}
				String description = gameJson.getString("description");
				String swfUrl = gameJson.getString("swf_url");
				
				ArrayList<GameInfo> similarGames = new ArrayList<GameInfo>();
				JSONArray jsonSimilars = gameJson.getJSONArray("similars");
				for (int i = 0; i < jsonSimilars.length(); i++) {
					JSONObject jsonSimilar = jsonSimilars.getJSONObject(i);
					// This local shadows the gameInfo field only inside the loop; the assignment
					// after the loop sets the field.
					GameInfo gameInfo = new GameInfo();
					gameInfo.setGameId(jsonSimilar.getString("similar_id"));
					gameInfo.setName(jsonSimilar.getString("similar_name"));
					gameInfo.setIconUrl(jsonSimilar.getString("similar_thumbnail_url"));
					similarGames.add(gameInfo);
				}
				
				gameInfo = new GameData();
				gameInfo.setGameId(gameId);
				gameInfo.setThumbnailUrl(thumbnailUrl);
				gameInfo.setName(name);
				gameInfo.setCategory(category);
				gameInfo.setGameTag(gameTag);
				// The size gets a unit suffix, so "350" becomes "350KB".
				gameInfo.setSize(size + "KB");
				gameInfo.setRecommendation(recommendation);
				gameInfo.setPreviews(previews);
				gameInfo.setDescription(description);
				gameInfo.setSwfUrl(swfUrl);
				gameInfo.setSimilarGames(similarGames);
				return gameInfo;
			} else {
				Log.e(LOG_TAG, "load game_[id].json failed");
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "load game_[id].json failed" + ex.toString());
		}
		// Null is returned on any failure, and onPostExecute still passes it to showGameInfo.
		return null;
	}
	
	/**
	 * Returns the response body decoded as UTF-8. A non-200 status gives null and leaves
	 * networkAvailable alone. Any exception gives null and sets networkAvailable to false.
	 */
	private String fetchText(String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("GET");
			// Only the connect timeout is set here; reading has no timeout.
			httpUrlConnection.setConnectTimeout(5000); //set timeout to 5 seconds

			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputstream = httpUrlConnection.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(inputstream);
		        // available() only sets the starting capacity, and the buffer grows as bytes are
		        // appended.
		        ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
		        while (true) {
		        	 int current = bis.read();
		        	 if (current == -1) {
		        		 break;
		        	 } else if (!running) {
		        		 break;
		        	 }
		             baf.append(current);
		        }
		        bis.close();
		        return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			} 
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.toString());
			AppConfig.networkAvailable = false;
		}
		return null;
	}
	
	public final void cancel() {
		this.running = false;
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The task must be executed with a String array, or this cast fails.
		return loadGame((String[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		GameData gameInfo = (GameData) result;
		super.onPostExecute(gameInfo);
		// The dialog is dismissed before the activity gets the result, whether that result is null
		// or not.
		progressDialog.dismiss();
		activity.showGameInfo(gameInfo);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		gameInfo = null;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setButton("取消", new CancelLoadingListener(this));
		// Because the dialog cannot be cancelled, its button is the only way to close it before
		// the load ends.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("载入中，请稍候......");
		progressDialog.show();
	}

}
