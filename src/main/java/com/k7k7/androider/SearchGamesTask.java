/*
 * Searches games by keyword on a background thread. fetchJson GETs a search URL with the encoded
 * keyword; parseGames turns the response's "games" JSON array into GameData entries; and
 * onPostExecute passes the success flag and that list to MainActivity.onSeekResult. setActivity
 * must be called before execute, because onPreExecute builds a progress dialog from it. Calling
 * cancel clears running, which ends the response read early, and any bytes already received are
 * still parsed.
 */
package com.k7k7.androider;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.k7k7.model.GameData;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索任务
 */
public class SearchGamesTask extends AsyncTask<String, String, Boolean> {
    private static final String LOG_TAG = "SwfGameBox%"
            + SearchGamesTask.class.getSimpleName();
    private List<GameData> games = new ArrayList<GameData>();
    private MainActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Volatile so that cancel from another thread is seen by the background read loop.
     */
    private volatile boolean running = true;

    /**
     * 有可能为空
     */
    private String fetchJson(String keyword) {
        // The one-argument URLEncoder.encode uses the platform default charset; a keyword such as
        // "a b" becomes "a+b".
        String url = "http://so.games.example/box_mobile/?k=" + URLEncoder.encode(keyword);
        String result = null;
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(20000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获取返回的数据
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // available() only sizes the initial buffer; ByteArrayBuffer grows as bytes are
                // appended.
                ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
                int current = 0;
                // Reads one byte at a time from the buffered stream and stops at the end of the
                // stream or once running is cleared.
                while ((current = bis.read()) != -1 && running) {
                    baf.append((byte) current);
                }
                bis.close();
                // The bytes are decoded as UTF-8. A status other than 200, or any exception,
                // leaves result null.
                result = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            Log.e("网络异常", e.toString());
        }
        return result;
    }

    private Boolean parseGames(String... keywords) {
        // The result is true only when the JSON was fetched and parsed without error. A missing
        // key in any element stops the loop with false, but entries already added stay in games.
        Boolean success = true;
        String json = fetchJson(keywords[0]);
        if (json != null) {
            // 解析json数据
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jArr = jsonObj.getJSONArray("games");
                for (int i = 0; i < jArr.length(); i++) {
                    GameData gd = new GameData();
                    JSONObject jo = jArr.getJSONObject(i);
                    // swf_url is not read here, so these GameData entries carry no swf URL.
                    String _id = jo.getString("_id");
                    String thumbnail_url = jo.getString("thumbnail_url");
                    String name = jo.getString("name");
                    String category = jo.getString("category");
                    String game_tag = jo.getString("game_tag");
                    String size = jo.getString("size");
                    int recommendation = jo.getInt("recommendation");
                    gd.setGameId(_id);
                    gd.setThumbnailUrl(thumbnail_url);
                    gd.setName(name);
                    gd.setCategory(category);
                    gd.setGameTag(game_tag);
                    gd.setSize(size);
                    gd.setRecommendation(recommendation);
                    this.games.add(gd);
                }
            } catch (Exception e) {
                success = false;
                Log.e(LOG_TAG, "json解析异常");
            }
        } else {
            success = false;
            Log.e(LOG_TAG, "接受到的json为null");
        }
        return success;
    }

    public final void cancel() {
        this.running = false;
    }

    public final void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * 搜索网络的处理过程
     */
    @Override
    protected Boolean doInBackground(String... s) {
        return this.parseGames(s);
    }

    /**
     * 显示loading信息
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clearing games here means the list handed to onSeekResult holds only this search's
        // results.
        this.games.clear();
        this.progressDialog = new ProgressDialog(this.activity);
        progressDialog.setButton("取消", new CancelSearchListener(this));
        // Because the dialog is not cancelable, the back key does not dismiss it; only its button
        // does.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("搜索中，请稍候......");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        // onSeekResult receives the games list even when result is false, and the list may then be
        // partly filled.
        this.activity.onSeekResult(result, this.games);
    }
}
