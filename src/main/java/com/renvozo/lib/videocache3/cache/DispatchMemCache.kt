/*
 * Holds a string-keyed in-memory LRU cache of DispatchWrappedBean objects, built lazily on first
 * access; once it is full, the least recently used entries are evicted.
 */
package com.renvozo.lib.videocache3.cache

import androidx.collection.LruCache
import com.renvozo.lib.videocache3.bean.DispatchWrappedBean

class DispatchMemCache {
    /**
     * 动态分发缓存，默认缓存 100 个实体对象
     */
    val entityCache: LruCache<String, DispatchWrappedBean> by lazy { LruCache<String, DispatchWrappedBean>(100) }
}
