package video.cache.flow

import java.io.File

/**
 * File work of the cache cleanup: an entry of the cache folder is a file or a video's folder.
 */
object CacheCleaner {
    /** Size of a file, or of all files under a folder. */
    @JvmStatic
    fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    /** Deletes a file or a folder with all it holds. */
    @JvmStatic
    fun delete(file: File): Boolean = if (file.isDirectory) file.deleteRecursively() else file.delete() || !file.exists()

    /** Marks an entry as just used, so the cleanup deletes it last. */
    @JvmStatic
    fun touch(file: File) {
        if (file.exists()) file.setLastModified(System.currentTimeMillis())
    }

    /** The entries of a cache folder, least recently used first. */
    @JvmStatic
    fun listCacheFiles(dir: File?): List<File> =
        dir?.listFiles()?.sortedBy { it.lastModified() } ?: emptyList()
}
