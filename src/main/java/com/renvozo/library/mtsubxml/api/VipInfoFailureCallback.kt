/*
 * Stores an ApiError with its listener until invoked. It then logs the error's string form under
 * the getVipInfo prefix and passes that same error to the listener's onError.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.VipInfoByEntranceData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * Vip信息 - 请求失败后回调 - onError
 */
class VipInfoFailureCallback(
    private val error: ApiError,
    private val callback: CombinedListener<VipInfoByEntranceData>
): () -> Unit{
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getVipInfo->onSubRequestFailed:${error}")
        callback.onError(error)
    }
}
