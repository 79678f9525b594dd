package video.cache.flow

import com.renvozo.lib.videocache3.cache.FileSlicePiece

/**
 * Keeps a process-wide list of piece listeners and an enabled flag. notifyListeners passes a url
 * and its slice pieces to every listener in the list, in list order.
 */
object PieceListeners {
    private var enabled = false
    private val listeners: MutableList<PieceListener> = ArrayList()

    @JvmStatic
    fun isEnabled(): Boolean {
        return enabled
    }

    fun notifyListeners(url: String?, slicePieceList: List<FileSlicePiece>) {
        for (listener in listeners) {
            listener.onSlicePieces(url, slicePieceList)
        }
    }

    interface PieceListener {
        fun onSlicePieces(url: String?, slicePieceList: List<FileSlicePiece>)
    }
}
