/*
 * Static helpers that build storage locations: a folder under the app's external files dir, the
 * external storage root, and the shared_prefs folder in the app data dir. The external lookups
 * first check that storage is mounted and return null when it is not or when the platform call
 * fails. The data dir is cached in a static field after the first call.
 */
package storage.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.Nullable;

import app.log.Logger2;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class StoragePaths {
    public static final StoragePaths INSTANCE = new StoragePaths();

    @Nullable
    public static String cachedDataDir;

    public static final String getStoragePath(@Nullable Context context, boolean isMainProcess) {
        // Null without an external files dir; otherwise appends a visible folder for the main
        // process and a dot-prefixed, hidden one for the others.
        String externalPath = INSTANCE.getExternalFilesDir(context);
        return (externalPath != null && !externalPath.isEmpty())
                ? externalPath + File.separator + (isMainProcess ? "teemo" : ".teemo") : null;
    }

    public static final String getDirName(boolean isMainProcess) {
        // Names the non-main folder differently from getStoragePath.
        return isMainProcess ? "teemo" : "teemo_test";
    }

    public static final String getExternalRoot() {
        int sdkVersion = Build.VERSION.SDK_INT;
        String value = null;
        try {
            // Below Android 11 a mounted volume suffices; from 11 on the app must also hold
            // all-files access via isExternalStorageManager. value is never set, so every other
            // path returns null.
            if (sdkVersion < Build.VERSION_CODES.R) {
                if (INSTANCE.isExternalMounted()) {
                    return Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else if (INSTANCE.isExternalMounted() && Environment.isExternalStorageManager()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            Logger2.d("[Base-Constants]", "Can't get the External Storage directory path now!");
        }
        return value;
    }

    @Nullable
    public static final SharedPreferences getSharedPrefs(Context context, String name) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
        File file = getSharedPrefsFile(context, Intrinsics.stringPlus(name, ".xml"));
        // Returns null rather than opening a preference file that does not yet exist at
        // dataDir/shared_prefs/name.xml.
        if (!file.exists()) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static final File getSharedPrefsFile(Context context, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        String dataDir = StoragePaths.INSTANCE.getDataDir(context);
        return new File(dataDir + File.separator + "shared_prefs", fileName);
    }

    public String getExternalFilesDir(Context context) {
        if (context == null) {
            Logger2.d("[Base-Constants]", "context is null!");
            return null;
        }

        String value = null;
        if (isExternalMounted()) {
            try {
                File dirFile = context.getExternalFilesDir(null);
                // A null directory throws here and is caught, which leaves value null.
                Intrinsics.checkNotNull(dirFile);
                value = dirFile.getAbsolutePath();
            } catch (Exception e) {

            }
        }
        return value;
    }

    public String getDataDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The first context wins, and later contexts get the cached path; the check is not
        // synchronized.
        if (cachedDataDir == null) {
            cachedDataDir = context.getApplicationInfo().dataDir;
        }
        return cachedDataDir;
    }

    public boolean isExternalMounted() {
        try {
            // Only MEDIA_MOUNTED counts, so read-only media reports false.
            return Intrinsics.areEqual(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
        } catch (Exception e) {
            Logger2.e("[Base-Constants]", "SDCard may not be mounted now! or app can't get the access to check external storage state!", e);
        }
        return false;
    }
}
