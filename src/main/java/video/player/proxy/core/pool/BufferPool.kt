/*
 * Keeps bytes in 64 KB arrays keyed by block index, with a second map counting each block's filled
 * prefix. Writes only extend that prefix, reads stop where it ends, and the slice check compares
 * it with each slice's range; close drops all blocks.
 */
package video.player.proxy.core.pool

import android.content.Context
import com.renvozo.lib.videocache3.cache.FileSlicePiece
import lib.media.video.core.cache.FileStorage
import java.io.File

/**
 * The storage of a flow that keeps no cache files: the bytes downloaded while the flow lives,
 * held in memory in 64 KB blocks.
 */
class BufferPool : FileStorage {
    private val blocks = HashMap<Long, ByteArray>()
    private val filled = HashMap<Long, Int>()
    private var length = 0L

    @Synchronized
    override fun open(context: Context, saveVideoFileToDir: File, length: Long): Boolean {
        if (length > 0) this.length = length
        return true
    }

    @Synchronized
    override fun read(position: Long, buffer: ByteArray, length: Int): Int {
        var count = 0
        while (count < length) {
            val pos = position + count
            // A missing block ends the read early, so fewer bytes than asked, or 0, come back.
            val block = blocks[pos / BLOCK] ?: break
            val inBlock = (pos % BLOCK).toInt()
            // E.g. position 65,530 in a block filled to 65,536 copies at most 6 bytes, then
            // continues in the next block.
            val n = minOf(length - count, (filled[pos / BLOCK] ?: 0) - inBlock)
            if (n <= 0) break
            System.arraycopy(block, inBlock, buffer, count, n)
            count += n
        }
        return count
    }

    @Synchronized
    override fun write(position: Long, buffer: ByteArray, length: Int) {
        var count = 0
        while (count < length) {
            val pos = position + count
            val index = pos / BLOCK
            val inBlock = (pos % BLOCK).toInt()
            // Only bytes that continue a block's filled part are kept, so reads see no holes.
            if (inBlock > (filled[index] ?: 0)) return
            val block = blocks.getOrPut(index) { ByteArray(BLOCK.toInt()) }
            val n = minOf(length - count, BLOCK.toInt() - inBlock)
            System.arraycopy(buffer, count, block, inBlock, n)
            // maxOf keeps the count when bytes inside the filled prefix are written again.
            filled[index] = maxOf(filled[index] ?: 0, inBlock + n)
            count += n
        }
    }

    @Synchronized
    override fun checkSliceFile(slices: List<FileSlicePiece>, dir: File, contentLength: Long): Boolean {
        // An unknown length fails the check even when the slices are held.
        if (contentLength <= 0) return false
        for (s in slices) {
            var pos = s.start
            while (pos < s.end) {
                val index = pos / BLOCK
                // How far into this block the slice reaches: a slice ending at 100,000 needs block
                // 1 filled to 34,464.
                val need = (minOf(s.end, (index + 1) * BLOCK) - index * BLOCK).toInt()
                if ((filled[index] ?: 0) < need) return false
                pos = (index + 1) * BLOCK
            }
        }
        return true
    }

    @Synchronized
    override fun close() {
        blocks.clear()
        filled.clear()
    }

    private companion object {
        const val BLOCK = 64 * 1024L
    }
}
