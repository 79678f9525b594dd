package app.base.library.system.cache

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * A size-bounded file cache in one directory. Each key holds valueCount files named
 * "key.index"; an edit writes to "key.index.tmp" and commit moves the files in place. When the
 * cache grows over maxSize, the least recently used entries (by file time) are removed.
 */
class DiskLruCache private constructor(
    private val directory: File,
    private val valueCount: Int,
    private val maxSize: Long
) {

    /** The clean file of the key's first value, or null when the key has no committed entry. */
    @Throws(IOException::class)
    fun getFile(key: String): File? {
        val file = File(directory, "$key.0")
        if (!file.exists()) return null
        file.setLastModified(System.currentTimeMillis())
        return file
    }

    /** An editor for the key, or null while another edit of it is open. */
    @Synchronized
    @Throws(IOException::class)
    fun edit(key: String): Editor? {
        if (!editing.add(key)) return null
        return Editor(key)
    }

    @Synchronized
    @Throws(IOException::class)
    fun flush() {
        trimToSize()
    }

    private val editing = HashSet<String>()

    @Synchronized
    private fun complete(editor: Editor, success: Boolean) {
        editing.remove(editor.key)
        for (i in 0 until valueCount) {
            val dirty = editor.getDirtyFile(i)
            if (success && dirty.exists()) {
                val clean = File(directory, "${editor.key}.$i")
                clean.delete()
                if (!dirty.renameTo(clean)) throw IOException("cannot commit $clean")
            } else {
                dirty.delete()
            }
        }
        if (success) trimToSize()
    }

    private fun trimToSize() {
        val files = directory.listFiles { f -> !f.name.endsWith(".tmp") } ?: return
        var size = files.sumOf { it.length() }
        val entries = files.groupBy { it.name.substringBeforeLast('.') }.values
            .sortedBy { entry -> entry.maxOf { it.lastModified() } }
        for (entry in entries) {
            if (size <= maxSize) break
            for (f in entry) {
                size -= f.length()
                f.delete()
            }
        }
    }

    inner class Editor internal constructor(val key: String) {

        fun getDirtyFile(index: Int): File = File(directory, "$key.$index.tmp")

        @Throws(IOException::class)
        fun newOutputStream(index: Int, file: File = getDirtyFile(index)): OutputStream = FileOutputStream(file)

        @Throws(IOException::class)
        fun commit() = complete(this, true)

        @Throws(IOException::class)
        fun abort() = complete(this, false)
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun open(directory: File?, appVersion: Int, valueCount: Int, maxSize: Long): DiskLruCache {
            require(directory != null && maxSize > 0 && valueCount > 0)
            if (!directory.isDirectory && !directory.mkdirs()) throw IOException("cannot create $directory")
            return DiskLruCache(directory, valueCount, maxSize)
        }
    }
}
