/*
 * Failure-path counterpart of the completion task: it logs the same completion message and calls
 * onFinish on the listener.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

class VipSubApiHelperUnSignContract2OnFailure1(
    private val callback: CombinedListener<CommonData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "unSignContract->onSubRequestComplete")
        callback.onFinish()
    }
}
