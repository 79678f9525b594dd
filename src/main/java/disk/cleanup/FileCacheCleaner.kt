/*
 * Keeps a cache directory within a size limit and above a minimum file count on one background
 * thread. onFileAdded records a file's absolute path as in use and queues a CleanupTask;
 * onFileRemoved drops the path. Each task touches the added file, lists the cache files in its
 * parent directory and sums their sizes. It then deletes, in list order, files not in the in-use
 * map while both the count and the total stay above their limits.
 */
package disk.cleanup

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import video.cache.flow.CacheCleaner

class FileCacheCleaner(maxSize: Long, minCount: Int) : FileCacheListener {
    val maxSize: Long
    var minCount: Int
        private set
    private val cleanupExecutor: ExecutorService
    /**
     * Absolute paths of files added and not yet removed; cleanup skips these.
     */
    private val fileMap: ConcurrentHashMap<String, File>
    override fun onFileRemoved(file: File) {
        fileMap.remove(file.absolutePath)
    }

    override fun onFileAdded(file: File) {
        // A second add for a path already held schedules no further cleanup.
        if (!fileMap.containsKey(file.absolutePath)) {
            fileMap[file.absolutePath] = file
            scheduleCleanup(file)
        }
    }

    private fun scheduleCleanup(file: File) {
        // The single-thread executor runs queued cleanups one at a time, in submission order.
        cleanupExecutor.submit(CleanupTask(file))
    }

    private inner class CleanupTask(private val file: File) : Runnable {
        private fun computeSizes(files: List<File>): Pair<Long, Array<Long>> {
            var total: Long = 0
            // sizes[i] is the size of files[i], so a deletion can subtract its own size later.
            val sizes = Array<Long>(files.size) { 0L }
            var i = 0
            for (f in files) {
                val size = CacheCleaner.sizeOf(f)
                total += size
                sizes[i++] = size
            }
            return Pair(total, sizes)
        }

        private fun deleteFile(file: File): Boolean {
            return CacheCleaner.delete(file)
        }

        private fun cleanUp(files: List<File>) {
            var pair = computeSizes(files)
            var totalSize = pair.first
            val fileSize = pair.second
            var count = files.size
            // Example: five files of 40 each, maxSize 100, minCount 3, none in use. The total
            // starts at 200; deleting two leaves 3 files and 120, and the count rule then stops
            // further deletes.
            for ((i, f) in files.withIndex()) {
                // 清理时跳过正在读写的文件
                if (!fileMap.containsKey(f.absolutePath)
                    && count > minCount && totalSize > maxSize
                ) {
                    f.length()
                    // A failed delete leaves count and total unchanged, so later files are still
                    // considered.
                    if (deleteFile(f)) {
                        count -= 1
                        totalSize -= fileSize[i]
                    }
                }
            }
        }

        override fun run() {
            CacheCleaner.touch(file)
            cleanUp(CacheCleaner.listCacheFiles(file.parentFile))
        }

    }

    init {
        this.maxSize = maxSize
        this.minCount = minCount
        // Values of 3 or less become 3; for example, 0 becomes 3 and 5 stays 5.
        if (this.minCount <= 3) {
            this.minCount = 3
        }
        cleanupExecutor = Executors.newSingleThreadExecutor()
        fileMap = ConcurrentHashMap(8)
    }
}
