package lib.video.cache.engine.bridge

/** A chain's hook that later links of the same chain look up by index (Chain.getBridge). */
interface Bridge
