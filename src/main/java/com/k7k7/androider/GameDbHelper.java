/*
 * SQLite helper for two tables. gamelist is a local copy of fetched game listings, used for lookup
 * and category browsing. favorite holds the user's saved games, with loaded and newgame flags and
 * a createtime that orders them. Each method opens the database itself, binds _id and other values
 * as query parameters, and closes its cursors, but leaves the database open. Column reads follow
 * the SELECT order, so changing a query's column list means changing the matching getString or
 * getInt indexes.
 */
package com.k7k7.androider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.k7k7.model.GameData;
import com.k7k7.model.NamedCounter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameDbHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "SwfGameBox%"
            + GameDbHelper.class.getSimpleName();

    public GameDbHelper(Context context, String dbName) {
        // Schema version 1; raising this number is what makes onUpgrade run.
        super(context, dbName, null, 1);
    }

    public final int deleteFavorite(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when the id is not a favorite.
        int deletedRows = db.delete("favorite", "_id=?", new String[] { String.valueOf(id) });
        return deletedRows;
    }

    public final Long addFavorite(GameData gd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The game id becomes the primary key, so SQLiteDatabase.insert returns -1 for a game that
        // is already a favorite. New rows start with loaded 0 and no createtime, and SQLite sorts
        // such NULLs last under the DESC ordering in getFavorites.
        values.put("_id", gd.getGameId());
        values.put("name", gd.getName());
        values.put("thumbnail_url", gd.getThumbnailUrl());
        values.put("loaded", 0);
        Long rowId = db.insert("favorite", null, values);
        return rowId;
    }

    public final List<NamedCounter> getCategories() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select category,count(*) from gamelist group by category",
                null);
        // Returns null rather than an empty list when gamelist has no rows, so callers must check
        // for null.
        List<NamedCounter> categories = null;
        if (cursor.getCount() != 0) {
            categories = new ArrayList<NamedCounter>();
            while (cursor.moveToNext()) {
                NamedCounter nc = new NamedCounter();
                nc.setLabel(cursor.getString(0));
                nc.setCount(cursor.getInt(1));
                categories.add(nc);
            }
        }
        cursor.close();
        return categories;
    }

    public final List<GameData> getGamesByCategory(String category, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<GameData> games = new ArrayList<GameData>();
        String[] selectionArgs = new String[] { category };
        // The limit is passed as the LIMIT string. The index reads below assume
        // AppConfig.GAMELIST_COLUMNS lists id, thumbnail, name, category, tag, size,
        // recommendation and swf URL in that order.
        Cursor cursor = db.query("gamelist", AppConfig.GAMELIST_COLUMNS,
                "category=?", selectionArgs, null, null, null, limit + "");
        while (cursor.moveToNext()) {
            GameData gd = new GameData();
            gd.setGameId(cursor.getString(0));
            gd.setThumbnailUrl(cursor.getString(1));
            gd.setName(cursor.getString(2));
            gd.setCategory(cursor.getString(3));
            gd.setGameTag(cursor.getString(4));
            // The size is read as an integer and given a unit suffix, so 512 becomes "512KB".
            gd.setSize(cursor.getInt(5) + "KB");
            gd.setRecommendation(cursor.getInt(6));
            gd.setSwfUrl(cursor.getString(7));
            games.add(gd);
        }
        cursor.close();
        return games;
    }

    /**
     * 更新收藏游戏的加载状态和新游戏标记
     */
    public final void updateFavoriteStatus(String id, boolean loaded, boolean newgame) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereArgs = { id };
        ContentValues values = new ContentValues();
        // Marking a favorite loaded stamps createtime with the current millis, so the most
        // recently loaded favorites come first in getFavorites. Clearing the flag keeps the old
        // timestamp.
        if (loaded) {
            values.put("loaded", 1);
            values.put("createtime", System.currentTimeMillis());
        } else {
            values.put("loaded", 0);
        }
        if (newgame) {
            values.put("newgame", 1);
        } else {
            values.put("newgame", 0);
        }
        // When no row matches the id, nothing changes.
        db.update("favorite", values, "_id=?", whereArgs);
    }

    /**
     * 只保存游戏列表，以便查找用
     */
    public final void saveGames(List<GameData> games) {
        SQLiteDatabase db = this.getWritableDatabase();
        Iterator<GameData> iterator = games.iterator();
        // The argument array and ContentValues are reused across iterations; every key is put
        // again before each insert, so no value carries over between games.
        String[] whereArgs = new String[] { null };
        String[] projection = null;
        String selection = "_id=?";
        ContentValues values = new ContentValues();
        while (iterator.hasNext()) {
            GameData gameData = iterator.next();
            String gameId = gameData.getGameId();
            // 查询数据库判断
            whereArgs[0] = gameId;
            Cursor cursor = this.getReadableDatabase().query("gamelist", projection,
                    selection, whereArgs, null, null, null);
            boolean exist = cursor.getCount() != 0;
            cursor.close();
            // Games already present by _id are left as they are and are not updated with newer
            // data.
            if (!exist) {
                values.put("_id", gameData.getGameId());
                values.put("thumbnail_url", gameData.getThumbnailUrl());
                values.put("name", gameData.getName());
                values.put("category", gameData.getCategory());
                values.put("game_tag", gameData.getGameTag());
                values.put("size", gameData.getSize());
                values.put("recommendation", gameData.getRecommendation());
                values.put("swf_url", gameData.getSwfUrl());
                db.insert("gamelist", null, values);
            }
        }
    }

    public final boolean isFavorite(String gameId) {
        boolean isExists = true;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("favorite", null, "_id=?", new String[] { String
                .valueOf(gameId) }, null, null, null);
        cursor.moveToFirst();
        // Because _id is the primary key, the count is either 0 or 1.
        if (cursor.getCount() == 1) {
            isExists = true;
        } else {
            isExists = false;
        }
        cursor.close();
        return isExists;
    }

    public final List<GameData> getFavorites() {
        List<GameData> favs = new ArrayList<GameData>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select _id,name,thumbnail_url,loaded,newgame from favorite order by createtime DESC",
                        null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                GameData gd = new GameData();
                gd.setGameId(cursor.getString(0));
                gd.setName(cursor.getString(1));
                gd.setThumbnailUrl(cursor.getString(2));
                gd.setLoaded(cursor.getInt(3));
                // The newgame flag is stored into the sortOrder field.
                gd.setSortOrder(cursor.getInt(4));
                favs.add(gd);
            }
        }
        cursor.close();
        return favs;
    }

    public final boolean isFavoriteLoaded(String gameId) {
        boolean isLoaded = false;
        String[] columns = new String[] { "loaded" };
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("favorite", columns, "_id=?",
                new String[] { gameId }, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
            // Only a loaded value of 1 counts; a missing row or 0 gives false.
            if (cursor.getInt(0) == 1) {
                isLoaded = true;
            }
        }
        cursor.close();
        return isLoaded;
    }

    /**
     * @return 数据库中newgame=1
     */
    public final int countNewGames() {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor c = db.query("favorite", null, "newgame=?", new String[] { "1" },
                null, null, null);
        // Counts favorites whose newgame flag is 1.
        count = c.getCount();
        c.close();
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists gamelist(_id integer primary key ,thumbnail_url text,name text,category text,game_tag text,size text,recommendation integer,swf_url text)";
        db.execSQL(sql);
        sql = "create table if not exists favorite(_id integer primary key,name text,thumbnail_url text,newgame integer,loaded integer,createtime integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only gamelist is dropped and rebuilt; because onCreate uses IF NOT EXISTS, favorite rows
        // survive the upgrade.
        String sql = "drop table gamelist";
        db.execSQL(sql);
        onCreate(db);
    }
}
