/*
 * Immutable data classes for GC-root reference chains: each GcPath holds its root, an instance
 * count, a leak reason and its ordered Path hops.
 */
package com.renvozo.library.appcia.crash.bean

import androidx.annotation.Keep

@Keep
data class MtHprofBean(
    val gcPaths: List<GcPath>
) {
    @Keep
    data class GcPath(
        val gcRoot: String,
        val instanceCount: Int,
        val leakReason: String,
        val path: List<Path>
    )

    @Keep
    data class Path(
        val declaredClass: String,
        val reference: String,
        val referenceType: String
    )
}
