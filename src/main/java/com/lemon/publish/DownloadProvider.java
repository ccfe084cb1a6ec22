/*
 * Exposes one SQLite table to other components through a content provider, with the table reached
 * only through a single registered authority and path. Each of query, insert, update and delete
 * opens the database from the helper created in onCreate and acts only when the URI matches. Any
 * other URI falls through the switch and gets null or zero. The string used as the matched path is
 * also used as the table name.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {


    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * These fields are public and not final, but the matcher is built once at class load, so
     * reassigning them later changes the table name and not the matched URI.
     */
    public static String AUTHORITY = "freecellking";
    public static String AUTHORITY_path = "freecellking";
    private static final int DOWNLOAD = 10;

    static {
        matcher.addURI(AUTHORITY, AUTHORITY_path, DOWNLOAD);
    }

    /**
     * Set in onCreate, which the platform calls before any query or write, so the CRUD methods can
     * open the database without a null check.
     */
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DownloadDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case DOWNLOAD:
                return db.query(AUTHORITY_path, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {

            case DOWNLOAD:

                // Passing "_id" as the null-column hack lets an empty ContentValues still insert a
                // row. The result -1 means failure and becomes null; row 5 would return the
                // request URI with "/5" appended.
                long id = db.insert(AUTHORITY_path, "_id", values);
                return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {

            case DOWNLOAD:
                return db.delete(AUTHORITY_path, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case DOWNLOAD:

                return db.update(AUTHORITY_path, values, selection, selectionArgs);

        }
        return 0;
    }

}
