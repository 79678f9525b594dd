/*
 * Action that holds a redeem-prefix error and, when invoked, logs its string form and hands the
 * same error to the listener's onError.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.GetRedeemPrefixData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class RedeemPrefixFailureAction(
    private val error: ApiError,
    private val callback: CombinedListener<GetRedeemPrefixData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getRedeemPrefix->onSubRequestFailed:$error")
        callback.onError(error)
    }
}
