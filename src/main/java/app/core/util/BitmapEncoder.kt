/*
 * Turns a Bitmap into Base64 text by compressing it to JPEG in memory, and returns null if an
 * IOException occurs.
 */
package app.core.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Bitmap编码工具类
 */
object BitmapEncoder {
    
    /**
     * 将Bitmap转换为Base64字符串
     */
    fun toBase64(bitmap: Bitmap): String? {
        var stream: ByteArrayOutputStream? = null
        return try {
            stream = ByteArrayOutputStream()
            // Quality 100 keeps the most JPEG detail, but any transparency is lost because JPEG
            // has no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
            // Reading the bytes after close still works because closing a ByteArrayOutputStream
            // has no effect, and DEFAULT adds line breaks to the text.
            Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            try {
                stream?.flush()
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
