/*
 * Supplies the home-page focus image strip, where each item is a StringPair of game id and remote
 * image URL and each view is a full-width ImageView one sixth of the screen tall. getView looks
 * for a cached "<id>_focusimg.7k" file under AppConfig.rootPath. If that file decodes, it is
 * scaled and shown; otherwise a placeholder is shown and MainActivity is asked to download the
 * image, and the activity's logoUrls map keeps the request from being sent twice. setItems swaps
 * the backing list, which getCount and getView then read.
 */
package com.k7k7.androider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.k7k7.model.StringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页焦点图
 */
public final class FocusImageAdapter extends BaseAdapter {
    private List<StringPair> focusImages;
    private MainActivity activity;
    private Context context;

    public FocusImageAdapter(MainActivity activity, Context c) {
        super();
        this.activity = activity;
        this.context = c;
        this.focusImages = new ArrayList<StringPair>();
    }

    public final void setItems(List<StringPair> focusImages) {
        this.focusImages = focusImages;
    }

    @Override
    public final int getCount() {
        return this.focusImages.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.focusImages.get(index);
    }

    @Override
    public final long getItemId(int id) {
        // The position itself serves as the item id.
        return id;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        StringPair p = focusImages.get(index);
        String gameId = p.getKey() + "";
        String fileName = gameId + "_focusimg";
        String remoteUrl = p.getValue();
        // 绘制图片bar
        ImageView i = new ImageView(this.context);
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightRime = 6;
        // For example, a 1920-pixel-tall screen gives 320-pixel rows.
        int height = dm.heightPixels / heightRime;
        i.setTag(gameId);
        String bitmapPath = AppConfig.rootPath.concat("/") + fileName + ".7k";
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            i.setImageBitmap(bitmap);
            // Once the cached file decodes, its logoUrls entry is removed, so a later miss for the
            // same name would request it again.
            this.activity.logoUrls.remove(fileName);
        } else {
            i.setImageResource(R.drawable.focusimg0);
            // This guard means repeated getView calls, such as during scrolling, send no second
            // request for a file name already recorded in logoUrls.
            if (!this.activity.logoUrls.containsKey(fileName)) {
                this.activity.logoUrls.put(fileName, remoteUrl);
                this.activity.sendLogoRequest(fileName, remoteUrl);
            }
        }
        return i;
    }
}
