/*
 * A FileCacheListener whose add and remove callbacks do nothing.
 */
package disk.cleanup

import java.io.File

class NoOpFileCacheListener : FileCacheListener {
    override fun onFileRemoved(file: File) {}
    override fun onFileAdded(file: File) {}
}
