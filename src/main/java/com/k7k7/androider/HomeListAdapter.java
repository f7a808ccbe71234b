/*
 * Builds the rows of the home game list: icon, name, category, rating and a state-dependent set of
 * action buttons. Icons come from cached files under rootPath, or are requested once per id, only
 * while the network flag is true, by sending a what-2 message with an ImageInfo to the handler,
 * which must be set before rows are drawn. Button state comes from the favorites database, the
 * downloaders map of running tasks keyed by game id, and the pendingGames queue. Every button is
 * tagged with an action code and its game, so one listener serves them all.
 */
package com.k7k7.androider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k7k7.model.GameData;
import com.k7k7.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "SwfGameBox%" + HomeListAdapter.class.getSimpleName();
	private MainActivity activity;
	/**
	 * Both maps belong to the caller: thumbnailUrls holds ids whose icon request is outstanding,
	 * and downloaders maps a game id to its running SwfDownloadTask.
	 */
	private Map thumbnailUrls, downloaders;
	private View.OnClickListener buttonListener;
	/**
	 * Games waiting to download; membership is checked with contains, so GameData equality decides
	 * it.
	 */
	private ArrayList pendingGames;
	private List<GameData> games;
	private Handler handler = null;

	public HomeListAdapter(MainActivity activity, Map thumbnailUrls, View.OnClickListener buttonListener, Map downloaders, ArrayList pendingGames) {
		this.thumbnailUrls = thumbnailUrls;
		this.activity = activity;
		this.downloaders = downloaders;
		this.buttonListener = buttonListener;
		this.pendingGames = pendingGames;
		games = new ArrayList<GameData>();
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void setGames(List<GameData> games) {
		this.games = games;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int index) {
		return games.get(index);
	}
	
	@Override
	public long getItemId(int index) {
		return 0L;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.item_list, null);
		ImageView logo = (ImageView) itemView.findViewById(R.id.itemlist_logo);
		TextView name = (TextView) itemView.findViewById(R.id.itemlist_name);
		TextView category = (TextView) itemView.findViewById(R.id.itemlist_category);
		RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.itemlist_rating);
		Button play = (Button) itemView.findViewById(R.id.itemlist_play);
		LinearLayout progressview = (LinearLayout) itemView.findViewById(R.id.itemlist_down_progress);
		Button download = (Button) itemView.findViewById(R.id.itemlist_download);
		Button stop = (Button) itemView.findViewById(R.id.itemlist_stop);
		Button wait = (Button) itemView.findViewById(R.id.itemlist_wait);
		RelativeLayout progressBg = (RelativeLayout) itemView.findViewById(R.id.itemlist_progressbg);
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.itemlist_progress);

		GameData gameInfo = (GameData) games.get(index);
		// set background
		if (index % 2 == 1) {
			itemView.setBackgroundResource(R.drawable.item_bg2);
		} else {
			itemView.setBackgroundResource(R.drawable.item_bg1);
		}

		/* prepare imageResources */
		StringBuilder gameLogoPathBuilder = new StringBuilder (AppConfig.rootPath.concat("/"));
		String gameId = gameInfo.getGameId();
		// The bundled icon is decoded only for its size, so cached icons are scaled to match it.
		Bitmap defaultImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.game_logo);
		int w = defaultImg.getWidth();
		int h = defaultImg.getHeight();
		Bitmap logoImage = BitmapFactory.decodeFile(gameLogoPathBuilder.append(gameId).append(".7k").toString());
		if (logoImage != null) {
			Bitmap bm01 = Bitmap.createScaledBitmap(logoImage, w, h, true);
			logo.setImageBitmap(bm01);
			// A cache hit means any earlier request has finished, so its pending mark is cleared.
			thumbnailUrls.remove(gameId);
		} else {
			logo.setImageResource(R.drawable.game_logo);
			String gameImageUrl = gameInfo.getThumbnailUrl();
			// Ids already requested are skipped; while the network flag is false nothing is
			// stored, so a later draw can still send the request.
			if (!thumbnailUrls.containsKey(gameId)) {
				/* 下载图标 */
				if (AppConfig.networkAvailable) {
					thumbnailUrls.put(gameId, gameImageUrl);
					ImageInfo imgInfo = new ImageInfo();
					imgInfo.name = gameId;
					imgInfo.imageUrl = gameImageUrl;
					Message msg = new Message();
					msg.obj = imgInfo;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}
		
		logo.setTag(gameId);
		name.setText(gameInfo.getName());
		category.setText(gameInfo.getCategory());
		ratingBar.setRating(gameInfo.getRecommendation());
		// A game loaded into favorites shows only play; otherwise the progress area shows one of
		// download, stop or wait.
		if (AppConfig.gameDb.isFavoriteLoaded(gameId)) {
			play.setVisibility(View.VISIBLE);
			progressview.setVisibility(View.GONE);
		} else {
			play.setVisibility(View.GONE);
			progressview.setVisibility(View.VISIBLE);
			// A running task takes precedence over the queue: the row shows stop and a progress
			// bar, and the task is handed this row's bar so its updates land on the visible view.
			if (downloaders.containsKey(gameId)) {
				download.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
				wait.setVisibility(View.GONE);
				progressBg.setVisibility(View.VISIBLE);
				SwfDownloadTask downloadTask = (SwfDownloadTask) downloaders.get(gameId);
				downloadTask.setProgressBar(progressBar);
			} else if (pendingGames.contains(gameInfo)) {
				download.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				wait.setVisibility(View.VISIBLE);
				progressBg.setVisibility(View.GONE);
			} else {
				download.setVisibility(View.VISIBLE);
				stop.setVisibility(View.GONE);
				progressBg.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
			}
		}
		// tag_first holds the action code (0 stop, 1 download, 2 play, 3 wait) and tag_second the
		// game, which the shared listener reads to act on the right row.
		stop.setTag(R.id.tag_first, Integer.valueOf(0));
		stop.setTag(R.id.tag_second, gameInfo);
		download.setTag(R.id.tag_first, Integer.valueOf(1));
		download.setTag(R.id.tag_second, gameInfo);
		play.setTag(R.id.tag_first, Integer.valueOf(2));
		play.setTag(R.id.tag_second, gameInfo);
		wait.setTag(R.id.tag_first, Integer.valueOf(3));
		wait.setTag(R.id.tag_second, gameInfo);
		play.setOnClickListener(buttonListener);
		stop.setOnClickListener(buttonListener);
		download.setOnClickListener(buttonListener);
		wait.setOnClickListener(buttonListener);
		
		return itemView;
	}
}
