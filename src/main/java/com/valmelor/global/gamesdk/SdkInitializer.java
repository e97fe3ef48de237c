/*
 * Android creates content providers declared in the manifest before the application's onCreate
 * runs, so this provider is used to initialize GameSdkImpl with the context early; it serves no
 * data.
 */
package com.valmelor.global.gamesdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valmelor.global.gamesdk.internal.GameSdkImpl;

public final class SdkInitializer extends ContentProvider {

    /**
     * The data operations are empty: queries and inserts return null, and deletes and updates
     * report 0 rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        GameSdkImpl.getInstance().init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
