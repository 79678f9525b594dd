/*
 * Serves as a function value: each invocation returns the pool built by
 * GlobalThreadUtils.createFixedPool with a size of three.
 */
package com.renvozo.lib.videocache3.chain

import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import java.util.concurrent.ThreadPoolExecutor

object QingCdnThreadProvider : () -> ThreadPoolExecutor {

    override fun invoke(): ThreadPoolExecutor = GlobalThreadUtils.createFixedPool(3)
}
