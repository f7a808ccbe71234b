/*
 * Builds one row per favorite game from the list passed to setGames, drawing each icon from a
 * cached file or sending a one-time icon request through the activity. The logoUrls map, shared
 * with the caller, records requested icons: an entry is added when a request goes out and dropped
 * once the cached file decodes. Changing the edit-mode flag affects only rows built afterwards.
 */
package com.k7k7.androider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.k7k7.model.GameData;

/**
 * Favorites rows: the icon button plays or opens the game, and in edit mode a delete button shows.
 * Both are tagged with the game id; in edit mode only the delete button clicks through to MainActivity.
 */
public class FavoriteGamesAdapter extends BaseAdapter {
	private MainActivity activity;
	private Map logoUrls;
	private List<GameData> games = new ArrayList<GameData>();
	private boolean editMode = false;
	private Handler handler;

	public FavoriteGamesAdapter(MainActivity activity, Map logoUrls, Map downloadTasks) {
		this.activity = activity;
		this.logoUrls = logoUrls;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void setGames(List<GameData> games) {
		this.games = games;
	}

	public final boolean isEditMode() {
		return editMode;
	}

	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(activity, R.layout.item_favorite, null);
		ImageButton logo = (ImageButton) view.findViewById(R.id.favorite_logo);
		TextView name = (TextView) view.findViewById(R.id.favorite_name);
		Button delete = (Button) view.findViewById(R.id.favorite_delete);
		GameData game = games.get(position);
		String gameId = game.getGameId();
		Bitmap defaultLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.game_logo);
		// The cached icon lives at <rootPath>/<id>.7k and is scaled to the bundled default icon's
		// size, so cached and default icons take the same space.
		Bitmap cached = BitmapFactory.decodeFile(AppConfig.rootPath + "/" + gameId + ".7k");
		if (cached != null) {
			logo.setImageBitmap(Bitmap.createScaledBitmap(cached, defaultLogo.getWidth(), defaultLogo.getHeight(), true));
			// A decoded file means the request has finished, so its pending mark is dropped.
			logoUrls.remove(gameId);
		} else {
			logo.setImageResource(R.drawable.game_logo);
			// Requests are sent once per id while its key stays in the map, so redraws during
			// scrolling send no duplicates.
			if (!logoUrls.containsKey(gameId)) {
				logoUrls.put(gameId, game.getThumbnailUrl());
				activity.sendLogoRequest(gameId, game.getThumbnailUrl());
			}
		}
		name.setText(game.getName());
		logo.setTag(gameId);
		// In edit mode the icon gets no listener, so only the delete button reaches the activity;
		// both carry the game id as a tag so the activity can tell which row was tapped.
		logo.setOnClickListener(editMode ? null : activity);
		delete.setTag(gameId);
		delete.setOnClickListener(activity);
		delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
		return view;
	}
}
