/*
 * Keeps an ApiError and a ValidContractData listener until invoked. It then logs the error's
 * string form with the getUserContract prefix and hands the same error to onError.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.ValidContractData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 合同数据 - Api 请求失败后回调 - onError
 */
class UserContractFailureCallback(
    private val error: ApiError,
    private val callback: CombinedListener<ValidContractData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getUserContract->onSubRequestFailed:${error}")
        callback.onError(error)
    }
}
