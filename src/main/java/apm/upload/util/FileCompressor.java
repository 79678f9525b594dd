package apm.upload.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import apm.upload.Cancelable;
import app.log.Logger2;
import app.upload.task.UploadItem;

/**
 * Gzips the files of an upload beside themselves and points each item at its copy; the copies
 * are returned so that the caller deletes them after the upload. Already-compressed files (and,
 * unless forced, photos and videos) are sent as they are.
 */
public final class FileCompressor {
    private FileCompressor() {
    }

    public static List<File> compress(List<UploadItem> items, boolean force, Cancelable session) {
        List<File> created = new ArrayList<>();
        for (UploadItem item : items) {
            if (session != null && session.isCanceled()) {
                break;
            }
            File file = item.getFile();
            if (file == null || !file.isFile() || file.getName().endsWith(".gz")
                    || (!force && ("photo".equals(item.getType()) || "video".equals(item.getType())))) {
                continue;
            }
            File gz = new File(file.getPath() + ".gz");
            try (InputStream in = new FileInputStream(file); OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Logger2.logError("compress", e);
                gz.delete();
                continue;
            }
            item.file = gz;
            item.length = gz.length();
            created.add(gz);
        }
        return created;
    }
}
