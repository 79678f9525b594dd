/*
 * Turns a content URI into a file path by querying the MediaStore DATA column through the
 * ContentResolver. Input with any other scheme, and any lookup that fails or finds nothing, comes
 * back unchanged, so callers get either the resolved path or their own input.
 */
package app.camera.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.camera.util2.CameraLog;

public class VideoFileUtil
{

    public static String getDataPath(Context context, String path)
    {
        try
        {
            Uri uri = Uri.parse(path);
            // Any other scheme, or none, skips the query entirely.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            {
                String data;
                Cursor cursor = null;
                String[] projection = {
                        MediaStore.Video.Media.DATA
                };
                try
                {
                    cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null)
                    {
                        // On an empty result moveToFirst fails and the read below throws; the
                        // exception is logged and the original path is returned.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        if (columnIndex > -1)
                        {
                            data = cursor.getString(columnIndex);
                            return data;
                        }
                        CameraLog.logVerbose("MTVideoMockFileUtil", "The cursor did not find:" + path);
                    }
                } catch (Exception e)
                {
                    CameraLog.logException("MTVideoMockFileUtil", e);
                } finally
                {
                    if (cursor != null)
                    {
                        // The cursor is closed on every exit, including the early return of the
                        // found path.
                        cursor.close();
                    }
                }
            }
        } catch (Exception e)
        {
            CameraLog.logException("MTVideoMockFileUtil", e);
            // A failure outside the query, such as while parsing, also yields the input unchanged.
            return path;
        }
        return path;
    }
}
