/*
 * Reads an image from a content Uri and scales it down when either edge is larger than maxEdge, so
 * that the longer edge equals maxEdge and the aspect ratio is kept. It returns null if nothing
 * decodes or memory runs out.
 */
package app.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.InputStream

/**
 * Bitmap加载工具类
 */
object BitmapLoader {
    
    /**
     * 从Uri解码并缩放Bitmap到指定大小
     */
    fun decodeScaled(context: Context, uri: Uri, maxEdge: Int): Bitmap? {
        var fileInputStream: InputStream? = null
        var retBitmap: Bitmap? = null
        return try {
            val options = BitmapFactory.Options()
            fileInputStream = context.contentResolver.openInputStream(uri)
            // The whole image is decoded at full size first, and options only holds outWidth and
            // outHeight after this call.
            retBitmap = BitmapFactory.decodeStream(fileInputStream, null, options)
            if (retBitmap == null) {
                return null
            }
            val width = options.outWidth
            val height = options.outHeight
            if (height > maxEdge || width > maxEdge) {
                // Compares the two ratios to find the longer edge: for 4000x3000 with maxEdge
                // 1000, 3 is not above 4, so the result is 1000x750.
                val bitmap = if (height * 1.0f / maxEdge > width * 1.0F / maxEdge) {
                    Bitmap.createScaledBitmap(
                        retBitmap,
                        (width / (height * 1.0f / maxEdge)).toInt(),
                        maxEdge,
                        true
                    )
                } else {
                    Bitmap.createScaledBitmap(
                        retBitmap,
                        maxEdge,
                        (height / (width * 1.0F / maxEdge)).toInt(),
                        true
                    )
                }
                if (bitmap != null) {
                    // The original is recycled only once a scaled copy exists.
                    retBitmap.recycle()
                    retBitmap = bitmap
                }
            }
            retBitmap
        } catch (error: OutOfMemoryError) {
            // Running out of memory frees any decoded bitmap and gives null, and the finally block
            // closes the stream in every path, including the early return.
            retBitmap?.recycle()
            null
        } finally {
            fileInputStream?.close()
        }
    }
}
