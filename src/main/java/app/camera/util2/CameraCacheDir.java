/*
 * Resolves the SDK cache directory path once and shares it. Double-checked locking on the class
 * ensures concurrent first calls resolve it only once.
 */
package app.camera.util2;

import android.content.Context;

import java.io.File;

/**
 * SDK缓存目录
 */
public class CameraCacheDir {

    public static final String folderSegment = File.separator + "mtcamera" + File.separator;

    public volatile static String cachedDir = null;

    public static String getCacheDir(Context context) {
        if (cachedDir != null) {
            return cachedDir;
        }
        synchronized (CameraCacheDir.class) {
            if (cachedDir != null) {
                return cachedDir;
            }
            FileUtils instance = FileUtils.INSTANCE;
            File[] externalDirs = instance.getExternalFilesDirs(context);
            // With no external files directory the method returns null and caches nothing, so a
            // later call tries again; the path string ends with a separator.
            if (externalDirs != null && externalDirs.length > 0 && externalDirs[0] != null) {
                cachedDir = externalDirs[0] + folderSegment;
                instance.getOrCreateDir(cachedDir);
                return cachedDir;
            }
        }
        return null;
    }
}
