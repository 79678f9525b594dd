package com.renvozo.lib.videocache3.chain

/** A chain stopped before its data was served. */
class ChainInterruptException(message: String) : Exception(message)
