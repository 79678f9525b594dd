/*
 * Describes one byte range of a file: start and end mark the downloaded part, and limit is how far
 * it may grow. It also counts recent attaches to detect pieces that are re-attached often. Only
 * start and end are serialized, because the other fields are transient.
 */
package com.renvozo.lib.videocache3.cache

import androidx.annotation.Keep
import video.cache.core.VideoCacheLog
import app.cache.task.FileRequest

/**
 * 描述一个片段在文件里面的范围
 *
 * @param limit 这个 slice 的终点，最大有效值
 * @param end 这个区间实例有效下载的区间
 * @param start 这个 slice 的起点
 */

@Keep
class FileSlicePiece(var start: Long = 0, var end: Long = 0, @Transient var limit: Long, @Transient var fileRequest: FileRequest? = null) {
    /** 最近绑定进入写文件的时间戳 */
    @Transient
    private var lastAttachTime = 0L

    /** 最近绑定进入写文件的频次 */
    @Transient
    private var recentAttachCount = 0

    // 当前绑定管道的数量
    @Transient
    var attachTaskCount: Int = 0
        set(value) {
            // Only an increase counts as a new attach; decreases leave the timing alone.
            if (value > field) {
                updateRecentAttachTime()
            }
            field = value
        }

    private fun updateRecentAttachTime() {
        val now = System.currentTimeMillis()
        val diff = now - lastAttachTime
        lastAttachTime = now
        // An attach more than 5 s after the previous one restarts the count at 1; otherwise the
        // count grows by one.
        recentAttachCount = if (diff > 5000) {
            1
        } else {
            recentAttachCount + 1
        }
        VideoCacheLog.logDebug("updateRecentAttachTime $recentAttachCount $diff")
    }

    /**
     * 废弃此片段,置limit为-1表示废弃
     */
    fun discard() {
        limit = -1L
    }

    fun isDiscard(): Boolean {
        return limit < 0L
    }

    /**
     * 是否是频繁地
     */
    fun isFrequently(): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - lastAttachTime
        // A piece is frequent when more than 3 attaches came within 5 s of each other and the last
        // one was under 5 s ago. For example, attaches at 0, 1, 2 and 3 s stay frequent until 8 s.
        return if (diff > 5000) {
            false
        } else {
            recentAttachCount > 3
        }
    }

    /**
     * 关闭这个片段,关闭引用
     */
    fun shutdown() {
        if (isFrequently()) {
            VideoCacheLog.logDebug("FileSlicePiece Frequently but shutdown")
        }
        // Cancels the bound request before marking the piece discarded.
        fileRequest?.cancel(true)
        discard()
    }

    fun size() = end - start

    override fun toString(): String {
        return "{start:$start,end:$end}"
    }
}
