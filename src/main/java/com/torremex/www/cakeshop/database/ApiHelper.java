package com.torremex.www.cakeshop.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite file with two key/value tables: App (the basket) and Cache (server
 * answers). App and Cache are the open database, handed to DataBaseAdapter for each table.
 */
public class ApiHelper extends SQLiteOpenHelper {

    public final SQLiteDatabase App, Cache;

    public ApiHelper(Context context) {
        super(context, "cakeshop.db", null, 1);
        App = Cache = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE App (Key TEXT PRIMARY KEY, Value TEXT)");
        db.execSQL("CREATE TABLE Cache (Key TEXT PRIMARY KEY, Value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
