package com.renvozo.lib.videocache3.bridge

import lib.video.cache.engine.bridge.Bridge

/**
 * The head of a chain, reached through bridge 0: it refreshes a refused play url and is told of
 * play errors.
 */
interface DispatchBridge : Bridge {
    /** A new url for a play url the origin refused, or null when none can be had. */
    fun refreshPlayUrl(playUrl: String): String?

    fun onPlayError(sourceUrl: String, playUrl: String, e: Exception)
}
