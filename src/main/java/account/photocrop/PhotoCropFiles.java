/*
 * Gives fixed paths for the compressed, cropped and camera-cropped images under photoCrop in the
 * app's external files directory, and deletes whichever of the three exist. Paths are rebuilt on
 * each call, and nothing here creates the folder.
 */
package account.photocrop;

import app.io.FileUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

public class PhotoCropFiles {
    public static String getCompressedPath() {
        return new File(BaseApplication.getApplication().getExternalFilesDir(null), "photoCrop/compressed.jpg").getAbsolutePath();
    }

    public static String getCropPath() {
        return new File(BaseApplication.getApplication().getExternalFilesDir(null), "photoCrop/crop.jpg").getAbsolutePath();
    }

    public static String getCameraCropPath() {
        return new File(BaseApplication.getApplication().getExternalFilesDir(null), "photoCrop/camera_crop.jpg").getAbsolutePath();
    }

    /**
     * Files are deleted one by one. Any exception is swallowed and skips the deletions still
     * pending.
     */
    public static void clearCache() {
        try {
            String compressedPath = getCompressedPath();
            if (new File(compressedPath).exists()) {
                FileUtils.deleteFile(compressedPath);
            }
            String cropPath = getCropPath();
            if (new File(cropPath).exists()) {
                FileUtils.deleteFile(cropPath);
            }
            String cameraCropPath = getCameraCropPath();
            if (new File(cameraCropPath).exists()) {
                FileUtils.deleteFile(cameraCropPath);
            }
        } catch (Exception unused) {
        }
    }
}
