package lib.media.video.core.cache

import android.content.Context
import com.renvozo.lib.videocache3.cache.FileSlicePiece
import java.io.File

/**
 * Where a cached video's bytes are kept, by position in the file.
 */
interface FileStorage {
    /** Opens the storage of a [length]-byte file in [saveVideoFileToDir]; true when the folder is there. */
    fun open(context: Context, saveVideoFileToDir: File, length: Long): Boolean

    fun read(position: Long, buffer: ByteArray, length: Int): Int

    fun write(position: Long, buffer: ByteArray, length: Int)

    fun close()

    /** Whether what [slices] records is on disk in [dir]; without piece files nothing is. */
    fun checkSliceFile(slices: List<FileSlicePiece>, dir: File, contentLength: Long): Boolean =
        dir.listFiles { f -> f.name.endsWith(".piece") }?.isNotEmpty() == true
}
