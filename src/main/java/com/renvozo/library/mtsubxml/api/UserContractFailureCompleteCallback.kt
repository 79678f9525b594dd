/*
 * On invocation it writes the same completion log line as the success path and calls the
 * listener's onFinish, so the log line alone does not tell the two paths apart.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ValidContractData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 合同数据 - Api 请求失败后回调 - onFinish
 */
class UserContractFailureCompleteCallback(
    private val callback: CombinedListener<ValidContractData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getUserContract->onSubRequestComplete")
        callback.onFinish()
    }
}
