/*
 * Uses a content provider only as a startup hook: Android creates registered providers when the
 * app process starts, and onCreate uses that moment to initialize RemoteApp unless a boolean
 * resource turns it off. Every data method is a stub: query and getType return null, insert
 * returns Uri.EMPTY, and delete and update return 0.
 */
package com.renvozo.remote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import remote.app.RemoteApp;
import app.device2.ResourceReader;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RemoteInitProvider extends ContentProvider {
    @Override
    public void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // The lookup can return null when the resource is absent. Absent is treated the same as
        // true, so only an explicit false disables auto-initialization.
        Boolean autoInit = ResourceReader.getBooleanResource(this.getContext(), "meitu_remote_components_auto_init");
        if(autoInit == null || autoInit) {
            RemoteApp remoteApp = RemoteApp.initializeApp(this.getContext());
            // A null result is only logged; nothing here retries the initialization.
            if(remoteApp == null) {
                Log.i("InitProvider", "RemoteApp initialization unsuccessful");
            } else {
                Log.i("InitProvider", "RemoteApp initialization successful");
            }
        }

        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return Uri.EMPTY;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
