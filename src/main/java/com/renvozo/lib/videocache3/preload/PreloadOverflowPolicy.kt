package com.renvozo.lib.videocache3.preload

/** What a preload does when the preload slots are full. */
enum class PreloadOverflowPolicy { WAIT }
