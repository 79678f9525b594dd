/*
 * Reads the values from the first two lines of /proc/meminfo into a two-slot array. Each slot
 * keeps a placeholder string when its value could not be read. closeQuietly releases the reader
 * chain afterwards.
 */
package camera.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class MemInfoReader {
    /**
     * Closes each non-null argument in the order given. An IOException is printed, and the
     * remaining closeables are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length == 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On API M and later, when WRITE_EXTERNAL_STORAGE is not granted, both placeholders are
     * returned without reading. Any exception, such as a line without a colon and whitespace
     * making index 1 out of range, stops reading and keeps the slots already filled.
     */
    public static String[] readMemInfo(Context context) {
        String[] ret = {"未知大小", "未知大小"};
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    context.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", android.os.Process.myPid(),
                            android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return ret;
            }
            File file = new File("/proc/meminfo");
            if (file.exists()) {
                is = new FileInputStream(file);
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);
                String memoryLine = br.readLine();
                if (memoryLine != null) {
                    // Splits once at the colon and the spaces after it, so "MemTotal:  3825024 kB"
                    // yields "3825024 kB".
                    String subMemoryLine = memoryLine.split(":\\s+", 2)[1];
                    ret[0] = subMemoryLine;
                }
                String swapLine = br.readLine();
                if (swapLine != null) {
                    String subSwapLine = swapLine.split(":\\s+", 2)[1];
                    ret[1] = subSwapLine;
                }
            }
        } catch (Exception ignore) {
        } finally {
            // Runs on every path, including the early permission return, where all three are still
            // null and skipped.
            closeQuietly(br, isr, is);
        }
        return ret;
    }
}
