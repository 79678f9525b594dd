/*
 * Holds the ValidContractData body returned by the contract request. Invoking it logs a success
 * line and passes that same body, untouched by this class, to the listener's onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ValidContractData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 合同数据 - 请求成功回调
 */
class UserContractSuccessCallback(
    private val callback: CombinedListener<ValidContractData>,
    private val requestBody: ValidContractData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getUserContract->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
