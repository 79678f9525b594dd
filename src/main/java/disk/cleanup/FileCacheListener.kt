/*
 * Callbacks announcing that a cache file was added or removed.
 */
package disk.cleanup

import java.io.File

interface FileCacheListener {
    fun onFileRemoved(file: File)
    fun onFileAdded(file: File)
}
