package video.player.proxy.core.pool

import com.renvozo.lib.videocache3.cache.FixedPieceFileStorage
import lib.media.video.core.cache.FileStorage

/** The storage a cache flow's pool writes to: the file in a fixed number of piece files. */
class StoragePoolConfig(sliceCount: Int = 10) : FileStorage by FixedPieceFileStorage(sliceCount)
