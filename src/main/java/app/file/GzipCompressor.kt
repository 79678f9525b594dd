package app.file

import java.io.File
import java.util.zip.GZIPOutputStream

/** Gzips one file into another (the cropped heap dumps before their upload). */
object GzipCompressor {

    /** False (and no partial output left) when the source is missing or writing fails. */
    @JvmStatic
    fun compress(srcPath: String, dstPath: String): Boolean {
        val src = File(srcPath)
        if (!src.isFile) {
            return false
        }
        val dst = File(dstPath)
        return try {
            src.inputStream().use { input ->
                GZIPOutputStream(dst.outputStream()).use { input.copyTo(it) }
            }
            true
        } catch (e: Exception) {
            dst.delete()
            false
        }
    }
}
