/*
 * Reads the file of a file info, and logs any throwable raised by that access as a warning instead
 * of letting it escape run.
 */
package com.renvozo.lib.videocache3.chain

import video.cache.core.VideoCacheLog
import app.cache.info.FileInfo

internal class PrepareRunnable(private val fileInfo: FileInfo) : Runnable {
    override fun run() {
        try {
            fileInfo.file
        } catch (e: Throwable) {
            VideoCacheLog.logWarnWithThrowable("QingCDN SDK prepare() fail.", e)
        }
    }
}
