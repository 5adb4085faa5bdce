package com.torremex.www.cakeshop.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes values by key in ApiHelper's App and Cache tables. The callback runs once, at
 * once, on the caller's thread; a write calls it after the value is stored.
 */
public class DataBaseAdapter {

    public void GetApp(String key, int code, DataBaseAble callback, SQLiteDatabase App, SQLiteDatabase Cache) {
        callback.GetApp_db(key, get(App, "App", key), code);
    }

    public void SetApp(String key, String value, int code, DataBaseAble callback, SQLiteDatabase App, SQLiteDatabase Cache) {
        put(App, "App", key, value);
        callback.SetApp_db(key, code);
    }

    public void GetCache(String key, int code, DataBaseAble callback, SQLiteDatabase App, SQLiteDatabase Cache) {
        callback.GetCache_db(key, get(Cache, "Cache", key), code);
    }

    /**
     * The callback may be null.
     */
    public void SetCache(String key, String value, int code, DataBaseAble callback, SQLiteDatabase App, SQLiteDatabase Cache) {
        put(Cache, "Cache", key, value);
        if (callback != null) {
            callback.SetCache_db(key, code);
        }
    }

    private static String get(SQLiteDatabase db, String table, String key) {
        Cursor cursor = db.rawQuery("SELECT Value FROM " + table + " WHERE Key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static void put(SQLiteDatabase db, String table, String key, String value) {
        db.execSQL("INSERT OR REPLACE INTO " + table + " (Key, Value) VALUES (?, ?)", new Object[]{key, value});
    }
}
