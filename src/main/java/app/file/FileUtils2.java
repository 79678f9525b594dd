/*
 * Helpers for app storage: creating directories, summing file sizes, mapping paths to sizes under
 * the app's data directories, and reading or writing whole text files as UTF-8. collectCacheSizes
 * picks the root directories and a label prefix, and collectDirSizes walks them to a set depth.
 * Below that depth it totals each directory with getFileSize and sumFileSizes. Streams are closed
 * through closeQuietly, and read or write failures are logged and reported as null or false rather
 * than thrown.
 */
package app.file;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class FileUtils2 {

    /**
     * 确保存在目录
     *
     * @return 返回 目录是否存在
     */
    public static boolean ensureDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }

        // A plain file at the path is deleted so a directory can take its place; if the delete
        // fails, false is returned.
        if (dir.exists()) {
            if (!dir.delete()) {
                return false;
            }
        }

        return dir.mkdirs();
    }

    /**
     * Works breadth-first. Each call adds the lengths of the plain files in the list and collects
     * the children of its directories into the next list, recursing until a level is empty.
     * Example: [a(10), d/] with d holding b(5) gives 10, then 15, and the empty third list returns
     * 15.
     */
    public static long sumFileSizes(long size, List<File> files) {
        if (files == null || files.isEmpty()) {
            return size;
        }
        List<File> temp = new LinkedList<>();
        for (int i = 0; i < files.size(); i++) {
            File it = files.get(i);
            if (it.isDirectory()) {
                // listFiles returns null for an unreadable directory, so such a directory adds
                // nothing.
                File[] chs = it.listFiles();
                if (chs != null && chs.length > 0) {
                    Collections.addAll(temp, chs);
                }
            } else {
                size += it.length();
            }
        }
        return sumFileSizes(size, temp);
    }

    public static long getFileSize(File file) {
        // A missing path is not a directory and returns File.length, which is 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        File[] chs = file.listFiles();
        if (chs == null || chs.length <= 0) {
            return 0;
        }
        List<File> temp = new LinkedList<>();
        Collections.addAll(temp, chs);
        return sumFileSizes(0, temp);
    }


    /**
     * Returns the total size under file and records entries keyed by father + parents + separator
     * + name. Plain files are always recorded. At depth 1 or less, each subdirectory is totalled
     * in one pass and recorded only if its size is within [min, max]. Deeper down, the
     * subdirectory's entries go into a separate map that is merged only when the subdirectory's
     * own total is in range.
     */
    public static long collectDirSizes(
            HashMap<String, Long> sizes, long min, long max, File file, int depth,
            String father, String parents) {
        long total = 0;
        File[] chs = file.listFiles();
        if (chs == null) {
            return total;
        }
        int count = chs.length;
        for (int i = 0; i < count; i++) {
            File it = chs[i];
            if (it.isDirectory()) {
                long size;
                if (depth <= 1) {
                    size = getFileSize(it);
                    if (size >= min && size <= max) {
                        sizes.put(father + parents + File.separator + it.getName(), size);
                    }
                } else {
                    HashMap<String, Long> subSizes = new HashMap<>(16);
                    String split = File.separator;
                    size = collectDirSizes(subSizes, min, max, it, depth - 1, father,
                            parents + split + it.getName());
                    // Example: min 100 and subdirectory A holding one 50-byte file. A is not
                    // recorded and its file entry is dropped with subSizes, yet the 50 bytes still
                    // count in total.
                    if (size >= min && size <= max) {
                        sizes.put(father + parents + split + it.getName(), size);
                        sizes.putAll(subSizes);
                    }
                }
                // Out-of-range sizes still count toward the parent's total, so a parent can
                // qualify even when none of its children do.
                total += size;
            } else {
                long size = it.length();
                total += size;
                // Files directly in this directory bypass the min/max filter.
                sizes.put(father + parents + File.separator + it.getName(), size);
            }
        }
        return total;
    }

    /**
     * 计算缓存文件大小.
     */
    public static HashMap<String, Long> collectCacheSizes(Context context, @Nullable String path,
                                                          long min, long max, int depth) {
        HashMap<String, Long> sizes = new HashMap<>(64);
        if (context == null) {
            return sizes;
        }
        try {
            // A min or max of 0 or below removes that bound.
            if (min <= 0) {
                min = 0;
            }
            if (max <= 0) {
                max = Long.MAX_VALUE;
            }

            if (path == null) {
                // Both roots are walked and labelled $int and $ext. If there is no external cache
                // directory, the second call throws and the outer catch returns what the first
                // call gathered.
                collectDirSizes(sizes, min, max, context.getFilesDir().getParentFile(), depth, "$int", "");
                collectDirSizes(sizes, min, max, context.getExternalCacheDir().getParentFile(), depth, "$ext", "");
            } else {
                String father = path;
                try {
                    String internal = context.getFilesDir().getParentFile().getPath();
                    // A path under a known root has that root replaced by its label, so <internal
                    // root>/cache gives keys starting $int/cache, the same as in the no-path case.
                    if (path.startsWith(internal)) {
                        father = path.replace(internal, "$int");
                    } else {
                        String external = context.getExternalCacheDir().getParentFile().getPath();
                        if (path.startsWith(external)) {
                            father = path.replace(external, "$ext");
                        }
                    }
                } catch (NullPointerException e) {
                }
                // If a root lookup threw, father stays as the raw path and the walk still runs.
                collectDirSizes(sizes, min, max, new File(path), depth, father, "");
            }
        } catch (Throwable t) {
        }
        return sizes;
    }

    ///////////////////////////////////////////////
    //
    // read text file
    //
    ///////////////////////////////////////////////

    /**
     * 读取文本文件
     *
     * @param length 读取缓冲区大小
     * @return 返回文件中的数据， 以"UTF-8" 格式解编码数据。
     */
    public static String readText(File file, int length) {
        if (file == null || !file.exists()) {
            return null;
        }

        FileInputStream input = null;
        ByteArrayOutputStream out = null;
        byte[] data;
        int len;
        try {
            input = new FileInputStream(file);
            // length is only the chunk size. The loop reads until read returns 0 or -1, so any
            // file size works, but a length of 0 reads nothing and yields an empty string.
            data = new byte[length];
            out = new ByteArrayOutputStream(length);
            while ((len = input.read(data)) > 0) {
                out.write(data, 0, len);
            }

            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger2.logCaught("FILE", e, "r-f");
        } finally {
            // Both close calls tolerate null when opening failed part way.
            closeQuietly(out);
            closeQuietly(input);
        }

        return null;
    }

    /**
     * Ignores null and logs close failures instead of throwing, so it can be used in finally
     * blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger2.logCaught("FILE", e, "s c");
        }
    }

    ///////////////////////////////////////////////
    //
    // write text file
    //
    ///////////////////////////////////////////////

    /**
     * 写入字符串到文件
     *
     * @param fileToWrite 输出文件
     * @param content     写入的内容
     * @param append      是否追加数据， true 追加; 否则覆盖
     * @return 是否写入文件
     */
    public static boolean writeText(File fileToWrite, String content, boolean append) {
        if (content == null) {
            return false;
        }
        if (fileToWrite.getParent() != null) {
            // If creating the parent fails, opening the stream throws, and the method logs and
            // returns false.
            ensureDir(fileToWrite.getParent());
        }
        FileOutputStream output = null;
        try {
            // With append true, bytes are added at the end; with false, an existing file is
            // truncated.
            output = new FileOutputStream(fileToWrite, append);
            output.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            Logger2.logCaught("FILE", e, "w-f");
        } finally {
            closeQuietly(output);
        }

        return false;
    }

    @Deprecated
    public static void placeholder(int flags) {

    }
}
