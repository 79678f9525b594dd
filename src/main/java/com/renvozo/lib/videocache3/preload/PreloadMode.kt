package com.renvozo.lib.videocache3.preload

/** How much a preload fetches: a fixed size, up to what the MP4 header needs, or the analyzed periods. */
enum class PreloadMode { FIXED, DYNAMIC, PERIOD }
