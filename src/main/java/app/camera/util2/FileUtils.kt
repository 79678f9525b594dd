/*
 * Helpers for copying, creating and deleting files and directories, and for locating app-specific
 * external storage directories. Errors are printed and swallowed rather than thrown, so callers
 * learn of failure only from a null or false return, and copyFile reports nothing. getOrCreateDir
 * and getOrCreateFile first require external storage to be mounted, read-only included, whatever
 * the path points to.
 */
package app.camera.util2

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel

object FileUtils {
    fun closeQuietly(file: RandomAccessFile?) {
        if (file != null) {
            try {
                file.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun closeChannelQuietly(channel: FileChannel?) {
        if (channel != null) {
            try {
                channel.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun copyFile(inFile: String, outFile: String) {
        var `in`: RandomAccessFile? = null
        var inChannel: FileChannel? = null
        var out: RandomAccessFile? = null
        var outChannel: FileChannel? = null
        try {
            `in` = RandomAccessFile(inFile, "r")
            out = RandomAccessFile(outFile, "rw")
            inChannel = `in`.channel
            outChannel = out.channel
            // Copies the input channel's size in bytes, starting at position 0 of the output.
            outChannel.transferFrom(inChannel, 0, inChannel.size())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closes channels before files and output before input; the null checks let a failure
            // partway through setup still close whatever was opened.
            closeChannelQuietly(outChannel)
            closeChannelQuietly(inChannel)
            closeQuietly(out)
            closeQuietly(`in`)
        }
    }

    fun getOrCreateDir(path: String?): File? {
        if (!isExternalStorageAvailable()) {
            return null
        }
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val dir = File(path)
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the returned File may not exist if creation failed.
            dir.mkdirs()
        }
        return dir
    }

    fun getOrCreateFile(path: String?): File? {
        if (!isExternalStorageAvailable()) {
            return null
        }
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val file = File(path)
        if (!file.exists()) {
            try {
                // Parent directories are not created; if one is missing, the IOException is
                // printed and the File is still returned.
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    fun deleteRecursively(file: File?): Boolean {
        try {
            if (file == null || !file.exists()) {
                return false
            }
            if (file.isDirectory) {
                val files = file.listFiles()
                // listFiles returns null on an I/O error, which is treated as having no children.
                val len = if (files == null) 0 else files.size
                var i = 0
                while (i < len) {
                    deleteRecursively(files!![i])
                    i++
                }
            }
            // The return value reflects only this top-level delete. Failures deleting children are
            // ignored but leave the directory non-empty, so this delete then fails.
            return file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getExternalFilesDirs(context: Context): Array<File>? {
        return getExternalFilesDirsFor(context, null)
    }

    fun getExternalFilesDirsFor(context: Context, type: String?): Array<File>? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val file: File? = context.getExternalFilesDir(type)
            if (file != null) arrayOf<File>(file) else null
        } else {
            context.getExternalFilesDirs(type)
        }
    }

    fun isExternalStorageAvailable(): Boolean {
        return when (Environment.getExternalStorageState()) {
            Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY -> true
            else -> false
        }
    }
}
