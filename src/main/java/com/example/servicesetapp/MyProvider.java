/*
 * Exposes one DBHelper database to other components through a ContentResolver; every operation
 * forwards straight to the helper.
 */
package com.example.servicesetapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the config table of DBHelper to the boot side, at
 * content://com.example.servicesetapp.MyProvider/config.
 */
public class MyProvider extends ContentProvider {

    private DBHelper helper;

    @Override
    public boolean onCreate() {
        // Anything else that opens this database must use the same name, "stu", to reach the same
        // file.
        helper = new DBHelper(getContext(), "stu", null, 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri and projection are not examined; the selection, its arguments and the sort order
        // go to the helper unchanged.
        return helper.query(selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the request uri exactly as given, not a uri for the new row.
        helper.insert(values);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.delete(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the helper's count of changed rows, e.g. 1 for the selection _id=? with "1".
        return helper.update(values, selection, selectionArgs);
    }
}
