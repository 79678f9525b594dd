package com.renvozo.library.optimus.apm.File;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The answers of file uploads, by the file's path: a file that was sent once is reported with
 * its kept answer instead of being sent again.
 */
public class UploadResultCache {
    private final SharedPreferences preferences;

    public UploadResultCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("apm_upload_results", Context.MODE_PRIVATE);
    }

    public String getAnswer(String path) {
        return preferences.getString(path, null);
    }

    public void putAnswer(String path, String answer) {
        preferences.edit().putString(path, answer).apply();
    }
}
