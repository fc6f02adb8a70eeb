// SQLite store of the user's likes (LikeItem) and favourites (MediaItem, kept as Gson JSON).
package com.dalvelin.abcsongsforkids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper with two tables: likes keyed by the (videoId, type) pair, and favourites keyed
 * by MediaItem id with the whole item stored as JSON; each method acts directly on the database
 * the helper opens.
 */
public class LikesStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "likes.db";
    /**
     * Raising the version runs onUpgrade, which drops both tables and so loses every stored like
     * and favourite.
     */
    private static final int DB_VERSION = 1;
    private static final String LIKES = "likes";
    private static final String FAVORITES = "favorites";

    private final Gson gson = new Gson();

    public LikesStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(videoId, type) lets the same videoId be liked once per type; since SQLite treats
        // NULLs as distinct, likes with a null videoId are not merged.
        db.execSQL("CREATE TABLE " + LIKES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT, "
                + "image TEXT, videoId TEXT, isYouTube INTEGER, UNIQUE(videoId, type))");
        db.execSQL("CREATE TABLE " + FAVORITES + " (id INTEGER PRIMARY KEY, type INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LIKES);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITES);
        onCreate(db);
    }

    public void addLike(LikeItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("title", item.getTitle());
        values.put("image", item.getImage());
        values.put("videoId", item.getVideoId());
        values.put("isYouTube", item.isYouTube() ? 1 : 0);
        // CONFLICT_REPLACE deletes the existing row with the same (videoId, type) and inserts a
        // new one with a fresh _id, so liking an item again moves it to the end of getAllLikes.
        getWritableDatabase().insertWithOnConflict(LIKES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeLike(String videoId, int type) {
        // type is bound as text; the INTEGER affinity of the column converts it back to a number
        // for the comparison.
        getWritableDatabase().delete(LIKES, "videoId = ? AND type = ?", new String[]{videoId, String.valueOf(type)});
    }

    public boolean isLiked(String videoId, int type) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), LIKES, "videoId = ? AND type = ?",
                new String[]{videoId, String.valueOf(type)}) > 0;
    }

    public ArrayList<LikeItem> getAllLikes() {
        ArrayList<LikeItem> likes = new ArrayList<>();
        // Sorted by _id, which is the order of the latest insert or replace.
        Cursor cursor = getReadableDatabase().query(LIKES, new String[]{"type", "title", "image", "videoId", "isYouTube"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                likes.add(new LikeItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4) == 1));
            }
        } finally {
            cursor.close();
        }
        return likes;
    }

    public void addFavorite(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("type", item.getType());
        // The full item is kept as Gson JSON while id and type are copied to columns for lookup; a
        // repeat add overwrites the stored JSON.
        values.put("data", gson.toJson(item));
        getWritableDatabase().insertWithOnConflict(FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(int id) {
        getWritableDatabase().delete(FAVORITES, "id = ?", new String[]{String.valueOf(id)});
    }

    public boolean isFavorite(int id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), FAVORITES, "id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public ArrayList<MediaItem> getFavorites() {
        ArrayList<MediaItem> favorites = new ArrayList<>();
        // id is an INTEGER PRIMARY KEY and therefore is the rowid itself, so sorting by rowid
        // lists favourites by MediaItem id, not by the time they were added.
        Cursor cursor = getReadableDatabase().query(FAVORITES, new String[]{"data"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                favorites.add(gson.fromJson(cursor.getString(0), MediaItem.class));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    /**
     * Empties both tables but keeps their schema; the two deletes run as separate statements.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(LIKES, null, null);
        db.delete(FAVORITES, null, null);
    }
}
