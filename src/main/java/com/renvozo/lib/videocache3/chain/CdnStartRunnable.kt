/*
 * Sets the shared started flag to true, then reads the size of QingCDNChain's current file info,
 * throwing NullPointerException when there is none.
 */
package com.renvozo.lib.videocache3.chain

import kotlin.jvm.internal.Ref

internal class CdnStartRunnable(
    private val started: Ref.BooleanRef,
    private val url: String,
    private val prepared: Ref.BooleanRef,
    private val params: Chain.ChainParams,
    private val failed: Ref.BooleanRef,
    private val lock: Any
) : Runnable {

    override fun run() {
        started.element = true
        val fileInfo = QingCDNChain.instance.currentFileInfo()
        fileInfo!!.size
    }

}
