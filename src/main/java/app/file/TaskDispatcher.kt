package app.file

import java.io.File

/**
 * File checks and small file operations for the crash and log uploads.
 */
object TaskDispatcher {
    /** A file is worth uploading when it exists and is not empty. */
    @JvmStatic
    fun shouldUpload(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.isFile && file.length() > 0
    }

    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile

    @JvmStatic
    fun createDir(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    @JvmStatic
    fun delete(file: File?): Boolean = file != null && file.delete()

    @JvmStatic
    fun deleteFile(path: String?): Boolean = !path.isNullOrEmpty() && File(path).delete()

    @JvmStatic
    fun writeBytes(path: String, bytes: ByteArray) {
        File(path).apply { parentFile?.mkdirs() }.writeBytes(bytes)
    }

    /** The file's bytes; null when it is missing or can't be read. */
    @JvmStatic
    fun readBytes(path: String): ByteArray? {
        val file = File(path)
        return if (file.isFile) runCatching { file.readBytes() }.getOrNull() else null
    }
}
