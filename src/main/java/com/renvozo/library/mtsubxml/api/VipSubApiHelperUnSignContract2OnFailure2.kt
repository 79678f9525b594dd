/*
 * Task that logs an unsign-contract failure and forwards the ApiError captured at construction to
 * the listener's onError when invoked.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

class VipSubApiHelperUnSignContract2OnFailure2(
    private val callback: CombinedListener<CommonData>,
    private val error: ApiError
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "unSignContract->onSubRequestFailed")
        callback.onError(error)
    }
}
