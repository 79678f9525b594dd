/*
 * Looks up the external image with the latest modification date and returns its content URI, or
 * null when the query yields no row.
 */
package app.prefs

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

object LatestImageFinder {
    fun findLatestImageUri(context: Context): Uri? {
        val resolver = context.contentResolver
        var cursor: Cursor? = null
        return try {
            val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .encodedQuery("limit=1")
                    .build()
            // The selection keeps rows whose _size is above 5000 or at most 0, so a 3000-byte
            // image is skipped; rows come newest first, and limit=1 asks for just that row. Query
            // errors propagate, but the cursor is still closed.
            cursor = resolver.query(imageUri,
                    null,
                    "(_size>? OR _size<=?)",
                    arrayOf("5000","0"),
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC")
            if (cursor != null && cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val imageId = cursor.getLong(idIndex)
                val ret = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
                ret
            } else null
        } finally {
            cursor?.close()
        }
    }
}
