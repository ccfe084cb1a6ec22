/*
 * Opens download.db at schema version 1 for DownloadProvider. SQLiteOpenHelper runs onCreate only
 * when the file does not yet exist, and that call makes its single table.
 */
package com.lemon.publish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind DownloadProvider. Its single table is named after DownloadProvider.AUTHORITY_path.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    public DownloadDBHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row stores a url and a path under an autoincrementing _id.
        db.execSQL("CREATE TABLE " + DownloadProvider.AUTHORITY_path
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
