package app.device.info;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/** Small file helpers of the SDK: closing, copying and reading or writing whole text files. */
public final class FileUtils {
    private FileUtils() {
    }

    public static void close(AutoCloseable closeable) {
        closeQuietly(closeable);
    }

    /** Closes each, ignoring nulls and failures. */
    public static void closeQuietly(AutoCloseable... closeables) {
        if (closeables == null) {
            return;
        }
        for (AutoCloseable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                    // nothing left to do
                }
            }
        }
    }

    public static void closeAll(AutoCloseable... closeables) {
        closeQuietly(closeables);
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        output.flush();
        return total;
    }

    /** The whole file as UTF-8, or null when it can't be read. */
    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** At most maxChars characters of the file, or null. */
    public static String readFile(File file, int maxChars) {
        String text = readString(file);
        return text == null || text.length() <= maxChars ? text : text.substring(0, maxChars);
    }

    /** Replaces the file with text; false when it can't be written. */
    public static boolean writeString(File file, String text) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes at most maxChars characters of text. */
    public static boolean writeFile(File file, String text, int maxChars) {
        return writeString(file, text != null && text.length() > maxChars ? text.substring(0, maxChars) : text);
    }

    public static boolean writeFileString(File file, String text) {
        return writeString(file, text);
    }

    /** Reads the file through a memory map (cheap for the small state files); "" when absent or unreadable,
     * as its callers keep the text as a non-null string. */
    public static String mmapGetFileString(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel()) {
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** True when the path names an existing directory. */
    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** Deletes the files left in the directory (e.g. old heap dumps), keeping the directory. */
    public static void cleanUselessFiles(String path) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
