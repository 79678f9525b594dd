package app.io;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageWritable() {
        File root = Environment.getExternalStorageDirectory();
        return root != null && root.canWrite();
    }

    /**
     * The app's own folder on external storage, or its internal files folder when none is mounted.
     */
    public static String getStorageDirPath(Context context) {
        File dir = isStorageMounted() ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The root of the shared external storage, or the app's files folder when none is mounted.
     */
    public static String getStorageRoot(Context context) {
        if (isStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Free space on the external storage (or the data partition when none is mounted), in KB.
     */
    public static long getAvailableStorage() {
        File root = isStorageMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());
        return stat.getAvailableBytes() / 1024;
    }

    /** A folder of the app's cache: on external storage when it is there, else internal. */
    public static File getDiskCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        return new File(base != null ? base : context.getCacheDir(), name);
    }
}
