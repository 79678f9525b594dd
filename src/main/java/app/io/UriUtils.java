/*
 * Turns a uri into a file-system path. File uris and uris with no scheme give their path directly,
 * and content uris are queried through the content resolver for the media DATA column. Any other
 * scheme gives null.
 */
package app.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The file behind a file or media-store uri, null when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A bare path parsed as a uri, such as "/sdcard/a.jpg", has no scheme and is taken as a
        // file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || context == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row is read; an empty cursor or a failed query falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePath(context, uri);
    }
}
