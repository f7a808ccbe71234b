/*
 * Writes fresh server data to local storage in the background and reports the outcome on the UI
 * thread. The task receives one list whose first entry is the version-control JSON, followed by
 * the focus image, recommend list, game list and hot words texts; any of these may be null when
 * nothing newer was fetched. Files are rewritten, the game list goes to AppConfig.gameDb, and each
 * section's version is stored in the BoxDataControl preferences only after its own write. A
 * progress dialog is shown from onPreExecute to onPostExecute, so setActivity must be called
 * before execute.
 */
package com.k7k7.androider;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.k7k7.model.GameData;

public final class DataUpdateTask extends AsyncTask {
	
    /**
     * Serves as the Context for files, preferences, the dialog and toasts, and receives the page
     * refresh on success.
     */
    private MainActivity activity;
    private ProgressDialog progressDialog;
	
	private Boolean saveData(List... params) {
		// The list is mutated: removing the version entry shifts the four sections to indexes 0 to
		// 3.
		List list = params[0];
		
		try {
			//version
			String version = (String) list.remove(0);
			// All four version keys must be present; a missing one throws and fails the whole
			// update before any section is written.
			JSONObject v = new JSONObject(version);
			long focusVersion = v.getLong("focusimg_version");
			long recommendVersion = v.getLong("recommendlist_version");
			long gameListVersion = v.getLong("gamelist_version");
			long hotWordsVersion = v.getLong("hotwords_version");
			
			//update focusImag
			if (list.get(0) != null) {
				// A null entry means this section is left as it is, with its stored version
				// unchanged.
				File focusImgFile = new File(activity.getFilesDir(), "focusimg.json");
				if (focusImgFile.exists()) {
					focusImgFile.delete();
				}
				FileOutputStream fout = new FileOutputStream(focusImgFile);
				fout.write(((String) list.get(0)).getBytes());
				fout.close();
				// The version is recorded only after the file is closed, so a failed write leaves
				// the older version stored and the next check fetches this section again.
				activity.getSharedPreferences("BoxDataControl", Context.MODE_PRIVATE).edit().putLong("focusimg_version", focusVersion).commit();
			}
			
			//update recommend
			if (list.get(1) != null) {
				File recommendFile = new File(activity.getFilesDir(), "recommendlist.json");
				if (recommendFile.exists()) {
					recommendFile.delete();
				}
				FileOutputStream fout = new FileOutputStream(recommendFile);
				fout.write(((String) list.get(1)).getBytes());
				fout.close();
				activity.getSharedPreferences("BoxDataControl", Context.MODE_PRIVATE).edit().putLong("recommendlist_version", recommendVersion).commit();
			}
			
			//update gamelist
			if (list.get(2) != null) {
				// Every game must carry all eight keys. One missing key throws before saveGames,
				// so no game from this list is stored.
				JSONObject obj = new JSONObject((String) list.get(2));
				JSONArray array = obj.getJSONArray("games");
				List<GameData> games = new ArrayList<GameData>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject gameObject = array.getJSONObject(i);
					String gameID = gameObject.getString("_id");
					String thumbnailUrl = gameObject.getString("thumbnail_url");
					String name = gameObject.getString("name");
					String category = gameObject.getString("category");
					String gameTag = gameObject.getString("game_tag");
					String size = gameObject.getString("size");
					int recommend = gameObject.getInt("recommendation");
					String swfUrl = gameObject.getString("swf_url");
					GameData game = new GameData();
					game.setGameId(gameID);
					game.setThumbnailUrl(thumbnailUrl);
					game.setName(name);
					game.setCategory(category);
					game.setGameTag(gameTag);
					game.setSize(size);
					game.setRecommendation(recommend);
					game.setSwfUrl(swfUrl);
					games.add(game);
				}
				AppConfig.gameDb.saveGames(games);
				activity.getSharedPreferences("BoxDataControl", Context.MODE_PRIVATE).edit().putLong("gamelist_version", gameListVersion).commit();
			}
			
			//update hotwords
			if (list.get(3) != null) {
				File hotWordsFile = new File(activity.getFilesDir(), "hotwords.json");
				if (hotWordsFile.exists()) {
					hotWordsFile.delete();
				}
				FileOutputStream fout = new FileOutputStream(hotWordsFile);
				fout.write(((String) list.get(3)).getBytes());
				fout.close();
				activity.getSharedPreferences("BoxDataControl", Context.MODE_PRIVATE).edit().putLong("hotwords_version", hotWordsVersion).commit();
			}
			
		} catch (Exception e) {
			// Any failure stops the remaining sections, while sections already written keep their
			// new versions.
			return false;
		}
		
		return true;
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return saveData((List[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);
		// The dialog from onPreExecute is dismissed on both outcomes, before the toast.
		progressDialog.dismiss();
		if ((Boolean) result) {
			// Only a successful save redraws the current page from the new data.
			activity.refreshCurrentPage();
			Toast.makeText(activity, "数据库更新成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "数据库更新失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "", "更新数据库，请稍候……", true);
	}

}
