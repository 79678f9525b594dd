/*
 * Runs a two-stage preload. The constructor swaps the request's config for a small analysis range,
 * and when that range completes, downloadPeriods runs. It asks the analyzer from the attached
 * writer for periods, then sorts, merges and trims them to the caller's size limit. Each period is
 * sent as its own request through the server. One aggregating listener forwards the first start
 * and the running progress, and completes the caller's listener once every period has finished or
 * been skipped. attachWriter must store the preload writer before the analysis range completes.
 */
package video.cache.core

import app.cache.config2.PreloadConfig
import cache.flow.SocketDataWriter
import com.renvozo.lib.videocache3.main.Request
import com.renvozo.lib.videocache3.main.VideoSocketClient
import com.renvozo.lib.videocache3.main.VideoSocketServer
import com.renvozo.lib.videocache3.preload.PreloadMode
import video.cache.mp4.PeriodAnalyzer
import video.cache.mp4.PeriodInfo

/**
 * Preloads a leading range for analysis, then preloads the analyzed periods
 */
internal class PreloadTask(
    val server: VideoSocketServer,
    val request: Request
) {
    /**
     * This initializer runs before the init block, so it keeps the caller's config even though
     * init replaces request.builder.preloadConfig.
     */
    val config = request.builder.preloadConfig!!

    private var listener: PreloadListener? = config.listener

    private var writer: SocketDataWriter? = null

    init {
        // The analysis range is the smaller of this constant and the caller's sizeLimit.
        val minRequestSize = minOf(1572864L, config.sizeLimit)
        // 每次单独请求较小范围的视频分析区间
        val rangeConfig = PreloadConfig(minRequestSize)
        rangeConfig.listener = object : PreloadListener {
            override fun onStart() {
            }

            override fun onProgress(
                progress: Int,
                completed: Long,
                total: Long,
                start: Long,
                end: Long
            ) {
            }

            override fun onComplete() {
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("period preload analyze download complete")
                }
                // Stage two starts only after the analysis range has finished downloading.
                downloadPeriods()
            }
        }
        rangeConfig.timeout = 0
        rangeConfig.mode = PreloadMode.PERIOD
        request.builder.preloadConfig = rangeConfig
    }

    /**
     * Any other writer, null included, completes the caller's listener at once and leaves writer
     * unset.
     */
    fun attachWriter(writer: SocketDataWriter?) {
        if (writer !is VideoSocketClient.PreloadWriter) {
            notifyListenerComplete()
            return
        }
        this.writer = writer
    }

    /**
     * Nodes are taken in order of start. A node whose start lies more than 1572864 past the
     * running end opens a new range; any other node can stretch the end. An end of -1 marks an
     * open range, which is emitted at once and ends the merge, so later nodes are dropped. For
     * example, (0,100), (200,500) and (3000000,3000100) give (0,500) and (3000000,3000100). Merged
     * ranges carry index 0.
     */
    private fun mergePeriods(nodes: List<PeriodInfo>): List<PeriodInfo> {
        if (nodes.size == 1) {
            val info = nodes[0]
            return listOf(PeriodInfo(info.index, info.start, info.end))
        }
        val result = mutableListOf<PeriodInfo>()
        val sorted = nodes.sortedWith(StartOffsetComparator())
        var start = 0L
        var end = 0L
        for (i in sorted.indices) {
            val node = sorted[i]
            if (i == 0) {
                start = sorted[0].start
                end = sorted[0].end
            } else {
                if (node.start - end > 1572864L) {
                    result.add(PeriodInfo(0, start, end))
                    start = node.start
                    end = node.end
                } else {
                    if (node.end == -1L || node.end > end) {
                        end = node.end
                    }
                }
            }
            if (end == -1L) {
                result.add(PeriodInfo(0, start, end))
                return result
            }
        }
        // A trailing range whose start equals its end is skipped, so an empty input yields an
        // empty list.
        if (start != end) {
            result.add(PeriodInfo(0, start, end))
        }
        return result
    }

    private fun notifyListenerComplete() {
        listener?.onComplete()
    }

    internal class StartOffsetComparator : Comparator<PeriodInfo> {
        override fun compare(o1: PeriodInfo, o2: PeriodInfo): Int {
            return compareValues(o1.start, o2.start)
        }
    }

    private fun downloadPeriods() {
        val periodWriter = writer as VideoSocketClient.PreloadWriter
        val periodAnalyzer = periodWriter.getMp4Analyzer() as? PeriodAnalyzer
        // A stopped preload or a missing analyzer ends the task without requesting any period.
        if (periodAnalyzer == null || config.statistics.isStopped()) {
            notifyListenerComplete()
            return
        }
        val result = periodAnalyzer.analyze(config.priority, config.timeout)
        if (result.isNullOrEmpty()) {
            VideoCacheLog.logDebug("period preload analyze result size ${result?.size}")
            notifyListenerComplete()
            return
        }
        if (VideoCacheLog.isLoggable()) {
            result.forEach {
                VideoCacheLog.logDebug("period preload analyze result ${it.index} ${it.start} ${it.end}")
            }
        }
        // 合并相邻的period
        val periods = mergePeriods(result)
        // 分批完成所有period请求才通知
        var totalPeriod = periods.size
        val listener = object : PreloadListener {
            var completed: Long = -1L
            override fun onStart() {
                if (completed < 0) {
                    completed = 0L
                    this@PreloadTask.listener?.onStart()
                }
            }

            override fun onProgress(
                delta: Int,
                completed: Long,
                total: Long,
                start: Long,
                end: Long
            ) {
                // Each period's delta is added to the total, so the caller sees bytes summed over
                // all periods.
                this.completed += delta
                this@PreloadTask.listener?.onProgress(
                    delta,
                    this.completed,
                    total,
                    start,
                    end
                )
            }

            override fun onComplete() {
                // The countdown is locked on the task, so calls to onComplete cannot interleave in
                // the decrement and the zero check.
                synchronized(this@PreloadTask) {
                    totalPeriod--
                    if (VideoCacheLog.isLoggable()) {
                        VideoCacheLog.logDebug("period preload complete one, total=$totalPeriod $completed")
                    }
                    if (totalPeriod == 0) {
                        notifyListenerComplete()
                    }
                }
            }
        }
        // A sizeLimit of -1 means there is no byte budget.
        val totalSize = if (config.sizeLimit == -1L) {
            Long.MAX_VALUE
        } else {
            config.sizeLimit
        }
        var totalRemainSize = totalSize
        for (i in periods.indices) {
            val period = periods[i]
            val start = period.start
            var end = period.end
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("period preload download range $start $end $totalRemainSize")
            }
            // With the budget used up, the period is still counted as complete, so totalPeriod can
            // reach zero.
            if (totalRemainSize <= 0L) {
                listener.onComplete()
                continue
            }
            // An open or empty range, such as an end of -1, is bounded by the writer's index
            // instead.
            if (end <= start) {
                end = periodWriter.index.toLong()
            }
            // For example, with sizeLimit 1000 and periods (0,600) and (5000000,5000800), the
            // first requests 600 and leaves 400. The second is clipped to end at 5000400.
            if (end - start > totalRemainSize) {
                // 节点返回的尺寸超过了要求的尺寸，需要重新设置尺寸
                end = start + totalRemainSize
            }
            val requestSize = end - start
            // 当前区间全部请求完毕后，预计剩余未请求的有效区间大小
            totalRemainSize -= requestSize
            val rangeConfig = PreloadConfig(requestSize)
            rangeConfig.timeoutMillis = start
            rangeConfig.listener = listener
            // Each period's request comes from request.copy() and carries a config sized to that
            // period.
            val clientRequest = request.copy().also {
                it.builder.preloadConfig = rangeConfig
            }
            server.newCall(clientRequest)
        }
    }
}
