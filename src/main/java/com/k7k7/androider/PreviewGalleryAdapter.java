/*
 * Supplies gallery images for the game set by setGame and shares the activity's logoUrls map with
 * the list adapters as the record of outstanding image requests. Keys here take the form
 * <id>_preview<n>, unlike the plain ids used for icons.
 */
package com.k7k7.androider;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.k7k7.model.GameData;

/**
 * The detail page's gallery: one image per preview URL of the shown game, cached as
 * <rootPath>/<id>_preview<n>.7k and requested once while missing.
 */
public final class PreviewGalleryAdapter extends BaseAdapter {
	private MainActivity activity;
	private Context context;
	private GameData game;

	public PreviewGalleryAdapter(MainActivity activity, Context c) {
		this.activity = activity;
		this.context = c;
	}

	public final void setGame(GameData game) {
		this.game = game;
	}

	/**
	 * A missing game or preview list counts as empty, so getCount returns 0 before setGame is
	 * called.
	 */
	private ArrayList previews() {
		return game == null || game.getPreviews() == null ? new ArrayList() : game.getPreviews();
	}

	@Override
	public final int getCount() {
		return previews().size();
	}

	@Override
	public final Object getItem(int index) {
		return previews().get(index);
	}

	@Override
	public final long getItemId(int index) {
		return index;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		// getView needs game to be set; file names follow the list index, so game 42 at index 1
		// reads 42_preview1.7k.
		String fileName = game.getGameId() + "_preview" + index;
		String remoteUrl = (String) previews().get(index);
		ImageView i = new ImageView(this.context);
		Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.rootPath.concat("/") + fileName + ".7k");
		if (bitmap != null) {
			i.setImageBitmap(bitmap);
			// The cached image is shown at its own size, not scaled like the list icons.
			this.activity.logoUrls.remove(fileName);
		} else {
			i.setImageResource(R.drawable.focusimg0);
			// The focusimg0 placeholder stays until the file exists; the request is sent once per
			// key.
			if (!this.activity.logoUrls.containsKey(fileName)) {
				this.activity.logoUrls.put(fileName, remoteUrl);
				this.activity.sendLogoRequest(fileName, remoteUrl);
			}
		}
		return i;
	}
}
