package app.file

import java.io.File

/**
 * File checks for the crash and log uploads.
 */
object TaskDispatcher {
    /** A file is worth uploading when it exists and is not empty. */
    @JvmStatic
    fun shouldUpload(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.isFile && file.length() > 0
    }
}
