/*
 * A no-argument function object holding an ApiError. Invoking it logs the error's string form
 * under the VipSubApiHelper tag and forwards that same error to the listener's onError.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 转移 GID 权益 - Api 请求失败后回调 - onError
 */
class TransferGidRightFailureCallback(
    private val error: ApiError,
    private val callback: CombinedListener<CommonData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "transferGIDRight->onSubRequestFailed:${error}")
        callback.onError(error)
    }
}
