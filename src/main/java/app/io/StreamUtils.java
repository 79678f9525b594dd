/*
 * Closes streams without letting a failure on close escape, and copies one stream into another in
 * 8 KB chunks. The copy closes both ends on every path, including the null check, a failed read or
 * write, and success.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the whole input into the output and closes both.
     *
     * @return false when reading or writing failed
     */
    public static boolean copyStreamQuietly(InputStream in, OutputStream out) {
        // A null end still lets the other one be closed, because closeQuietly skips null.
        if (in == null || out == null) {
            closeQuietly(in);
            closeQuietly(out);
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end, so a read of 0 bytes keeps the loop going.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            // The finally below still closes both streams after this return.
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
