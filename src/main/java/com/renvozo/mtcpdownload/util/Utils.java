/*
 * Opens a downloaded APK in the system installer, using a content URI when a FileProvider
 * authority is found and a file URI otherwise.
 */
package com.renvozo.mtcpdownload.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import app.webview.media.FileHelper;

public final class Utils {

    private Utils() {
    }

    /** Hands a downloaded APK to the system's package installer. */
    public static void installApp(Context context, File apk) {
        String authority = FileHelper.getFileProviderAuthority(context, apk);
        Uri uri = TextUtils.isEmpty(authority) ? Uri.fromFile(apk) : FileProvider.getUriForFile(context, authority, apk);
        // The read grant lets the installer open a content URI, and NEW_TASK allows starting from
        // a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
