/*
 * Success-path task for an unsign-contract request: it logs completion and calls the listener's
 * onFinish without passing any data.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

class VipSubApiHelperUnSignContract2OnCallback1(
    private val callback: CombinedListener<CommonData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "unSignContract->onSubRequestComplete")
        callback.onFinish()
    }
}
