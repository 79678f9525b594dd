package video.cache.flow

import java.util.concurrent.locks.ReadWriteLock

/**
 * Runs a block while holding either the read half or the write half of a given ReadWriteLock, and
 * returns the block's result. The lock is released in finally, even when the block throws.
 */
object LockUtils {

fun <R> readLocked(readWriteLock: ReadWriteLock, block: () -> R): R {
    val lock = readWriteLock.readLock()
    try {
        lock.lock()
        return block()
    } finally {
        lock.unlock()
    }
}

fun <R> writeLocked(readWriteLock: ReadWriteLock, block: () -> R): R {
    val lock = readWriteLock.writeLock()
    try {
        lock.lock()
        return block()
    } finally {
        lock.unlock()
    }
}
}
