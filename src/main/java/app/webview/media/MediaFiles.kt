/*
 * Saves media into shared external storage and returns the saved file's absolute path, or null
 * when saving fails. saveStream is the main entry point. It returns an existing file's path
 * untouched. Otherwise, on API 29 and above it writes through MediaStore using saveToMediaStore
 * and buildContentValues, and on older releases it writes the file directly with
 * saveToExternalFile. moveToExternalStorage tries a plain rename first and falls back to copying
 * through saveStream. The stream savers close the caller's input stream in their finally blocks.
 * saveBitmap separately compresses a Bitmap to a DCIM image path.
 */
@file:JvmName("MediaFiles")

package app.webview.media

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import app.io.StreamUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

@RequiresApi(29)
fun buildContentValues(
    path: String, mimeType: String, isPending: Int, size: Long? = null
): ContentValues {
    // One timestamp feeds every date column so they agree. DATE_TAKEN stays in milliseconds, while
    // DATE_ADDED and DATE_MODIFIED are divided by 1000 into seconds.
    val time = System.currentTimeMillis()
    return ContentValues().apply {
        val file = File(path)
        // The path is split into name and folder: "DCIM/Camera/xx.mp4" gives DISPLAY_NAME "xx.mp4"
        // and RELATIVE_PATH "DCIM/Camera".
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        put(MediaStore.MediaColumns.RELATIVE_PATH, file.parent)
        // Callers pass 1 while the bytes are being written and set 0 once the write is complete.
        put(MediaStore.MediaColumns.IS_PENDING, isPending)
        put(MediaStore.MediaColumns.DATE_TAKEN, time)
        // SIZE is written only when a value is supplied; saveToMediaStore never supplies one.
        if (size != null) {
            put(MediaStore.MediaColumns.SIZE, size)
        }
        put(MediaStore.MediaColumns.DATE_ADDED, time / 1000)
        put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000)
    }
}

/**
 * 将文件移到公共目录，
 * @param context 上下文
 * @param relativePath 相对路径，如Movies/test/test.jpg
 * @return 返回已保存文件路径
 */
fun File.moveToExternalStorage(context: Context, relativePath: String, mimeType: String): String? {
    val saveFile = File(Environment.getExternalStorageDirectory(), relativePath)
    // An existing target wins: its path is returned and this file is left where it is.
    if (saveFile.exists()) {
        WebViewUtils.logInfo("CommonWebView", "file exists")
        return saveFile.path
    }
    // renameTo can fail, for example across file systems. In that case the bytes are copied, and
    // the source is deleted only when the copy returned a path.
    return if (renameTo(saveFile)) {
        // The media scanner is told about the moved file so media apps can index it.
        MediaScannerConnection.scanFile(context, arrayOf(saveFile.toString()), null, null)
        saveFile.path
    } else {
        val targetPath = FileInputStream(this).saveStream(context, relativePath, mimeType)
        if (targetPath != null) {
            delete()
        }
        targetPath
    }
}

/**
 * 保存到媒体库
 * @param inputStream 输入流
 * @param contentResolver Content Resolver
 * @param resolvedRelativeSavePath 相对保存路径，例如DCIM/Camera/xx.mp4
 * @param mimeType MIME Type
 *
 * @return 返回已保存的文件绝对路径，例如/storage/emulated/0/DCIM/Camera/xx.mp4
 */
@RequiresApi(29)
fun InputStream.saveToMediaStore(
    contentResolver: ContentResolver, resolvedRelativeSavePath: String, mimeType: String
): String? {
    // The row is inserted with IS_PENDING = 1 and stays pending until the update after a
    // successful copy clears the flag.
    val values = buildContentValues(resolvedRelativeSavePath, mimeType, 1)
    var imageUri: Uri? = null
    var outputStream: OutputStream? = null
    var success = false
    try {
        // Only a MIME type starting with "video/" selects the video collection; any other type
        // goes into the images collection.
        imageUri = if (mimeType.startsWith("video/")) {
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }

        if (imageUri == null) {
            return null
        }

        // A null stream throws here and is caught below, so the inserted row is still deleted.
        val targetOutputStream = contentResolver.openOutputStream(imageUri)!!
        outputStream = targetOutputStream
        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytesRead = read(buf)
        while (bytesRead != -1) {
            targetOutputStream.write(buf, 0, bytesRead)
            bytesRead = read(buf)
        }
        targetOutputStream.flush()
        success = true
    } catch (e: Exception) {
        WebViewUtils.logInfo("CommonWebView", e.toString())
    } finally {
        // Both streams are closed on every outcome, including this receiver input stream.
        StreamUtils.closeQuietly(outputStream)
        StreamUtils.closeQuietly(this)
    }

    // On failure the pending row is deleted, so no half-written entry is left behind.
    if (!success) {
        imageUri?.let { contentResolver.delete(it, null, null) }
        return null
    }
    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
    contentResolver.update(imageUri!!, values, null, null)

    // The path is built from the external storage root plus the relative path, not read back from
    // the provider.
    return File(Environment.getExternalStorageDirectory(), resolvedRelativeSavePath).toString()
}

/**
 * 保存到公共目录
 * @param inputStream 输入流
 * @param context 上下文
 * @param relativeSavePath 相对路径，如Movies/test/test.jpg
 * @return 返回已保存文件路径
 */
fun InputStream.saveToExternalFile(context: Context, relativeSavePath: String): String? {
    val file = File(Environment.getExternalStorageDirectory(), relativeSavePath)
    val saveFile = file.apply {
        val parent = parentFile!!
        // Missing parent folders are created first; if that fails, nothing is written and null is
        // returned.
        if (!parent.exists() && !parent.mkdirs()) {
            WebViewUtils.logInfo("CommonWebView", "file exists")
            return null
        }
    }
    // Unlike saveStream, an existing file here yields null instead of its path.
    if (saveFile.exists()) {
        WebViewUtils.logInfo("CommonWebView", "file exists")
        return null
    }
    var fileOutputStream: FileOutputStream? = null
    return try {
        fileOutputStream = FileOutputStream(saveFile)
        val data = ByteArray(DEFAULT_BUFFER_SIZE)
        var count = read(data)
        while (count != -1) {
            fileOutputStream.write(data, 0, count)
            count = read(data)
        }
        fileOutputStream.flush()
        // Scanning runs only after the whole stream has been written and flushed.
        MediaScannerConnection.scanFile(context, arrayOf(saveFile.toString()), null, null)
        saveFile.path
    } catch (e: java.lang.Exception) {
        WebViewUtils.logInfo("CommonWebView", e.toString())
        return null
    } finally {
        StreamUtils.closeQuietly(fileOutputStream)
        StreamUtils.closeQuietly(this)
    }
}

/**
 * 将此输入流里的内容保持到公共目录
 * @param context
 * @param relativeSavePath 相对路径
 * @param mimeType MIME Type
 *
 * @return 返回已保存文件路径
 */
fun InputStream.saveStream(context: Context, relativeSavePath: String, mimeType: String): String? {
    val file = File(Environment.getExternalStorageDirectory(), relativeSavePath)
    // This branch closes the stream itself, because neither saver runs to close it.
    return if (file.exists()) {
        WebViewUtils.logInfo("CommonWebView", "file exists")
        StreamUtils.closeQuietly(this)
        return file.path
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        saveToMediaStore(context.contentResolver, relativeSavePath, mimeType)
    } else {
        saveToExternalFile(context.applicationContext, relativeSavePath)
    }
}


@Throws(FileNotFoundException::class)
fun Bitmap.saveBitmap(format: Bitmap.CompressFormat): String? {
    // The image is written at compression quality 100. Opening the stream can throw
    // FileNotFoundException, and null is returned when compress reports failure.
    val imagePath = FileHelper.getDcimImagePath()
    val fos = FileOutputStream(imagePath)
    val compressed = compress(format, 100, fos)
    StreamUtils.closeQuietly(fos)
    return if (compressed) {
        imagePath
    } else null
}
