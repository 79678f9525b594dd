/*
 * Zero-argument task that logs the start of an unsign-contract request and then calls the
 * listener's onStart.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

class VipSubApiHelperUnSignContract1(
    private val callback: CombinedListener<CommonData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "unSignContract->onSubRequestStart")
        callback.onStart()
    }
}
