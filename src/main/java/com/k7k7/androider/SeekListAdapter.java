/*
 * Builds the rows of the search results list: icon, name, category and rating, without the
 * download buttons the home list adds. Icons come from a cached <id>.7k file under rootPath,
 * scaled to the default icon's size, or else from a what-2 message carrying an ImageInfo sent to
 * the handler. The loadingKeys map, supplied by the caller, records ids whose icon has been
 * requested, so each missing icon is requested once until its file appears.
 */
package com.k7k7.androider;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.k7k7.model.GameData;
import com.k7k7.model.ImageInfo;

public class SeekListAdapter extends BaseAdapter {
	
	private static final String TAG = "SwfGameBox%" + SeekListAdapter.class.getSimpleName();
	private Handler handler = null;
	private MainActivity activity;
	private List games;	//游戏列表
	/**
	 * Caller-owned map of game id to thumbnail URL for requests that are still pending.
	 */
	private Map loadingKeys;
	
	public SeekListAdapter(MainActivity activity, Map loadingKeys) {
		this.loadingKeys = loadingKeys;
		this.activity = activity;
		games = new ArrayList();
	}
	
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Keeps the list it is given rather than a copy; telling the list view of changes is up to the
	 * caller.
	 */
	public final void setGames(List games) {
		this.games = games;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.item_list, null);
		ImageView logo = (ImageView) view.findViewById(R.id.itemlist_logo);
		TextView name = (TextView) view.findViewById(R.id.itemlist_name);
		TextView category = (TextView) view.findViewById(R.id.itemlist_category);
		RatingBar rating = (RatingBar) view.findViewById(R.id.itemlist_rating);
		
		GameData game = (GameData) games.get(position);
		// Odd positions use item_bg2 and even ones item_bg1, which gives the striped rows.
		if (position % 2 == 1) {
			view.setBackgroundResource(R.drawable.item_bg2);
		} else {
			view.setBackgroundResource(R.drawable.item_bg1);
		}
		StringBuilder pathBuilder = new StringBuilder(AppConfig.rootPath.concat("/"));
		String gameId = game.getGameId();
		
		//为ImageView设置新的图
		Resources res = activity.getResources();
		Bitmap tmpBitmap = BitmapFactory.decodeResource(res, R.drawable.game_logo);
		// The default icon is decoded only for its width and height; the variable is then reused
		// for the cached file.
		int w = tmpBitmap.getWidth(), h = tmpBitmap.getHeight();
		tmpBitmap = BitmapFactory.decodeFile(pathBuilder.append(gameId).append(".7k").toString());
		if (tmpBitmap != null) {															//若发现缓存，则直接加载该缓存的图片
			logo.setImageBitmap(Bitmap.createScaledBitmap(tmpBitmap, w, h, true));
			// The file is on disk, so any outstanding request is over and its key is dropped.
			loadingKeys.remove(gameId);
		} else {
			logo.setImageResource(R.drawable.game_logo);
			final String url = game.getThumbnailUrl();
			if (!loadingKeys.containsKey(gameId)) {
				// While the network flag is false no key is stored, so a later redraw can still
				// send the request.
				if (AppConfig.networkAvailable) {
					loadingKeys.put(gameId, url);
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.name = gameId;
					imageInfo.imageUrl = url;
					Message message = new Message();
					message.obj = imageInfo;
					message.what = 2;
					// The handler must be set before rows are drawn.
					handler.sendMessage(message);
				}
			}
		}
		logo.setTag(gameId);
		name.setText(game.getName());
		category.setText(game.getCategory());
		rating.setRating(game.getRecommendation());

		return view;
	}
	
}
