package com.renvozo.lib.videocache3.preload

/** Order in which queued preloads run. */
enum class PreloadOrder { FIFO }
