/*
 * Turns bitmaps into JPEG Base64 text, decodes content URIs into downsampled bitmaps turned
 * upright from their EXIF orientation, and copies bitmaps with rounded corners. Each method
 * catches its own failures, prints the stack trace and returns null, except where noted below.
 */
package app.prefs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import com.renvozo.library.application.BaseApplication
import app.core.util.graphics.image.ImageUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object BitmapUtils {

    /**
     * Returns null for a null bitmap or an IOException; otherwise returns the JPEG bytes at
     * quality 70, Base64-encoded with the DEFAULT flag, which wraps the output into lines.
     */
    fun encodeToBase64(bitmap: Bitmap?): String? {
        if (bitmap == null) return null

        var baos: ByteArrayOutputStream? = null

        try {
            baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos) //压缩位图
            baos.flush()
            baos.close()

            val bitmapBytes = baos.toByteArray()
            return Base64.encodeToString(bitmapBytes, Base64.DEFAULT) //进行Base64编码

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so repeating it after the success
            // path changes nothing.
            if (baos != null) {
                try {
                    baos.flush()
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    /**
     * Passes -1 as the sample size, so decodeBitmap always computes one from the requested area.
     */
    @Throws(IOException::class)
    fun loadBitmap(uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        return decodeBitmap(uri, reqWidth, reqHeight, -1)
    }

    /**
     * Opens the URI three times because each read consumes its stream: first for the dimensions
     * only, then for the pixels, then for the EXIF orientation. Exceptions inside the try give
     * null, but the first openInputStream and the closes in finally can still throw.
     */
    @Throws(IOException::class)
    fun decodeBitmap(uri: Uri, reqWidth: Int, reqHeight: Int, inSampleSize: Int): Bitmap? {
        var inputStream: InputStream? = null
        var orgInputStream: InputStream? = null
        val context = BaseApplication.getApplication()
        val stream = context.contentResolver.openInputStream(uri)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeStream(stream, null, options)
            // A positive value is used as given; zero or negative asks ImageUtils for one from the
            // area reqWidth * reqHeight, e.g. 1080 * 1920 = 2073600.
            if (inSampleSize > 0) {
                options.inSampleSize = inSampleSize
            } else {
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, -1, reqWidth * reqHeight)
            }
            options.inJustDecodeBounds = false
            options.inPurgeable = true
            options.inInputShareable = true
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            var bitmap: Bitmap? = null
            inputStream = BaseApplication.getApplication().contentResolver.openInputStream(uri)
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            orgInputStream = BaseApplication.getApplication().contentResolver.openInputStream(uri)

            if(orgInputStream != null) {
                val exifInterface = ExifInterface(orgInputStream)
                val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)
                // Any orientation other than NORMAL is handed to ImageUtils.rotateBitmap together
                // with the decoded bitmap.
                if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                    bitmap = ImageUtils.rotateBitmap(bitmap, orientation, true)
                }
            }
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.close()
            inputStream?.close()
            orgInputStream?.close()
        }
        return null
    }

    /**
     * Draws an opaque rounded rectangle with radius cornerWidth in pixels, then draws the source
     * with SRC_IN so only pixels inside that shape survive; with cornerWidth 0 the result is a
     * plain ARGB_8888 copy. The source is recycled only when autoRecycle is true, after drawing,
     * and null comes back if the output bitmap cannot be created.
     */
    fun roundCorners(bitmap: Bitmap, cornerWidth: Int, autoRecycle: Boolean): Bitmap? {
        var output: Bitmap? = null
        try {
            output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = cornerWidth.toFloat()
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = 0xFF424242.toInt()
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)

            if (autoRecycle) {
                ImageUtils.recycle(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return output
    }
}
