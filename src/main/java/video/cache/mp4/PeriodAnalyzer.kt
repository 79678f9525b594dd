package video.cache.mp4

import com.renvozo.lib.videocache3.mp4.Mp4Analyzer

/**
 * After the header is read: the ranges that hold each track's first milliseconds, which a period
 * preload fetches one by one.
 */
class PeriodAnalyzer : Mp4Analyzer() {
    /**
     * The header and, per track, the bytes of its first [durationMs]; tracks before index
     * [priority] are left out. Null before the header is read.
     */
    fun analyze(priority: Int, durationMs: Int): List<PeriodInfo>? {
        if (headerEnd <= 0) return null
        val periods = arrayListOf(PeriodInfo(0, 0, headerEnd))
        tracks.forEachIndexed { index, track ->
            if (index < priority) return@forEachIndexed
            val end = track.endOffset(track.samplesWithin(durationMs.toLong()))
            if (end > track.chunkStart()) periods.add(PeriodInfo(index + 1, track.chunkStart(), end))
        }
        return periods
    }
}
