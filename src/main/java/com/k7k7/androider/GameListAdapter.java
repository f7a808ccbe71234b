/*
 * Builds one list row per game for a ListView. Each getView call inflates a new row and fills the
 * name, category and rating from the GameData. It then loads the game's icon from a local file, or
 * asks the handler to fetch it, and shows Play, Download, Stop or Wait from the download state.
 * The icon-request map, the active-task map and the waiting list are stored by reference from the
 * constructor, so changes made by their owner show on the next redraw. setHandler must be called
 * before a row with a missing icon is drawn while the network is available, because the fetch
 * request goes through that handler.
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

public class GameListAdapter extends BaseAdapter {
	private MainActivity activity;
	/**
	 * Game ids whose icon fetch has been sent, mapped to their thumbnail URL; an id is removed
	 * once its icon file is found on disk.
	 */
	private Map pendingIcons;
	private View.OnClickListener clickListener;
	private List games;
	/**
	 * Active downloads keyed by game id; getView casts the values to SwfDownloadTask.
	 */
	private Map downloadTasks;
	/**
	 * Games queued for download; getView checks membership by calling contains with the GameData
	 * object itself.
	 */
	private ArrayList waitingList = null;
	private static final String TAG = "SwfGameBox%"
			+ GameListAdapter.class.getSimpleName();
	private Handler handler;

	public GameListAdapter(MainActivity activity, Map pendingIcons,
			View.OnClickListener listener, Map downloadTasks,
			ArrayList waitingList) {

		this.pendingIcons = pendingIcons;
		this.activity = activity;
		this.clickListener = listener;
		this.downloadTasks = downloadTasks;
		this.waitingList = waitingList;
		// Starts empty, so getCount returns 0 until setGames supplies a list.
		this.games = new ArrayList();

	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void setGames(List list) {
		// Stores the given list itself, not a copy; nothing here tells the view that the data
		// changed.
		games = list;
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
		// The row position doubles as the id, so an id follows the position rather than the game.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused, so each row gets
		// its own controls.
		View view = inflater.inflate(R.layout.item_list, null);
		ImageView logo = (ImageView) view.findViewById(R.id.itemlist_logo);
		TextView name = (TextView) view.findViewById(R.id.itemlist_name);
		TextView category = (TextView) view
				.findViewById(R.id.itemlist_category);
		RatingBar rating = (RatingBar) view
				.findViewById(R.id.itemlist_rating);
		Button play = (Button) view.findViewById(R.id.itemlist_play);
		LinearLayout down_progress = (LinearLayout) view
				.findViewById(R.id.itemlist_down_progress);
		Button download = (Button) view.findViewById(R.id.itemlist_download);
		Button stop = (Button) view.findViewById(R.id.itemlist_stop);
		Button wait = (Button) view.findViewById(R.id.itemlist_wait);
		RelativeLayout progressbg = (RelativeLayout) view
				.findViewById(R.id.itemlist_progressbg);
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.itemlist_progress);
		final GameData game = (GameData) games.get(position);
		// Backgrounds alternate: odd positions such as 3 use item_bg2, and even positions such as
		// 4 use item_bg1.
		if (position % 2 == 1) {
			view.setBackgroundResource(R.drawable.item_bg2);
		} else {
			view.setBackgroundResource(R.drawable.item_bg1);
		}
		name.setText(R.string.game_name);
		category.setText(R.string.game_category);
		rating.setRating((float) 5.0);
		System.out.println(AppConfig.rootPath);
		StringBuilder builder = new StringBuilder(AppConfig.rootPath + "/");
		String gameId = game.getGameId();
		// The bundled logo is decoded only for its size; the local icon is scaled to that size so
		// every row's image has the same dimensions.
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.game_logo);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The cached icon lives at rootPath/<gameId>.7k; decodeFile returns null when the file is
		// absent or can't be decoded, which takes the fallback branch.
		Bitmap temp = BitmapFactory.decodeFile(builder.append(gameId)
				.append(".7k") // 从本地读取游戏图标
				.toString());
		Bitmap bt;
		if (temp != null) {
			bt = Bitmap.createScaledBitmap(temp, width, height, true);
			logo.setImageBitmap(bt);
			// The icon is now on disk, so the pending mark is dropped; if the file later goes
			// missing it can be requested again.
			pendingIcons.remove(gameId);
		} else {
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.game_logo);
			logo.setImageResource(R.drawable.game_logo);// 恢复默认图片
			String imageUrl = game.getThumbnailUrl();
			if (!pendingIcons.containsKey(gameId)) {
				// The id is recorded only when its request is sent, so a later view asks again.
				if (AppConfig.networkAvailable) {
					pendingIcons.put(gameId, imageUrl);
					ImageInfo info = new ImageInfo();
					info.name = gameId;
					info.imageUrl = imageUrl;
					// A message with what 2 carries an ImageInfo holding the game id and the
					// thumbnail URL to the handler.
					Message message = new Message();
					message.obj = info;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}
		logo.setTag(gameId);
		name.setText(game.getName());
		category.setText(game.getCategory());// 设定游戏分类标签
		rating.setRating(game.getRecommendation());// 设定推荐星级
		// A game that gameDb reports as loaded shows only Play; otherwise the download area shows
		// exactly one of Download, Stop or Wait.
		if (AppConfig.gameDb.isFavoriteLoaded(gameId)) {
			play.setVisibility(View.VISIBLE);
			down_progress.setVisibility(View.GONE);

		} else {
			play.setVisibility(View.GONE);
			down_progress.setVisibility(View.VISIBLE);
			// An active task takes precedence over the waiting list, so a game that is in both
			// shows Stop with its progress.
			if (downloadTasks.containsKey(gameId)) {
				download.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
				wait.setVisibility(View.GONE);
				progressbg.setVisibility(View.VISIBLE);
				SwfDownloadTask task = (SwfDownloadTask) downloadTasks
						.get(gameId);
				// Rebinds the task to the progress bar in this newly inflated row, because rows
				// are rebuilt on every redraw.
				task.setProgressBar(progress);
			} else if (waitingList.contains(game)) {
				download.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				wait.setVisibility(View.VISIBLE);
				progressbg.setVisibility(View.GONE);
			} else {
				download.setVisibility(View.VISIBLE);
				stop.setVisibility(View.GONE);
				progressbg.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
			}
		}
		// Each button carries an action code (0 stop, 1 download, 2 play, 3 wait) plus the game,
		// so the one shared clickListener can read which action was chosen and for which game.
		stop.setTag(R.id.tag_first, 0);
		stop.setTag(R.id.tag_second, game);
		download.setTag(R.id.tag_first, 1);
		download.setTag(R.id.tag_second, game);
		play.setTag(R.id.tag_first, 2);
		play.setTag(R.id.tag_second, game);
		wait.setTag(R.id.tag_first, 3);
		wait.setTag(R.id.tag_second, game);

		play.setOnClickListener(clickListener);
		stop.setOnClickListener(clickListener);
		download.setOnClickListener(clickListener);
		wait.setOnClickListener(clickListener);

		return view;
	}

}
