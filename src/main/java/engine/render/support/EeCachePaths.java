/*
 * Builds paths under an "ee" folder inside the camera cache directory, creating each directory or
 * file as a side effect of the getter that names it. Every getter returns null when
 * CameraCacheDir.getCacheDir gives null. All names are joined by plain string concatenation.
 */
package engine.render.support;

import android.content.Context;

import app.camera.util2.CameraCacheDir;
import app.camera.util2.FileUtils;

import java.io.File;

public class EeCachePaths {
    /**
     * The trailing separator lets the file names below be appended directly. The cache dir itself
     * is concatenated as-is, so it must end with a separator: "/x/cache" would give "/x/cacheee/".
     */
    public static final String EE_DIR_NAME = "ee" + File.separator;

    public static String getEeDir(Context context) {
        String cacheDir = CameraCacheDir.getCacheDir(context);
        if (cacheDir == null) {
            return null;
        }
        String eeDir = cacheDir + EE_DIR_NAME;
        FileUtils.INSTANCE.getOrCreateDir(eeDir);
        return eeDir;
    }

    public static String getCacheDir(Context context) {
        String eeDir = getEeDir(context);
        if (eeDir == null) {
            return null;
        }
        // Unlike eeDir, this path has no trailing separator.
        String cacheDir = eeDir + "kEEDirectoryCache";
        FileUtils.INSTANCE.getOrCreateDir(cacheDir);
        return cacheDir;
    }

    /**
     * Each seg getter creates the ee directory first, then ensures its own text file exists and
     * returns that file's path.
     */
    public static String getSegBodyPath(Context context) {
        String eeDir = getEeDir(context);
        if (eeDir == null) {
            return null;
        }
        String segBodyPath = eeDir + "segBody.txt";
        FileUtils.INSTANCE.getOrCreateFile(segBodyPath);
        return segBodyPath;
    }

    public static String getSegHairPath(Context context) {
        String eeDir = getEeDir(context);
        if (eeDir == null) {
            return null;
        }
        String segHairPath = eeDir + "segHair.txt";
        FileUtils.INSTANCE.getOrCreateFile(segHairPath);
        return segHairPath;
    }

    public static String getSegSkinPath(Context context) {
        String eeDir = getEeDir(context);
        if (eeDir == null) {
            return null;
        }
        String segSkinPath = eeDir + "segSkin.txt";
        FileUtils.INSTANCE.getOrCreateFile(segSkinPath);
        return segSkinPath;
    }

    public static String getSegSkyPath(Context context) {
        String eeDir = getEeDir(context);
        if (eeDir == null) {
            return null;
        }
        String segSkyPath = eeDir + "segSky.txt";
        FileUtils.INSTANCE.getOrCreateFile(segSkyPath);
        return segSkyPath;
    }
}
