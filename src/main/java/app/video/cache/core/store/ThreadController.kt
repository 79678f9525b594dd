package app.video.cache.core.store

import android.content.Context

/**
 * A store of values by key that any thread may use.
 */
interface ThreadController<K, V> {
    fun addInfoCache(context: Context, key: K, value: V)

    fun getInfoCache(context: Context, key: K): V?
}
