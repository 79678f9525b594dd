/*
 * Supplies a new, empty DispatchMemCache each time it is invoked.
 */
package com.renvozo.lib.videocache3.chain

import com.renvozo.lib.videocache3.cache.DispatchMemCache

internal object DispatchCacheInitializer : () -> DispatchMemCache {

    override fun invoke() = DispatchMemCache()
}
