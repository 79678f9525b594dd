/*
 * Holds one process-wide bit field, replaced only through setFlags, and reads two booleans from
 * it: bit 2 set and bit 1 clear.
 */
package app.cache.config2

object CacheFlags {
    private var flags: Long = 0

    /** 标志位 2 是否置位 */
    val isStreamingEnabled: Boolean
        get() = flags and 2L != 0L

    /** 标志位 1 是否未置位 */
    val isLocalOnly: Boolean
        get() = flags and 1L == 0L

    fun setFlags(value: Long) {
        flags = value
    }
}
