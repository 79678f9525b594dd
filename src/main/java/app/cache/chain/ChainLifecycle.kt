/*
 * Hooks through which a chain signals its owner that it has started, stopped or been released.
 */
package app.cache.chain

import com.renvozo.lib.videocache3.chain.Chain
import cache.flow.FlowCallback

interface ChainLifecycle {

    fun start(chain: Chain, flowCallback: FlowCallback)

    fun stop(chain: Chain)

    fun release(chain: Chain)

}
