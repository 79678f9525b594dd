/*
 * Captures the listener and the returned CommonData so the success can be delivered later.
 * Invoking it logs under the VipSubApiHelper tag, then passes that same body to onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 转移 GID 权益 - 请求成功回调
 */
class TransferGidRightSuccessCallback(
    private val callback: CombinedListener<CommonData>,
    private val requestBody: CommonData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "transferGIDRight->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
