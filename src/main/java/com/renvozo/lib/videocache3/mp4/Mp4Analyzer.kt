/*
 * Works out how many leading bytes of an MP4 playback needs before it can start. After prepare
 * sets the duration (2000 ms when not positive) and a size cap, analyze is fed the file's bytes in
 * order from offset 0, buffers them and scans the top-level boxes until a complete moov is found.
 * It then reads each track's sample tables into Track objects and answers with the larger of the
 * header's end and the furthest track end of the samples within the duration, capped by the limit.
 * That answer is kept and returned to every later call.
 */
package com.renvozo.lib.videocache3.mp4

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Reads an MP4 as its first bytes are preloaded and tells how many bytes playback needs to start:
 * the header (moov) and the samples of each track's first [prepare]d milliseconds.
 */
open class Mp4Analyzer protected constructor() {

    /** Thrown when the file can't be analyzed: -2 broken box, -3 not read from its start, -4 data before the header. */
    class Mp4AnalyzeException(val errorCode: Int, message: String) : Exception(message)

    /** A track's sample tables, as far as the analysis uses them. */
    protected class Track(
        val timescale: Long,
        val timeToSample: List<Pair<Int, Long>>,
        val sampleToChunk: List<Triple<Int, Int, Int>>,
        val sampleSizes: IntArray,
        val chunkOffsets: LongArray
    ) {
        /** Samples that start within [millis]. */
        fun samplesWithin(millis: Long): Int {
            // Duration limit in track time units: 2000 ms at timescale 90000 gives 180000.
            val limit = millis * timescale / 1000
            var time = 0L
            var count = 0
            for ((n, delta) in timeToSample) {
                for (i in 0 until n) {
                    // A sample counts if it starts at or before the limit: deltas of 3000 under a
                    // limit of 180000 give samples at 0 to 180000, so 61.
                    if (time > limit || count >= sampleSizes.size) return count
                    time += delta
                    count++
                }
            }
            return count
        }

        /** File offset where the [count] first samples end. */
        fun endOffset(count: Int): Long {
            if (count <= 0 || chunkOffsets.isEmpty()) return 0
            var sample = 0
            for (chunk in chunkOffsets.indices) {
                // stsc entries are (first chunk counted from 1, samples per chunk, description);
                // the last one starting at or before this chunk applies, so (1,10,1),(5,4,1) gives
                // 10 per chunk up to chunk 4, then 4.
                val perChunk = sampleToChunk.lastOrNull { it.first <= chunk + 1 }?.second ?: return 0
                // Samples of a chunk lie back to back: a chunk at 1000 with samples of 200 and 300
                // bytes ends its second sample at 1500.
                var offset = chunkOffsets[chunk]
                for (i in 0 until perChunk) {
                    if (sample >= sampleSizes.size) return offset
                    offset += sampleSizes[sample++]
                    if (sample == count) return offset
                }
            }
            return 0
        }

        fun chunkStart(): Long = chunkOffsets.firstOrNull() ?: 0
    }

    /**
     * Holds all bytes received until moov is parsed, since each call rescans from offset 0.
     */
    private val bytes = ByteArrayOutputStream()
    private var durationMs = 2000L
    private var maxSize = Long.MAX_VALUE
    private var startTime = 0L
    private var analyzeTime = 0L
    /**
     * Set once the header is parsed; later calls return it without reading their data.
     */
    private var result: Int? = null
    protected var headerEnd = 0L
    protected var tracks: List<Track> = emptyList()

    fun prepare(durationMs: Int, maxDownloadSize: Long) {
        this.durationMs = if (durationMs > 0) durationMs.toLong() else 2000L
        this.maxSize = maxDownloadSize
        startTime = System.currentTimeMillis()
    }

    /**
     * Takes the next [size] bytes, read at [position] of the file; returns the bytes playback
     * needs once the header is read, -1 before.
     */
    fun analyze(data: ByteArray, offset: Int, size: Int, position: Int): Int {
        if (result != null) return result!!
        // Chunks must arrive in file order with no gap or overlap: after 4096 bytes the next must
        // be at 4096.
        if (position != bytes.size()) throw Mp4AnalyzeException(-3, "not read from the start: $position")
        bytes.write(data, offset, size)
        val buffer = ByteBuffer.wrap(bytes.toByteArray())
        var cursor = 0L
        while (cursor + 8 <= buffer.limit()) {
            var boxSize = buffer.getInt(cursor.toInt()).toLong() and 0xffffffffL
            val type = boxType(buffer, cursor.toInt() + 4)
            // Size 1 means a 64-bit size follows the type, so 16 bytes must be buffered.
            if (boxSize == 1L) {
                if (cursor + 16 > buffer.limit()) return -1
                boxSize = buffer.getLong(cursor.toInt() + 8)
            }
            if (boxSize < 8) throw Mp4AnalyzeException(-2, "bad box $type at $cursor")
            // Media data before moov means the header comes later in the file.
            if (type == "mdat") throw Mp4AnalyzeException(-4, "media data before the header")
            if (type == "moov") {
                if (cursor + boxSize > buffer.limit()) return -1
                headerEnd = cursor + boxSize
                tracks = readTracks(buffer, cursor.toInt() + 8, (cursor + boxSize).toInt())
                // E.g. moov ending at 50000 and tracks needing 420000 and 380000 give 420000; a
                // cap of 300000 then makes the answer 300000.
                val needed = maxOf(headerEnd, tracks.maxOfOrNull { it.endOffset(it.samplesWithin(durationMs)) } ?: 0L)
                analyzeTime = System.currentTimeMillis() - startTime
                bytes.reset()
                return minOf(needed, maxSize).toInt().also { result = it }
            }
            // A box reaching past the buffer ends the loop, and the next call rescans once more
            // bytes arrive.
            cursor += boxSize
        }
        return -1
    }

    fun getAnalyzeResult(): Int? = result

    fun getAnalyzeTime(): Long = analyzeTime

    private fun boxType(buffer: ByteBuffer, at: Int) = String(ByteArray(4) { buffer.get(at + it) }, Charsets.ISO_8859_1)

    /** Child boxes of [from, to): type to (content start, end). */
    private fun children(buffer: ByteBuffer, from: Int, to: Int): List<Triple<String, Int, Int>> {
        val list = ArrayList<Triple<String, Int, Int>>()
        var at = from
        while (at + 8 <= to) {
            val size = buffer.getInt(at)
            if (size < 8 || at + size > to) break
            list.add(Triple(boxType(buffer, at + 4), at + 8, at + size))
            at += size
        }
        return list
    }

    private fun child(buffer: ByteBuffer, from: Int, to: Int, path: List<String>): Pair<Int, Int>? {
        var range = from to to
        for (name in path) {
            val box = children(buffer, range.first, range.second).firstOrNull { it.first == name } ?: return null
            range = box.second to box.third
        }
        return range
    }

    private fun readTracks(buffer: ByteBuffer, from: Int, to: Int): List<Track> =
        children(buffer, from, to).filter { it.first == "trak" }.mapNotNull { trak ->
            val mdia = child(buffer, trak.second, trak.third, listOf("mdia")) ?: return@mapNotNull null
            val mdhd = child(buffer, mdia.first, mdia.second, listOf("mdhd")) ?: return@mapNotNull null
            // mdhd content starts with version and flags; version 1 has 64-bit creation and
            // modification times, putting the timescale at 20 instead of 12.
            val timescale = buffer.getInt(mdhd.first + if (buffer.get(mdhd.first).toInt() == 1) 20 else 12).toLong()
            val stbl = child(buffer, mdia.first, mdia.second, listOf("minf", "stbl")) ?: return@mapNotNull null
            val box = { name: String -> child(buffer, stbl.first, stbl.second, listOf(name)) }
            val stts = box("stts") ?: return@mapNotNull null
            val stsc = box("stsc") ?: return@mapNotNull null
            val stsz = box("stsz") ?: return@mapNotNull null
            val co64 = box("co64")
            val stco = box("stco") ?: co64 ?: return@mapNotNull null
            val timeToSample = (0 until buffer.getInt(stts.first + 4)).map {
                buffer.getInt(stts.first + 8 + it * 8) to (buffer.getInt(stts.first + 12 + it * 8).toLong() and 0xffffffffL)
            }
            val sampleToChunk = (0 until buffer.getInt(stsc.first + 4)).map {
                val at = stsc.first + 8 + it * 12
                Triple(buffer.getInt(at), buffer.getInt(at + 4), buffer.getInt(at + 8))
            }
            // stsz: a nonzero fixed size applies to every sample; otherwise each size is read from
            // the table after the count.
            val fixedSize = buffer.getInt(stsz.first + 4)
            val sampleCount = buffer.getInt(stsz.first + 8)
            val sizes = IntArray(sampleCount) { if (fixedSize != 0) fixedSize else buffer.getInt(stsz.first + 12 + it * 4) }
            val chunkCount = buffer.getInt(stco.first + 4)
            val offsets = LongArray(chunkCount) {
                // Offsets are read as 8 bytes when a co64 box exists, else as unsigned 4-byte
                // values.
                if (co64 != null) buffer.getLong(stco.first + 8 + it * 8)
                else buffer.getInt(stco.first + 8 + it * 4).toLong() and 0xffffffffL
            }
            Track(timescale, timeToSample, sampleToChunk, sizes, offsets)
        }

    companion object {
        /** An analyzer for a dynamic preload, or with [period] one that also gives the periods to fetch. */
        @JvmStatic
        fun create(period: Boolean): Mp4Analyzer = if (period) video.cache.mp4.PeriodAnalyzer() else Mp4Analyzer()
    }
}
