/*
 * Static helpers that write a text file or a JPEG bitmap to disk. Failures are printed or logged
 * and never thrown, so callers cannot tell whether a write worked.
 */
package app.camera.util;

import android.graphics.Bitmap;

import app.camera.util2.CameraLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 公共工具类：文件写入工具
 */
public class FileWriter2 {
    /**
     * Example: ("/d", 7, "img", "a", ".jpeg") gives "/d/7_img_a.jpeg", and a null tag gives
     * "/d/7_img.jpeg". The suffix must carry its own dot.
     */
    public static String buildFilePath(String dirPath, long id,
            String name, String tag, String fileSuffix) {
        StringBuilder path = new StringBuilder();
        path.append(dirPath).append(File.separator)
                .append(id).append("_").append(name);
        if (tag != null) {
            path.append("_").append(tag);
        }
        return path.append(fileSuffix).toString();
    }

    /**
     * Deletes any existing file and then writes the whole string using the platform default
     * charset. If creating the file fails, the stream open is still tried, and its failure is only
     * printed.
     */
    public static void writeText(String filePath, String content) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the directory if needed and writes the bitmap at JPEG quality 100. The bitmap is
     * recycled after a successful compress, so the caller must not use it afterwards. If the
     * stream cannot be opened, the bitmap is left unrecycled.
     */
    public static void saveBitmap(Bitmap bitmap, String fileDir, long id,
            String name, String tag) {
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String jpegPath = buildFilePath(fileDir, id, name, tag, ".jpeg");
        File jpegFile = new File(jpegPath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(jpegFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    fileOutputStream);
            bitmap.recycle();
            fileOutputStream.flush();
        } catch (IOException e) {
            CameraLog.logException("MTContinuousDumpUtil", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
