/*
 * Task that logs the success of an unsign-contract request and hands the captured response body,
 * unchanged, to the listener's onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

class VipSubApiHelperUnSignContract2OnCallback2(
    private val callback: CombinedListener<CommonData>,
    private val requestBody: CommonData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "unSignContract->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
